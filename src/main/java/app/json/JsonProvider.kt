package app.json

import json.defaultJson
import kotlinx.serialization.json.Json

object JsonProvider {
    val json: Json = defaultJson
}
