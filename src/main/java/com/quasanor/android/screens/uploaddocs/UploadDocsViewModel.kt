/*
 * Collects a driver's license number, start and end dates and up to three document files, checks
 * the text fields, and uploads everything as one multipart request through the repository. The
 * screen sets the public fields first and then calls submitClicked, which runs validateAll before
 * any network work. Results come back only through LiveData: serviceException carries validation
 * errors, failure text and the server's success message alike, while spinner is set only once a
 * response arrives.
 */
package com.quasanor.android.screens.uploaddocs

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quasanor.android.R
import com.quasanor.android.apprepository.LimeRepository
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.models.docupload.MODDocUploadResponse
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.utils.FileUtils

import java.io.File

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class UploadDocsViewModel(private val context: Context) : ViewModel() {

    private val limeRepository: LimeRepository = LimeRepositoryImpl()

    private val _spinner = MutableLiveData<Boolean>()
    val spinner: LiveData<Boolean> = _spinner

    /**
     * Shared by validation, request failures and the success path, so observers cannot tell an
     * error from a success by this value alone.
     */
    private val _serviceException = MutableLiveData<String>()
    var serviceException: LiveData<String> = _serviceException

    var licenseNumber: String? = null

    var startDate: String? = null

    var endDate: String? = null

    /**
     * Each document is a pair: the File supplies the part's filename and decides whether the part
     * exists, while the Uri supplies the uploaded bytes and the media type.
     */
    var rcUri: Uri? = null
    var rcFile: File? = null

    var addrUri: Uri? = null
    var addrFile: File? = null

    var dlUri: Uri? = null
    var dlFile: File? = null

    var userImageUri: Uri? = null
    var userImageFile: File? = null

    /**
     * Pads single digits and shortens four-digit years, e.g. 7 gives "07", 2024 gives "24" and 12
     * stays "12".
     */
    fun formattedDate(number: Int): String{
        return when {
            number < 10 -> "0$number"
            number.toString().length == 4 -> number.toString().takeLast(2)
            else -> number.toString()
        }
    }

    /**
     * Checks run in a fixed order and stop at the first empty field, so only one message is posted
     * per call; TextUtils.isEmpty treats null and "" alike.
     */
    fun validateAll(): Boolean{
        return when {
            TextUtils.isEmpty(licenseNumber) -> {
                _serviceException.value = context.getString(R.string.enter_license)
                false
            }
            TextUtils.isEmpty(startDate) -> {
                _serviceException.value = context.getString(R.string.enter_start_date)
                false
            }
            TextUtils.isEmpty(endDate) -> {
                _serviceException.value = context.getString(R.string.enter_end_date)
                false
            }
            else -> true
        }
    }

    /**
     * Does nothing when validation fails; the validation message has already been posted.
     */
    fun submitClicked(){
        if (validateAll()){
            viewModelScope.launch {
                // Argument order must match the uploadDocs parameters. Each file goes under its own
                // part name, and a user id that was never stored is sent as "0".
                val response = limeRepository.uploadDocs(
                    getPartRequestBody(LimeSharedRepositoryImpl(context).registeredUserId.toString()),
                    getPartRequestBody(licenseNumber.toString()),
                    getPartRequestBody(startDate.toString()),
                    getPartRequestBody(endDate.toString()),
                    getFilePart(rcFile, rcUri, "documents"),
                    getFilePart(addrFile, addrUri, "addressproof"),
                    getFilePart(dlFile, dlUri, "license_image"),
                    )
                // Success and failure are handled on the main dispatcher of viewModelScope, so
                // setting LiveData values directly is allowed here.
                when (response) {
                    is ServiceResult.Success -> {
                        onSuccessOfFileUpload(response.data)
                    }
                    is ServiceResult.Error -> {
                        onFailure(response.exception)
                    }
                }

            }
        }
    }

    /**
     * A null body posts nothing and leaves spinner unchanged; only a status field equal to 200
     * counts as uploaded.
     */
    private fun onSuccessOfFileUpload(response: MODDocUploadResponse?) {
        response?.let {
            if (it.status == 200){
                _spinner.value = true
                _serviceException.value = response.message
            }else{
                _spinner.value = false
                _serviceException.value = "Opps! File not uploaded. Please try later."
            }

        }
    }

    private fun onFailure(exception: String){
        _serviceException.value = exception
    }

    /**
     * Returns null when no File was chosen, so that document's part is left out. When a File is
     * present its Uri must be non-null, or the !! throws; a type the resolver cannot report yields
     * no media type on the part.
     */
    private fun getFilePart(file: File?, fileUri: Uri?, paramName: String): MultipartBody.Part? {
        if (file != null) {
            val newFile = FileUtils.getFileFromUri(context, fileUri)
            val requestFile = newFile
                .asRequestBody(context.contentResolver.getType(fileUri!!).orEmpty().toMediaTypeOrNull())
            return MultipartBody.Part.createFormData(paramName, file.name, requestFile)
        }
        return null
    }

    /**
     * Wraps plain text as a form-data part, used for the user id, license number and dates.
     */
    private fun getPartRequestBody(input: String): RequestBody{
        return input.toRequestBody(MultipartBody.FORM)
    }


}
