package app.imagecache

/** The outcome of an image, ad or form parse: ImageSuccess with its value, or ResultFailure. */
sealed class ImageResult<out T>

class ImageSuccess<out T>(val value: T) : ImageResult<T>()
