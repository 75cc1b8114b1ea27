/*
 * Passes value to clearFlag on presenterRef.get(), skipping the call when that is null.
 */
package app.ad.view

internal suspend fun ScopedAdPresenter.clearFlag(value: Boolean) {
    presenterRef.get()?.clearFlag(value = value)
}
