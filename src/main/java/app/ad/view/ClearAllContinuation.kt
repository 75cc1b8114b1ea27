/*
 * Forwards clearAll to presenterRef.get(), doing nothing when it returns null.
 */
package app.ad.view

internal suspend fun ScopedAdPresenter.clearAll() {
    presenterRef.get()?.clearAll()
}
