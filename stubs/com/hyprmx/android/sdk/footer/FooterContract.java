// Stand-in for the HyprMX SDK (not served): the footer's presenter and view contracts.
package com.hyprmx.android.sdk.footer;

import android.graphics.Bitmap;

public interface FooterContract {
    interface URLPresenter {
        void didTapURL(String url);
    }

    interface NavigationPresenter {
        void didTapBack();

        void didTapForward();

        void didTapIcon(int index);
    }

    interface Presenter extends URLPresenter, NavigationPresenter {
        void enableBackwardNavigation(boolean enable);

        void enableForwardNavigation(boolean enable);

        void setVisible(boolean visible);
    }

    interface View {
        void setVisible(boolean visible);

        void enableBackNavigation(boolean enable);

        void enableForwardNavigation(boolean enable);

        void setIcon1(Bitmap bitmap, int width, int height);

        void setIcon2(Bitmap bitmap, int width, int height);

        boolean isContextInvalid();
    }
}
