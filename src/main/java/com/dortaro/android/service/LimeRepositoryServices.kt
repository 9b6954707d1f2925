/*
 * Declares the backend's HTTP endpoints as suspend functions that Retrofit turns into POST calls,
 * each path resolved against the base URL of the client that creates this interface. Each call
 * returns a Response wrapper, so a non-2xx status does not throw: the caller must check the status
 * and read the body itself. Registration, login, document upload and push-token update send no
 * Authorization header, and every other call takes the token as a header argument. JSON bodies
 * pass through the Gson converter set on the Retrofit builder, and each function must be called
 * from a coroutine.
 */
package com.dortaro.android.service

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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface LimeRepositoryServices {

    @POST("driver-registration")
    suspend fun registerDriver(@Body request: MODRegisterRequest): Response<MODRegisterResponse>

    @POST("driver_login")
    suspend fun loginDriver(@Body request: MODLoginRequest): Response<MODLoginResponse>

    /**
     * Sent as multipart form data. The four text fields need RequestBody values and take their
     * form names from these annotations, while each file part carries its own form name inside
     * MultipartBody.Part. Retrofit skips a null file part, so any of the three images may be left
     * out.
     */
    @Multipart
    @POST("upload_documents")
    suspend fun uploadDocs(
        @Part("id") id: RequestBody,
        @Part("license_number") licenseNumber: RequestBody,
        @Part("start_date") startDate: RequestBody,
        @Part("exp_date") expDate: RequestBody,
        @Part documents: MultipartBody.Part?,
        @Part addressproof: MultipartBody.Part?,
        @Part licenseImage: MultipartBody.Part?
    ): Response<MODDocUploadResponse>

    @POST("user-fcm-update")
    suspend fun fcmUpdate(@Body request: MODFcmUpdateRequest): Response<MODFcmUpdateResponse>

    /**
     * This call and getRideDetails take a non-null token. The calls from submitBid on accept null,
     * and Retrofit then omits the Authorization header.
     */
    @POST("ride-requests")
    suspend fun getMyCurrentRides(
        @Header("Authorization") authToken: String,
        @Body request: MODMyRidesRequest
    ):Response<MODMyRidesResponse>

    @POST("single-ride-info")
    suspend fun getRideDetails(
        @Header("Authorization") authToken: String,
        @Body modRideDetailsRequest: MODRideDetailsRequest
    ):Response<MODRideDetailsResponse>

    @POST("bids-quote")
    suspend fun submitBid(
        @Header("Authorization") authorization: String?,
        @Body createBidRequest: MODSubmitBidRequest
    ): Response<MODSubmitBidResponse>

    /**
     * getMyBids and getAcceptedBids send no body, only the header, and both decode into
     * MODMyBidsResponse, so callers can handle both results with one type.
     */
    @POST("bids_request")
    suspend fun getMyBids(
        @Header("Authorization") authorization: String?
    ): Response<MODMyBidsResponse>

    @POST("bids_request_accepted")
    suspend fun getAcceptedBids(
        @Header("Authorization") authorization: String?
    ): Response<MODMyBidsResponse>

    /**
     * acceptRide and startRideOnBid post the same request type to different paths and share a
     * response type.
     */
    @POST("accept-ride-request")
    suspend fun acceptRide(
        @Header("Authorization") authorization: String?,
        @Body acceptStartRequest: MODStartRideOnBidRequest
    ):Response<MODStartRideOnBidResponse>

    /**
     * completeRide and completeRideSimple differ only in path: both take MODRideCompleteRequest
     * and return MODRideCompleteResponse.
     */
    @POST("destination-reached")
    suspend fun completeRide(
        @Header("Authorization") authorization: String?,
        @Body createCompleteRideRequest: MODRideCompleteRequest
    ):Response<MODRideCompleteResponse>

    @POST("destination-reached-simple")
    suspend fun completeRideSimple(
        @Header("Authorization") authorization: String?,
        @Body createCompleteRideRequest: MODRideCompleteRequest
    ):Response<MODRideCompleteResponse>

    @POST("start-ride-request")
    suspend fun startRideOnBid(
        @Header("Authorization") authorization: String?,
        @Body acceptStartRequest: MODStartRideOnBidRequest
    ):Response<MODStartRideOnBidResponse>

    @POST("confirm-payment")
    suspend fun confirmPayment(
        @Header("Authorization") authorization: String?,
        @Body confirmPaymentRequest: MODConfirmPaymentRequest
    ):Response<MODConfirmPaymentResponse>

    /**
     * Gson decodes the result into MODGetAllRideResponse. Response.body() is null when the status
     * is not 2xx, so callers must check isSuccessful first.
     */
    @POST("driver-rides")
    suspend fun getDriverRidesDetails(
        @Header("Authorization") authorization: String?,
        @Body driverRideDetailsRequest: MODGetAllRideRequest
    ):Response<MODGetAllRideResponse>

}
