package json

import kotlinx.serialization.json.Json

/** The kotlinx-serialization Json that parsers are handed (the shared instance is defaultJson). */
typealias JsonFormat = Json
