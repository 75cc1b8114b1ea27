package app.base;

/**
 * A view that is driven by a presenter.
 */
public interface AdConfig2 {
    void setPresenter(Object presenter);
}
