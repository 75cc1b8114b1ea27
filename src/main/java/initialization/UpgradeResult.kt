package initialization

/**
 * The outcome of upgrading or rolling back the core script.
 */
internal sealed class UpgradeResult
