/*
 * Text view that reads a font file name from its XML attribute, loads that file from the fonts
 * folder of the app assets, applies it as its typeface and logs the result.
 */
package com.quasanor.android.ui.customview.robototextview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log

import androidx.appcompat.widget.AppCompatTextView

import com.quasanor.android.R

@SuppressLint("Recycle")
class RobotoTextView : AppCompatTextView {

    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
    ) : super(context, attrs, defStyleAttr) {
        val my_custom_font =
                context.theme.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0)
        // Nothing is loaded or logged when the attribute is absent; a load failure is only
        // printed, so the view is still built.
        my_custom_font.getString(0)?.let {

            try {
                val loadedTypeface = Typeface.createFromAsset(
                        context.assets, "fonts/$it"
                )
                typeface = loadedTypeface
                // Logs under the tag Typeface only after the load succeeds and the typeface has
                // been set.
                Log.d("Typeface", loadedTypeface.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        my_custom_font.recycle()
    }
}
