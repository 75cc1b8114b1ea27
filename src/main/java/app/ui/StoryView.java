/*
 * Declares a view interface made of setters and matched show/hide methods for a countdown, page
 * counter, finish, next and close buttons, and a progress spinner, plus title, minimum height and
 * background color. It extends AdConfig2 and redeclares setPresenter to take an Object.
 * showProgressSpinner is overloaded with and without a color.
 */
package app.ui;

import app.base.AdConfig2;

/**
 * 分页展示页面的视图接口
 */
public interface StoryView extends AdConfig2 {
    void setMinHeight(int height);

    void setBackgroundColor(int colorInt);

    void showProgressSpinner();

    void setCountDown(String text);

    void showFinishButton(String text, int colorInt, int colorInt1, int gravity, int colorInt2);

    void showNextButton(String text, int colorInt, int colorInt1, int gravity, int colorInt2);

    void showCloseButton(int colorInt);

    void showProgressSpinner(int colorInt);

    void hideCountDown();

    void hidePageCount();

    void hideFinishButton();

    void hideNextButton();

    void hideCloseButton();

    void hideProgressSpinner();

    void setPageCount(int pageCount, int slidesPerAd);

    void setPageCountState(int currentPage, int slidesPerAd);

    @Override
    void setPresenter(Object presenter);

    void setTitleText(String adTitle);

}
