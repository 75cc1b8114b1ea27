package app.imagecache

import imagecache.ColorParser

/** The colour this text names; an unknown or empty one is transparent. */
fun String.parseColor(): Int = ColorParser.parse(this)
