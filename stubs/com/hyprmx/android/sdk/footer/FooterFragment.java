// Stand-in for the HyprMX SDK (not served): the offer footer, a row of back/forward buttons, two icons and a text, reporting taps to its presenter.
package com.hyprmx.android.sdk.footer;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FooterFragment extends Fragment implements FooterContract.View {
    private FooterContract.Presenter presenter;
    private LinearLayout root;
    private Button back;
    private Button forward;
    private ImageView icon1;
    private ImageView icon2;
    private TextView text;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        root = new LinearLayout(activity);
        back = new Button(activity);
        back.setText("Back");
        back.setOnClickListener(v -> presenter.didTapBack());
        forward = new Button(activity);
        forward.setText("Forward");
        forward.setOnClickListener(v -> presenter.didTapForward());
        icon1 = new ImageView(activity);
        icon1.setOnClickListener(v -> presenter.didTapIcon(0));
        icon2 = new ImageView(activity);
        icon2.setOnClickListener(v -> presenter.didTapIcon(1));
        text = new TextView(activity);
        root.addView(back);
        root.addView(icon1);
        root.addView(text);
        root.addView(icon2);
        root.addView(forward);
        return root;
    }

    public void setPresenter(FooterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisible(boolean visible) {
        if (root != null) root.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public void setMinimumHeight(int heightDp) {
        if (root != null) root.setMinimumHeight((int) (heightDp * root.getResources().getDisplayMetrics().density));
    }

    public void enableNavigation(boolean enabled) {
        if (back != null) back.setVisibility(enabled ? android.view.View.VISIBLE : android.view.View.GONE);
        if (forward != null) forward.setVisibility(enabled ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public void setText(String value) {
        if (text != null) text.setText(value);
    }

    public void setBackgroundColor(int color) {
        if (root != null) root.setBackgroundColor(color);
    }

    @Override
    public void enableBackNavigation(boolean enable) {
        if (back != null) back.setEnabled(enable);
    }

    @Override
    public void enableForwardNavigation(boolean enable) {
        if (forward != null) forward.setEnabled(enable);
    }

    @Override
    public void setIcon1(Bitmap bitmap, int width, int height) {
        setIcon(icon1, bitmap, width, height);
    }

    @Override
    public void setIcon2(Bitmap bitmap, int width, int height) {
        setIcon(icon2, bitmap, width, height);
    }

    private void setIcon(ImageView view, Bitmap bitmap, int widthDp, int heightDp) {
        if (view == null) return;
        float density = view.getResources().getDisplayMetrics().density;
        view.setImageBitmap(bitmap);
        view.setLayoutParams(new LinearLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
    }

    @Override
    public boolean isContextInvalid() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }
}
