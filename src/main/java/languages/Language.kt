package languages

data class Language(val isoCode: String, val fullName: String)
