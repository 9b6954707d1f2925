package com.quasanor.android.utils

import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    /** Copies the Uri's bytes into a new file in the cache dir, so they can be sent as a file. */
    fun getFileFromUri(context: Context, uri: Uri?): File {
        requireNotNull(uri) { "No file chosen" }
        val file = File.createTempFile("upload", null, context.cacheDir)
        val input = checkNotNull(context.contentResolver.openInputStream(uri)) { "Cannot read $uri" }
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
