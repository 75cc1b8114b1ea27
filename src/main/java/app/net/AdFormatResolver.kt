package app.net

/**
 * What DataLoader.loadData returns for a URL. Nothing in the app implements the loader or reads
 * one, so it holds nothing yet.
 */
class AdFormatResolver
