package app.sdk.init

import jsengine.JsEngine

/** Where the publisher's consent changes go: the core script on the session's engine. */
internal class ConsentController(val jsEngine: JsEngine)
