package app.ad.view

/**
 * Calls refreshSsp on presenterRef.get(), and silently skips it when that returns null.
 */
internal suspend fun ScopedAdPresenter.refreshSsp() {
    presenterRef.get()?.refreshSsp()
}
