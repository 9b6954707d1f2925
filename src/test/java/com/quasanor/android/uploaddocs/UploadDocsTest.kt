/*
 * Drives the driver-document upload form under Robolectric: picking files through
 * KotlinFilePickerActivity, setting both dates through DatePickerDialog, checking which missing
 * field is named first, and submitting to the test backend. pick() passes results by hand along
 * both legs of the chain, form to picker and picker to the system picker, while the content
 * resolver serves the picked bytes. After a successful upload, the test reads the backend's stored
 * documents from its private fields by reflection. The view model's context and its date
 * formatting are checked directly.
 */
package com.quasanor.android.uploaddocs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.androidbuffer.kotlinfilepicker.KotlinFilePickerActivity
import com.quasanor.android.R
import com.quasanor.android.TestSupport
import com.quasanor.android.TestSupport.app
import com.quasanor.android.TestSupport.waitFor
import com.quasanor.android.screens.congratulation.CongratulationActivity
import com.quasanor.android.screens.uploaddocs.UploadDocsActivity
import com.quasanor.android.screens.uploaddocs.UploadDocsViewModel
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import stubs.backend.BackendServer
import stubs.backend.Seed
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class UploadDocsTest {
    /**
     * Built fresh after TestSupport.reset() in setUp, so each test starts on an empty form.
     */
    private lateinit var activity: UploadDocsActivity

    @Before
    fun setUp() {
        TestSupport.reset()
        activity = Robolectric.buildActivity(UploadDocsActivity::class.java).setup().get()
    }

    /** Picks a document as the user would: the stand-in's activity asks the system picker, which answers with uri. */
    private fun pick(viewId: Int, name: String, bytes: ByteArray = name.toByteArray()): Uri {
        // The uri differs only by name, so each pick registers its own bytes.
        val uri = Uri.parse("content://com.android.providers.media.documents/document/$name")
        // The content resolver serves these bytes for the uri; the sizes checked in
        // completeFormIsUploaded come from here.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        activity.findViewById<View>(viewId).performClick()
        // The click must start the picker for result; the request intent carries back to the form
        // in receiveResult below.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(KotlinFilePickerActivity::class.java.name, request.intent.component!!.className)
        // create() alone runs onCreate, where the picker asks the system document picker.
        val picker = Robolectric.buildActivity(KotlinFilePickerActivity::class.java, request.intent).create().get()
        val system = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_OPEN_DOCUMENT, "image/*"), listOf(system.action, system.type))
        // The system answers with a single data uri, which the picker returns as its result.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, Intent().setData(uri))
        // Hands the picker's result code and intent to the form as the answer to the original
        // request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return uri
    }

    private fun setDate(viewId: Int, year: Int, month: Int, day: Int) {
        activity.findViewById<TextView>(viewId).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // month is zero-based, as in DatePickerDialog, so 2 means March.
            updateDate(year, month, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs pending main-thread work so the chosen date is shown before the test reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Null when the latest dialog is not an androidx AlertDialog, for example a DatePickerDialog.
     */
    private fun message(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun eachPickShowsTheFile() {
        pick(R.id.user_img_edit, "photo.png")
        assertNotNull(activity.findViewById<ImageView>(R.id.img_user_photo).drawable)
        for ((id, name) in listOf(R.id.tv_dl to "licence.jpg", R.id.tv_address_proof to "bill.jpg", R.id.tv_vehicle_rc to "rc.jpg")) {
            // The form shows the uri's path, for example /document/licence.jpg.
            assertEquals(pick(id, name).path, text(id))
        }
    }

    @Test
    fun datePickersFillDates() {
        setDate(R.id.tv_start_date, 2024, 2, 5)
        setDate(R.id.tv_exp_date, 2034, 11, 31)
        // Dates show as day/month/year with a one-based month and a two-digit year: (2024, 2, 5)
        // becomes 05/03/24.
        assertEquals(listOf("05/03/24", "31/12/34"), listOf(text(R.id.tv_start_date), text(R.id.tv_exp_date)))
    }

    @Test
    fun submitNamesFirstMissingField() {
        // Each submit names only the first empty field, in the order licence, start date, end
        // date.
        val submit = activity.findViewById<TextView>(R.id.btn_submit)
        submit.performClick()
        assertEquals(app.getString(R.string.enter_license), message())
        activity.findViewById<EditText>(R.id.et_license_number).setText("MW-123")
        submit.performClick()
        assertEquals(app.getString(R.string.enter_start_date), message())
        setDate(R.id.tv_start_date, 2024, 2, 5)
        submit.performClick()
        assertEquals(app.getString(R.string.enter_end_date), message())
    }

    @Test
    fun completeFormIsUploaded() {
        // Id 2 is the driver whose documents storedDocuments(2) reads after the upload.
        LimeSharedRepositoryImpl(app).registeredUserId = 2
        activity.findViewById<EditText>(R.id.et_license_number).setText("MW-123")
        setDate(R.id.tv_start_date, 2024, 2, 5)
        setDate(R.id.tv_exp_date, 2034, 11, 31)
        // The sizes 1500 and 700 are the ones expected in the stored file list.
        pick(R.id.tv_dl, "licence.jpg", ByteArray(1500) { it.toByte() })
        pick(R.id.tv_address_proof, "bill.jpg", ByteArray(700))   // no RC: its part is left out
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor { message()?.startsWith("Saved") == true }
        // "2 file(s)" because only the licence and the address proof were picked.
        assertEquals("Saved licence MW-123 and 2 file(s) for Mphatso Phiri", message())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CongratulationActivity::class.java.name, started.component!!.className)
        // The congratulation screen opens on a cleared task, so back cannot return to the form.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        val stored = storedDocuments(2)!!
        assertEquals(listOf("MW-123", "05/03/24", "31/12/34"), listOf(stored["license_number"], stored["start_date"], stored["exp_date"]))
        // The stored list is expected in this order, with the address proof before the licence.
        assertEquals(
            listOf(mapOf("field" to "addressproof", "filename" to "bill.jpg", "size" to 700),
                mapOf("field" to "license_image", "filename" to "licence.jpg", "size" to 1500)),
            stored["files"]
        )
    }

    @Test
    fun refusedUploadStaysOnForm() { // no driver id stored: the server knows no driver 0
        activity.findViewById<EditText>(R.id.et_license_number).setText("MW-123")
        setDate(R.id.tv_start_date, 2024, 2, 5)
        setDate(R.id.tv_exp_date, 2034, 11, 31)
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor { message() == "Opps! File not uploaded. Please try later." }
        assertNull(shadowOf(activity).nextStartedActivity)
        // The view model taken from the activity must hold the application.
        assertSame(app, TestSupport.contextOf(ViewModelProviders.of(activity)[UploadDocsViewModel::class.java]))
    }

    @Test
    fun formattedDatePadsAndShortensYears() {
        val viewModel = UploadDocsViewModel(app)
        // 7 gets a leading zero, 15 stays as it is, and 2024 keeps only its last two digits.
        assertEquals(listOf("07", "15", "24"), listOf(7, 15, 2024).map { viewModel.formattedDate(it) })
    }

    /** What the backend replacement holds for the driver (read from its state, which it does not serve). */
    private fun storedDocuments(driverId: Int): Map<String, Any?>? {
        // Reads the server's private backend field and then that backend's seed; renaming either
        // field breaks this helper.
        val backend = BackendServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(TestSupport.backend)
        val seed = Backend::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(backend) as Seed
        // first() throws when no seed driver has this id.
        return seed.drivers.first { it.id == driverId }.documents
    }
}
