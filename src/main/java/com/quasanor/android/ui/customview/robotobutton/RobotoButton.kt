/*
 * Button that reads a font file name from its XML attribute, loads that file from the fonts folder
 * of the app assets and applies it as its typeface.
 */
package com.quasanor.android.ui.customview.robotobutton

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.quasanor.android.R

@SuppressLint("Recycle")
class RobotoButton : AppCompatButton {
    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle
    ) : super(context, attrs, defStyleAttr) {

        val my_custom_font =
                context.theme.obtainStyledAttributes(attrs, R.styleable.RobotoButton, 0, 0)

        // With no attribute set nothing is loaded and the inherited typeface stays; a failed load
        // is only printed, so the button is still built.
        my_custom_font.getString(0)?.let {
            try {
                typeface = Typeface.createFromAsset(
                        context.assets, "fonts/$it"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        my_custom_font.recycle()
    }
}
