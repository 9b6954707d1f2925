/*
 * Check box that reads a font file name from its XML attribute, loads that file from the fonts
 * folder of the app assets and applies it as its typeface.
 */
package com.quasanor.android.ui.customview.robotocheckbox

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

import com.quasanor.android.R

@SuppressLint("Recycle")
class RobotoCheckBox : AppCompatCheckBox {
    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.checkboxStyle
    ) : super(context, attrs, defStyleAttr) {

        val my_custom_font =
                context.theme.obtainStyledAttributes(attrs, R.styleable.RobotoCheckBox, 0, 0)
        // Skipped when the attribute is unset; an asset that is missing or unreadable is only
        // printed, and the default typeface stays.
        my_custom_font.getString(0)?.let {

            //config ปุ่ม checkboxs ของ character ที่ต้องการ
            try {
                typeface = Typeface.createFromAsset(
                        context.assets, "fonts/$it"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs whether or not a font was loaded, after the only read of the attributes.
        my_custom_font.recycle()
    }
}
