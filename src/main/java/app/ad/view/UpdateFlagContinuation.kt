/*
 * Passes value to updateFlag on presenterRef.get(), skipping the call when that is null.
 */
package app.ad.view

internal suspend fun ScopedAdPresenter.updateFlag(value: Boolean) {
    presenterRef.get()?.updateFlag(value = value)
}
