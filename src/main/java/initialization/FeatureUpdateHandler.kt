package initialization

/**
 * The outcome of the core script's initialization, as the script reports it through
 * HYPRInitListener.
 */
internal sealed class FeatureUpdateHandler
