package etag

import usercentrics.storage.FileStorage

/**
 * The last ETag and body of each source, kept in the file storage under etags/<source>/.
 */
class EtagCacheStorage(private val fileStorage: FileStorage) {

    fun getStoredEtag(sourceName: String): String? = fileStorage.getFile("etags/$sourceName/etag")

    fun getStoredBody(sourceName: String): String? = fileStorage.getFile("etags/$sourceName/body")

    fun store(sourceName: String, etag: String, body: String) {
        fileStorage.mkdir("etags/$sourceName")
        fileStorage.storeFile("etags/$sourceName/etag", etag)
        fileStorage.storeFile("etags/$sourceName/body", body)
    }
}
