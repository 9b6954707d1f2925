// Stand-in for kotlinfilepicker's picker activity: asks the system document picker for the requested mime type
// and returns RESULT_OK with the picked Uris as an ArrayList<KotResult> under "extraFileResults".
package com.androidbuffer.kotlinfilepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class KotlinFilePickerActivity : Activity() {

    companion object {
        const val EXTRA_MIME_TYPE = "extraMimeType"
        const val EXTRA_MULTIPLE = "extraMultiple"
        const val EXTRA_FILE_RESULTS = "extraFileResults"
        private const val REQUEST_DOCUMENT = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(
                Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(intent.getStringExtra(EXTRA_MIME_TYPE) ?: "*/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(EXTRA_MULTIPLE, false)),
                REQUEST_DOCUMENT
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val results = ArrayList<KotResult>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) results += KotResult(clip.getItemAt(i).uri) }
        if (results.isEmpty()) data?.data?.let { results += KotResult(it) }
        if (resultCode == RESULT_OK && results.isNotEmpty()) {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_FILE_RESULTS, results))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
