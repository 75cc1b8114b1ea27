package image

/** Downloads an image: its bytes and response headers. */
interface ImageLoader {
    fun getImage(imageUrl: String): HttpResponse
}
