/*
 * Resolves the Android package name of an .apk or .apks file. A plain apk is read directly by the
 * package manager. An .apks is unpacked by extractApks into a fresh folder from createExtractDir,
 * with each entry checked by isInside, and unpacking stops at the first apk whose package can be
 * read. ApksPackageResolver exposes the same lookup as a static call.
 */
package json

import android.content.Context
import android.util.Log
import java.io.File
import java.util.zip.ZipFile

fun Context.packageNameOf(file: File): String? {
    // Matching is exact and case-sensitive, so a file ending in "APK" falls to the else branch and
    // yields null.
    return when (file.extension) {
        "apk" -> packageManager.getPackageArchiveInfo(file.path, 0)?.packageName
        "apks" -> extractApks(file)
        else -> {
            Log.i(javaClass.simpleName, "Unsupported extensions ${file.extension}")
            null
        }
    }
}

fun Context.createExtractDir(file: File): File? {
    var path: File? = null

    try {
        val base = file.parentFile?.absolutePath ?: ""
        var directory = File(base + File.separator + file.nameWithoutExtension)
        var suffix = 1
        // Picks a name no existing file uses: if "app" exists it tries "app_1", then "app_2", and
        // so on.
        while (directory.exists()) {
            directory = File(base + File.separator + file.nameWithoutExtension + "_" + suffix++)
        }
        directory.mkdirs()
        path = directory
    } catch (e: Exception) {
        // Any failure leaves path null, which makes extractApks return null before opening the
        // archive.
        Log.i(javaClass.simpleName, "failed to create root folder for apks: $e")
    }

    return path
}

/**
 * Extracts the apks archive into a folder next to it and returns the package name
 * of the first extracted apk that can be read. The folder is removed afterwards.
 */
fun Context.extractApks(file: File): String? {
    val uncompressPath = createExtractDir(file) ?: return null

    var packageName: String? = null
    try {
        ZipFile(file).use { zip ->
            zip.entries().asSequence().mapNotNull {
                val entryPath = File(uncompressPath.absolutePath + File.separator + it.name)
                // Canonical paths resolve "..", so an entry such as "../x" that would land outside
                // the folder is dropped here.
                if (!isInside(uncompressPath, entryPath)) {
                    Log.i(javaClass.simpleName, "Skipping apks entry outside extract folder: ${it.name}")
                    return@mapNotNull null
                }
                if (entryPath.parentFile?.exists() == false) {
                    entryPath.parentFile?.mkdirs()
                }
                it to entryPath
            }.filter {
                !it.first.isDirectory
            }.any { (input, output) ->
                zip.getInputStream(input).use { inputStream ->
                    output.outputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                // packageName is reassigned for every file entry, but any() stops at the first
                // true, so the final value is either that match or null.
                packageName = if (output.extension == "apk") {
                    packageManager.getPackageArchiveInfo(output.path, 0)?.packageName
                } else null

                if (packageName == null) {
                    output.delete()
                    false
                } else {
                    true
                }
            }
        }
    } catch (e: Exception) {
        Log.i(javaClass.simpleName, "Failed to unzip apks: $e")
    } finally {
        // Runs on success, failure and early exit alike, so no extracted files outlive the call.
        uncompressPath.deleteRecursively()
    }
    return packageName
}

private fun isInside(base: File, target: File): Boolean {
    // The trailing separator stops sibling folders from matching: with base /d/app, the target
    // /d/app_1/a does not start with "/d/app/".
    val basePath = base.canonicalPath + File.separator
    return target.canonicalPath.startsWith(basePath)
}

/** packageNameOf in the object form that callers use (ApksPackageResolver.packageNameOf(context, file)). */
object ApksPackageResolver {
    @JvmStatic fun packageNameOf(context: Context, file: File): String? = context.packageNameOf(file)
}
