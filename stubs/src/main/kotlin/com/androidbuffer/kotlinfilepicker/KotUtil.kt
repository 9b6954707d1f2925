// Stand-in for kotlinfilepicker's KotUtil: getFileDetails gives a File for a picked Uri's path, or null.
package com.androidbuffer.kotlinfilepicker

import android.content.Context
import android.net.Uri
import java.io.File

object KotUtil {

    @JvmStatic
    fun getFileDetails(context: Context, uri: Uri): File? = uri.path?.let { File(it) }
}
