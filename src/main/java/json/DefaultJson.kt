package json

import kotlinx.serialization.json.Json

/** The Json that decodes the consent data: unknown keys are skipped. */
val defaultJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}
