/*
 * Passes value to setFlag on presenterRef.get(), skipping the call when that is null.
 */
package app.ad.view

internal suspend fun ScopedAdPresenter.setFlag(value: Boolean) {
    presenterRef.get()?.setFlag(value = value)
}
