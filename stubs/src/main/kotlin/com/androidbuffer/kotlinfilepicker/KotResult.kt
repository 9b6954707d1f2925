// Stand-in for kotlinfilepicker's KotResult: one picked file's Uri, handed back in the extra "extraFileResults".
package com.androidbuffer.kotlinfilepicker

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class KotResult(val uri: Uri) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(uri, flags)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<KotResult> {
            override fun createFromParcel(source: Parcel) =
                KotResult(source.readParcelable(Uri::class.java.classLoader)!!)

            override fun newArray(size: Int) = arrayOfNulls<KotResult>(size)
        }
    }
}
