package app.ad.view

/**
 * The ad screen that carries out the script's actions; ScopedAdPresenter holds it weakly.
 */
internal interface AdPresenter : AdPresenterActions
