package app.net

/**
 * What DataLoader.loadData loads a URL with. Nothing in the app implements the loader or builds
 * one, so it holds nothing yet.
 */
class PriceCeilingBannerRuntime
