/*
 * Collects a profile photo, a license number, start and expiry dates and three image documents,
 * then hands submission to UploadDocsViewModel. Click handlers open either a date picker or the
 * kotlinfilepicker image chooser. Each picked file comes back through onActivityResult, is routed
 * by request code to createDetailsFromResult, and is stored on the view model as a file-details
 * object plus its URI. Typed text and chosen dates are written to the view model as they change,
 * so submitClicked works with the latest entries. Two view model streams drive the screen: a true
 * spinner value opens the congratulation screen, and a service error message shows a dialog.
 */
package com.quasanor.android.screens.uploaddocs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.androidbuffer.kotlinfilepicker.KotConstants
import com.androidbuffer.kotlinfilepicker.KotRequest
import com.androidbuffer.kotlinfilepicker.KotResult
import com.androidbuffer.kotlinfilepicker.KotUtil
import com.quasanor.android.R
import com.quasanor.android.screens.congratulation.CongratulationActivity
import com.quasanor.android.ui.customview.robotobutton.RobotoButton
import com.quasanor.android.ui.customview.robotoedittext.RobotoEditText
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Calendar

class UploadDocsActivity : AppCompatActivity() {
    companion object {
        /**
         * These tell displayDatePickerDlg which view model field receives the chosen date. They
         * are compared only there, never against activity request codes, so sharing the value 1
         * with nothing else is not required.
         */
        private const val START_PICKER = 1
        private const val END_PICKER = 2
    }
    /**
     * Each picker button uses its own request code, so onActivityResult and
     * createDetailsFromResult can tell which document a returned file belongs to.
     */
    private val REQUEST_USER_IMAGE = 1000
    private val REQUEST_DL = 2000
    private val REQUEST_ADD_PROOF = 3000
    private val REQUEST_RC = 4000

