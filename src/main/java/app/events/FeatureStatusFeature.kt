package app.events

/** The native side of the core script's view models, kept by ViewModelRegistry. */
interface FeatureStatusFeature
