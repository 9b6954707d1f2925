/*
 * Declares the suspend operations a driver-side data layer exposes: document upload, login,
 * registration, push-token update, bid lists, ride queries, ride lifecycle steps and payment
 * confirmation. Each returns a ServiceResult around its own response model, so callers must invoke
 * it from a coroutine. Apart from upload, login, registration and the push-token update, each call
 * takes a token string as its first argument.
 */
package com.quasanor.android.apprepository

import com.quasanor.android.models.bidsubmit.MODSubmitBidRequest
import com.quasanor.android.models.bidsubmit.MODSubmitBidResponse
import com.quasanor.android.models.completeriderequest.MODRideCompleteRequest
import com.quasanor.android.models.completeriderequest.MODRideCompleteResponse
import com.quasanor.android.models.confirmpayment.MODConfirmPaymentRequest
import com.quasanor.android.models.confirmpayment.MODConfirmPaymentResponse
import com.quasanor.android.models.docupload.MODDocUploadResponse
import com.quasanor.android.models.getallrides.MODGetAllRideRequest
import com.quasanor.android.models.getallrides.MODGetAllRideResponse
import com.quasanor.android.models.login.MODLoginRequest
import com.quasanor.android.models.login.MODLoginResponse
import com.quasanor.android.models.main.MODFcmUpdateRequest
import com.quasanor.android.models.main.MODFcmUpdateResponse
import com.quasanor.android.models.mybids.MODMyBidsResponse
import com.quasanor.android.models.myrides.MODMyRidesRequest
import com.quasanor.android.models.myrides.MODMyRidesResponse
import com.quasanor.android.models.register.MODRegisterRequest
import com.quasanor.android.models.register.MODRegisterResponse
import com.quasanor.android.models.ridefare.MODRideDetailsRequest
import com.quasanor.android.models.ridefare.MODRideDetailsResponse
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidResponse
import com.quasanor.android.networkhelper.ServiceResult

import okhttp3.MultipartBody
import okhttp3.RequestBody

interface LimeRepository {
    //Document upload
    suspend fun uploadDocs(
        id: RequestBody,
        license_number: RequestBody,
        start_date: RequestBody,
        exp_date: RequestBody,
        documents: MultipartBody.Part?,
        addressproof: MultipartBody.Part?,
        license_image: MultipartBody.Part?
    ): ServiceResult<MODDocUploadResponse>

    suspend fun loginDriver(loginRequest: MODLoginRequest): ServiceResult<MODLoginResponse>
    suspend fun registerDriver(registerRequest: MODRegisterRequest): ServiceResult<MODRegisterResponse>
    suspend fun updateFcm(request: MODFcmUpdateRequest): ServiceResult<MODFcmUpdateResponse>
    /**
     * Shares MODMyBidsResponse with getAcceptedBids, so code that reads bid lists can treat both
     * results alike, and only the token is sent.
     */
    suspend fun getMyBids(token: String): ServiceResult<MODMyBidsResponse>
    suspend fun getAcceptedBids(token: String): ServiceResult<MODMyBidsResponse>
    /**
     * Returns MODGetAllRideResponse, a different model from the MODMyRidesResponse of
     * getCurrentRides, so results of the two calls cannot go through the same handling code.
     */
    suspend fun getDriverRidesDetails(token: String, driverRideDetailsRequest: MODGetAllRideRequest): ServiceResult<MODGetAllRideResponse>
    /**
     * Takes MODMyRidesRequest, not the MODGetAllRideRequest that getDriverRidesDetails uses.
     */
    suspend fun getCurrentRides(token: String,request: MODMyRidesRequest): ServiceResult<MODMyRidesResponse>
    suspend fun submitBid(token: String, createBidRequest: MODSubmitBidRequest): ServiceResult<MODSubmitBidResponse>
    suspend fun getRideDetails(token: String, modRideDetailsRequest: MODRideDetailsRequest): ServiceResult<MODRideDetailsResponse>
    /**
     * startRideTriggered and acceptRideTriggered share one request and response type, so a caller
     * can build one MODStartRideOnBidRequest and pass it to either step, and which step runs
     * depends only on the method called.
     */
    suspend fun startRideTriggered(token: String, acceptStartRequest: MODStartRideOnBidRequest): ServiceResult<MODStartRideOnBidResponse>
    suspend fun acceptRideTriggered(token: String,acceptStartRequest: MODStartRideOnBidRequest): ServiceResult<MODStartRideOnBidResponse>
    /**
     * completeRide and completeRideSimple likewise take the same MODRideCompleteRequest and return
     * the same model, so the choice between them is made by method, not by payload.
     */
    suspend fun completeRide(token:String,createCompleteRideRequest: MODRideCompleteRequest): ServiceResult<MODRideCompleteResponse>
    suspend fun completeRideSimple(token:String,createCompleteRideRequest: MODRideCompleteRequest): ServiceResult<MODRideCompleteResponse>

    /**
     * Takes the token first like every ride call, then a MODConfirmPaymentRequest, and returns its
     * own response model rather than reusing a ride type.
     */
    suspend fun confirmPayment(token:String,confirmPaymentRequest: MODConfirmPaymentRequest):ServiceResult<MODConfirmPaymentResponse>
}