    /**
     * Created on first access, which happens in setViewModelObservers during onCreate. The factory
     * passes the application context into the view model, which outlives this activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, LimeUtils.viewModelFactory {
            UploadDocsViewModel(applicationContext)
        }).get(UploadDocsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_docs)
        setViewModelObservers()

        // The listener looks the view up again and passes it along, so the date picker writes its
        // formatted result straight into the tapped text view.
        findViewById<RobotoTextView>(R.id.tv_start_date).setOnClickListener {
            val startDate = findViewById<RobotoTextView>(R.id.tv_start_date)
            displayDatePickerDlg(startDate, START_PICKER)
        }
        findViewById<RobotoTextView>(R.id.tv_exp_date).setOnClickListener {
            val endDate = findViewById<RobotoTextView>(R.id.tv_exp_date)
            displayDatePickerDlg(endDate, END_PICKER)
        }

        findViewById<LinearLayout>(R.id.user_img_edit).setOnClickListener {
            // Single selection with an image MIME filter means the result list is read only at
            // index 0 later.
            KotRequest.File(this, REQUEST_USER_IMAGE)
                    .isMultiple(false)
                    .setMimeType(KotConstants.FILE_TYPE_IMAGE_ALL)
                    .pick()
        }

        findViewById<RobotoEditText>(R.id.et_license_number).addTextChangedListener(object : TextWatcher {
            // This runs after every edit, so the view model always holds the full current text
            // rather than only the last change.
            override fun afterTextChanged(edt: Editable?) {
                viewModel.licenseNumber = edt.toString()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<RobotoTextView>(R.id.tv_dl).setOnClickListener {
            KotRequest.File(this, REQUEST_DL)
                    .isMultiple(false)
                    .setMimeType(KotConstants.FILE_TYPE_IMAGE_ALL)
                    .pick()
        }
        findViewById<RobotoTextView>(R.id.tv_address_proof).setOnClickListener {
            KotRequest.File(this, REQUEST_ADD_PROOF)
                    .isMultiple(false)
                    .setMimeType(KotConstants.FILE_TYPE_IMAGE_ALL)
                    .pick()
        }
        findViewById<RobotoTextView>(R.id.tv_vehicle_rc).setOnClickListener {
            KotRequest.File(this, REQUEST_RC)
                    .isMultiple(false)
                    .setMimeType(KotConstants.FILE_TYPE_IMAGE_ALL)
                    .pick()
        }

        // Validation and upload happen in the view model; the activity only learns the outcome
        // through the observers set up in onCreate.
        findViewById<RobotoButton>(R.id.btn_submit).setOnClickListener {
            viewModel.submitClicked()
        }
    }

    private fun setViewModelObservers() {
        with(viewModel) {
            // A true value leads to CongratulationActivity. CLEAR_TASK together with NEW_TASK
            // empties the current task, so Back cannot return to this form. A false value does
            // nothing here.
            spinner.observe(this@UploadDocsActivity) {
                if (it) {
                    startActivity(Intent(this@UploadDocsActivity, CongratulationActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            serviceException.observe(this@UploadDocsActivity) {
                showServiceError(it)
            }
        }
    }

    private fun showServiceError(message: String?) {
        // A null message is ignored, so the view model can emit null without opening an empty
        // dialog.
        message?.let {
            AlertDialog.Builder(this)
                    .setMessage(it)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .create().apply {
                        // Touching outside does not dismiss the dialog, so the user must press OK
                        // to close it.
                        setCanceledOnTouchOutside(false)
                        show()
                    }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_USER_IMAGE == requestCode && Activity.RESULT_OK == resultCode) {
            // The picker returns its choices as a parcelable list under this key. Only the first
            // entry is used because each request allows a single file.
            val result: ArrayList<KotResult>? = data?.getParcelableArrayListExtra("extraFileResults")
            createDetailsFromResult(result?.get(0)!!, requestCode)
        } else if (REQUEST_DL == requestCode && Activity.RESULT_OK == resultCode) {
            val result: ArrayList<KotResult>? = data?.getParcelableArrayListExtra("extraFileResults")
            createDetailsFromResult(result?.get(0)!!, requestCode)
        } else if (REQUEST_ADD_PROOF == requestCode && Activity.RESULT_OK == resultCode) {
            val result: ArrayList<KotResult>? = data?.getParcelableArrayListExtra("extraFileResults")
            createDetailsFromResult(result?.get(0)!!, requestCode)
        } else if (REQUEST_RC == requestCode && Activity.RESULT_OK == resultCode) {
            val result: ArrayList<KotResult>? = data?.getParcelableArrayListExtra("extraFileResults")
            createDetailsFromResult(result?.get(0)!!, requestCode)
        }
    }

    private fun createDetailsFromResult(kotResult: KotResult, requestCode: Int) {
        // The resulting path is shown in the document fields. When it is null the field falls back
        // to an empty string.
        var file = KotUtil.getFileDetails(this, kotResult.uri)
        var filePath = file?.path

        if (REQUEST_USER_IMAGE == requestCode) {
            viewModel.userImageFile = file
            viewModel.userImageUri = kotResult.uri
            // The profile photo is previewed from its URI, while the other three documents show
            // the file path as text.
            findViewById<CircleImageView>(R.id.img_user_photo).setImageURI(kotResult.uri)
        } else if (REQUEST_DL == requestCode) {
            viewModel.dlFile = file
            viewModel.dlUri = kotResult.uri
            findViewById<RobotoTextView>(R.id.tv_dl).text = filePath ?: ""
        } else if (REQUEST_ADD_PROOF == requestCode) {
            viewModel.addrFile = file
            viewModel.addrUri = kotResult.uri
            findViewById<RobotoTextView>(R.id.tv_address_proof).text = filePath ?: ""
        } else if (REQUEST_RC == requestCode) {
            viewModel.rcFile = file
            viewModel.rcUri = kotResult.uri
            findViewById<RobotoTextView>(R.id.tv_vehicle_rc).text = filePath ?: ""
        }
    }

    private fun displayDatePickerDlg(tv: TextView, pickerRequest: Int) {
        // The dialog opens on the current day by default.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, y, m, d ->
                tv.text = "${viewModel.formattedDate(d)}/${viewModel.formattedDate(m + 1)}/${viewModel.formattedDate(y)}"
                // The stored value is the exact string shown in the text view. Any pickerRequest
                // other than the two constants updates only the label.
                if (pickerRequest == START_PICKER) viewModel.startDate = tv.text.toString() else if (pickerRequest == END_PICKER) viewModel.endDate = tv.text.toString()
            }, year, month, day)
        datePickerDialog.show()
    }
}
