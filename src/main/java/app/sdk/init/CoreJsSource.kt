package app.sdk.init

/**
 * Where the SDK keeps the core JS that its JS engine runs.
 */
internal interface CoreJsSource
