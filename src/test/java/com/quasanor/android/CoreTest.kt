/*
 * Robolectric tests of three shared pieces: the OTP view model's input check, the shared
 * repository's user and numbered data, and LiveNavigationField's rule of one owner at a time. Each
 * test builds its own objects on TestSupport.app. The Owner helper supplies a lifecycle that is
 * already resumed.
 */
package com.quasanor.android

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.dortaro.android.screens.otp.OtpViewModel
import com.quasanor.android.models.login.Userinfo
import com.quasanor.android.sharedrepository.LimeSharedRepository
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.navigationui.LiveNavigationField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val app = TestSupport.app

    @Test
    fun otpRejectsEmptyAndAcceptsEntered() {
        val model = OtpViewModel(app)
        // An empty code sets the error text and leaves progress false; an entered code starts
        // progress.
        model.validate("")
        assertEquals(app.getString(R.string.enter_otp_error), model.otpError.value)
        assertEquals(false, model.progress.value)
        model.validate("4821")
        assertEquals(true, model.progress.value)
    }

    @Test
    fun sharedRepositoryKeepsDriverAndNumberedData() {
        val repository = LimeSharedRepositoryImpl(app)
        // With nothing stored, the repository returns a user with empty strings and id 0, not
        // null.
        assertEquals(Userinfo("", 0, ""), repository.loggedInUser) // none stored yet
        repository.loggedInUser = Userinfo("token-1", 7, "Chikondi")
        repository.isLoggedIn = true
        // A fresh instance reads the same user, so the value lives in storage rather than in the
        // instance.
        assertEquals(Userinfo("token-1", 7, "Chikondi"), LimeSharedRepositoryImpl(app).loggedInUser)
        // storeData hands out keys in order, OBJ0 then OBJ1. A key never issued reads back as an
        // empty string.
        assertEquals("OBJ0", repository.storeData("first"))
        assertEquals("OBJ1", repository.storeData("second"))
        assertEquals("second", repository.fetchData("OBJ1"))
        assertEquals("", repository.fetchData("OBJ9"))
        // cleanLime clears the login flag, the user and the stored data, and resets the counter so
        // the next key is OBJ0 again.
        LimeSharedRepository.cleanLime(app)
        assertFalse(repository.isLoggedIn)
        assertEquals(Userinfo("", 0, ""), repository.loggedInUser)
        assertEquals("", repository.fetchData("OBJ0"))
        assertEquals("OBJ0", repository.storeData("again"))
    }

    @Test
    fun navigationFieldTakesOneOwnerUntilDestroyed() {
        val field = LiveNavigationField<String>()
        val first = Owner()
        val seen = mutableListOf<String>()
        field.observe(first, Observer { seen += it })
        field.latestValue = "home"
        assertEquals(listOf("home"), seen)
        // Observing from a second owner fails while the first owner is alive.
        assertTrue(runCatching { field.observe(Owner(), Observer { }) }.isFailure)
        // Destroying the owner clears the value and frees the field for a new owner.
        first.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertNull(field.latestValue)
        field.observe(Owner(), Observer { })
    }

    private class Owner : LifecycleOwner {
        /**
         * Starting in RESUMED makes observers active at once, so a value set afterwards is
         * delivered immediately.
         */
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }
}
