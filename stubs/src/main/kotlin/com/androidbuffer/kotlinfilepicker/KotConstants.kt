// Stand-in for kotlinfilepicker's KotConstants (no registry serves the library): the mime types a request names.
package com.androidbuffer.kotlinfilepicker

object KotConstants {
    const val FILE_TYPE_IMAGE_ALL = "image/*"
}
