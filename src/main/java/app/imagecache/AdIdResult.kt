package app.imagecache

/** The advertising id lookup: GoogleAdIdResult when Play services answer, else NoAdIdResult. */
internal sealed class AdIdResult

internal object NoAdIdResult : AdIdResult()
