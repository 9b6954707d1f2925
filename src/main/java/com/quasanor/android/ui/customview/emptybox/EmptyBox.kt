/*
 * Empty-state widget that inflates its own layout as children, shows a message read from its XML
 * attribute and starts a shake animation on its image once built; setEmptyText replaces that
 * message later.
 */
package com.quasanor.android.ui.customview.emptybox

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quasanor.android.R
import com.quasanor.android.utils.LimeUtils

class EmptyBox : ConstraintLayout {
    private val emptyText: TextView by lazy { findViewById<TextView>(R.id.tv_empty_text) }
    private val imageView by lazy { findViewById<ImageView>(R.id.imageView) }

    @JvmOverloads
    constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // Must run before either lazy field is read, because their lookups search the children
        // that this call adds.
        inflate(context, R.layout.empty_box_layout, this)

        val attributes =
                context.theme.obtainStyledAttributes(attrs, R.styleable.EmptyBox, 0, 0)

        // When the attribute is not set this reads null, which leaves the message blank.
        emptyText.text = attributes.getString(0)
        attributes.recycle()

        //สร้าง Animation
        LimeUtils.shakeAnimation(context, imageView)
    }

    /** ใช้เซ็ตข้อความด้วยค่าของ  String ที่รับเข้ามา */
    fun setEmptyText(text: String) {
        emptyText.text = text
    }
}
