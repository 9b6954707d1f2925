package com.quasanor.android.screens.dashboard

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quasanor.android.R

/**
 * The launcher: a top bar (back button, title, menu control) over the navigation graph's host,
 * which starts on the home screen. The fragments set the title and the bar's controls.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun setTitleGravityCenter(center: Boolean) {
        findViewById<TextView>(R.id.tv_title).gravity =
            if (center) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
    }

    fun setBackButtonVisibility(visibility: Int) {
        findViewById<View>(R.id.iv_back).visibility = visibility
    }

    fun setMenuVisibility(visibility: Int) {
        findViewById<View>(R.id.iv_menu).visibility = visibility
    }
}
