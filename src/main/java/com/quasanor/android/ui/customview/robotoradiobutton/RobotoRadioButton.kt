/*
 * Radio button that reads a font file name from its XML attribute, loads that file from the fonts
 * folder of the app assets and applies it as its typeface.
 */
package com.quasanor.android.ui.customview.robotoradiobutton

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton

import com.quasanor.android.R

@SuppressLint("Recycle")
class RobotoRadioButton : AppCompatRadioButton {

    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.radioButtonStyle
    ) : super(context, attrs, defStyleAttr) {

        val my_custom_font =
                context.theme.obtainStyledAttributes(attrs, R.styleable.RobotoRadioButton, 0, 0)
        // Skipped when the attribute is unset; a missing or unreadable asset is only printed, and
        // the default typeface stays.
        my_custom_font.getString(0)?.let {
            // config ปุ่ม radio Button ของ fonts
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
