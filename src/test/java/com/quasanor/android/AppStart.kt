/*
 * Starts MainActivity under Robolectric after TestSupport resets state and logs in a driver. It
 * then checks the title greeting and the today and weekly earnings lines.
 */
package com.quasanor.android

import android.widget.TextView
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.utils.LimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start (README): the seed driver logs in, MainActivity opens on the home screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun homeGreetsDriverWithEarnings() {
        // Reset first, so state left over from another test can't change the login or the totals.
        TestSupport.reset()
        val driver = TestSupport.loginDriver()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        val today = activity.findViewById<TextView>(R.id.today_mw)
        val weekly = activity.findViewById<TextView>(R.id.weekly_mw)
        // Waits until the weekly line is filled, since the earnings arrive after setup returns.
        TestSupport.waitFor { weekly.text.isNotEmpty() }
        println("Home screen\n  title : ${title.text}\n  ${today.text}\n  ${weekly.text}")
        // Built with the same greeting helper, so the expected title matches whatever hour the
        // test runs at.
        assertEquals(LimeUtils.getWelcomeMessage() + " " + driver.user_name, title.text.toString())
        assertEquals("Today  MW 0", today.text.toString())
        assertEquals("Weekly  MW 16150", weekly.text.toString())
    }
}
