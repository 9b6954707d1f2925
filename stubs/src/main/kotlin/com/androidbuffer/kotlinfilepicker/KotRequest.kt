// Stand-in for kotlinfilepicker's KotRequest: File(activity, requestCode)...pick() starts KotlinFilePickerActivity
// for result with that request code.
package com.androidbuffer.kotlinfilepicker

import android.app.Activity
import android.content.Intent

object KotRequest {

    class File(private val activity: Activity, private val requestCode: Int) {
        private var multiple = false
        private var mimeType = "*/*"

        fun isMultiple(multiple: Boolean) = apply { this.multiple = multiple }
        fun setMimeType(mimeType: String) = apply { this.mimeType = mimeType }

        fun pick() = activity.startActivityForResult(
            Intent(activity, KotlinFilePickerActivity::class.java)
                .putExtra(KotlinFilePickerActivity.EXTRA_MIME_TYPE, mimeType)
                .putExtra(KotlinFilePickerActivity.EXTRA_MULTIPLE, multiple),
            requestCode
        )
    }
}
