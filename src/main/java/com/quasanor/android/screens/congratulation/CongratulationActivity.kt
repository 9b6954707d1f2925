/*
 * Displays a fixed layout and reads nothing from the intent or the saved state.
 */
package com.quasanor.android.screens.congratulation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quasanor.android.R

/**
 * Shown after the driver's documents were uploaded.
 */
class CongratulationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_congratulation)
    }
}
