package com.quasanor.android

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.login.MODLoginRequest
import com.quasanor.android.models.login.Userinfo
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** The tests' shared setup: the backend replacement in-process, the app's settings pointed at it. */
object TestSupport {
    const val MOBILE = "9990001111"
    const val PASSWORD = "secret"

    val backend: BackendServer by lazy { BackendServer().start(0) }

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Reloads the seed data, points the app's URL settings at this sandbox's server and sets the
     * device clock (1970 under Robolectric) to now, the day the replacement dates completed rides.
     */
    fun reset(): Application {
        backend.reset()
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        for (key in listOf("lime.base.url", "mapbox.base.url", "firebase.database.url")) System.setProperty(key, backend.baseUrl)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return app
    }

    /** Logs the seed driver in through the repository and stores it, as the app's start does. */
    fun loginDriver(): Userinfo {
        val result = runBlocking { LimeRepositoryImpl().loginDriver(MODLoginRequest(MOBILE, PASSWORD)) }
        val user = (result as ServiceResult.Success).data!!.data!!
        LimeSharedRepositoryImpl(app).apply { loggedInUser = user; isLoggedIn = true }
        return user
    }

    /** The Context a view model was built with (its private field). */
    fun contextOf(viewModel: Any): Any? = viewModel.javaClass.getDeclaredField("context").apply { isAccessible = true }.get(viewModel)

    /** Runs the main looper until the condition holds (the repository answers on IO threads). */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
