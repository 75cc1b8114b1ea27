// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the web-traffic header, a row with the title, page count, countdown, a spinner and next / finish / close buttons, reporting taps to its listener.
package com.hyprmx.android.sdk.header;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebTrafficHeaderFragment extends Fragment {
    public interface Listener {
        void didTapNext();

        void didTapFinish();

        void didTapClose();
    }

    private Listener listener;
    private TextView title;
    private TextView pageCount;
    private TextView countDown;
    private ProgressBar spinner;
    private Button next;
    private Button finish;
    private Button close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        title = new TextView(activity);
        pageCount = new TextView(activity);
        countDown = new TextView(activity);
        spinner = new ProgressBar(activity);
        next = new Button(activity);
        next.setText("Next");
        next.setOnClickListener(v -> { if (listener != null) listener.didTapNext(); });
        finish = new Button(activity);
        finish.setText("Finish");
        finish.setOnClickListener(v -> { if (listener != null) listener.didTapFinish(); });
        close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> { if (listener != null) listener.didTapClose(); });
        close.setVisibility(View.GONE);
        for (View view : new View[] {title, pageCount, countDown, spinner, next, finish, close}) {
            root.addView(view);
        }
        return root;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setCountDown(String text) {
        countDown.setText(text);
        countDown.setVisibility(View.VISIBLE);
    }

    public void hideCountDown() {
        countDown.setVisibility(View.GONE);
    }

    public void setPageCountState(int page, int color) {
        pageCount.setText(String.valueOf(page));
        pageCount.setTextColor(color);
        pageCount.setVisibility(View.VISIBLE);
    }

    public void hidePageCount() {
        pageCount.setVisibility(View.GONE);
    }

    public void showNextButton() {
        next.setVisibility(View.VISIBLE);
    }

    public void hideNextButton() {
        next.setVisibility(View.GONE);
    }

    public void showFinishButton() {
        finish.setVisibility(View.VISIBLE);
    }

    public void hideFinishButton() {
        finish.setVisibility(View.GONE);
    }

    public void showProgressSpinner() {
        spinner.setVisibility(View.VISIBLE);
    }

    public void showProgressSpinner(int color) {
        spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        showProgressSpinner();
    }

    public void hideProgressSpinner() {
        spinner.setVisibility(View.GONE);
    }

    public void showCloseButton(int color) {
        close.setTextColor(color);
        close.setVisibility(View.VISIBLE);
    }
}
