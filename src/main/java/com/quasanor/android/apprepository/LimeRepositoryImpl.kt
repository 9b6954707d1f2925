/*
 * Forwards each repository call to the matching LimeRepositoryServices endpoint and turns the
 * response into the value the repository returns. The LimeRepository overrides first move onto
 * ioDispatcher with withContext. Each then calls the service and unwraps the result in one of two
 * ways: with the processResponse extension, or by handing the call as a lambda to
 * RetrofitCallbackHandler.processCall. The methods ending in 2 call processCall without
 * withContext, so they start on the caller's dispatcher. Apart from the two constructor values the
 * class keeps no state, so the calls can be made in any order.
 */
package com.quasanor.android.apprepository

import com.dortaro.android.service.LimeRepositoryRetrofit
import com.dortaro.android.service.LimeRepositoryServices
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
import com.quasanor.android.networkhelper.RetrofitCallbackHandler
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.networkhelper.processResponse

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Both constructor values have defaults that are evaluated on each construction. Leaving out
 * limeRepoServices builds a new service through LimeRepositoryRetrofit().prepareService() for that
 * instance. A different dispatcher changes where every override runs.
 */
class LimeRepositoryImpl(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val limeRepoServices: LimeRepositoryServices = LimeRepositoryRetrofit().prepareService()
) : LimeRepository {

    /**
     * Each override has an expression body, so its return type is inferred from processResponse or
     * processCall. If either helper's return type changes, these signatures change too, and they
     * must still match LimeRepository.
     */
    override suspend fun registerDriver(registerRequest: MODRegisterRequest)=withContext(ioDispatcher) {

       limeRepoServices.registerDriver(registerRequest).processResponse()
    }

    override suspend fun loginDriver(loginRequest: MODLoginRequest) = withContext(ioDispatcher) {

        limeRepoServices.loginDriver(loginRequest).processResponse()
    }

    /**
     * The service method called here is fcmUpdate, and the request goes through without a token.
     */
    override suspend fun updateFcm(request: MODFcmUpdateRequest) = withContext(ioDispatcher) {

        limeRepoServices.fcmUpdate(request).processResponse()
    }

    /**
     * token is passed to the service unchanged, here and in every method that takes it.
     */
    override suspend fun getCurrentRides(token: String, request: MODMyRidesRequest) = withContext(ioDispatcher) {

        limeRepoServices.getMyCurrentRides(token, request).processResponse()
    }

    /**
     * The four text fields and the three optional file parts go to the service in this exact
     * positional order. A null part is passed on as null, and this call sends no token.
     */
    override suspend fun uploadDocs(
        id: RequestBody,
        license_number: RequestBody,
        start_date: RequestBody,
        exp_date: RequestBody,
        documents: MultipartBody.Part?,
        addressproof: MultipartBody.Part?,
        license_image: MultipartBody.Part?
    ) = withContext(ioDispatcher) {

        limeRepoServices.uploadDocs(id,license_number,start_date,exp_date,documents,addressproof,license_image).processResponse()
    }

    override suspend fun getMyBids(token: String) = withContext(ioDispatcher) {

        limeRepoServices.getMyBids(token).processResponse()
    }

    override suspend fun submitBid(token: String, createBidRequest: MODSubmitBidRequest) = withContext(ioDispatcher) {

        limeRepoServices.submitBid(token, createBidRequest).processResponse()
    }

    /**
     * Starting a ride goes to startRideOnBid. acceptRideTriggered below sends the same
     * MODStartRideOnBidRequest type to acceptRide instead.
     */
    override suspend fun startRideTriggered(token: String, acceptStartRequest: MODStartRideOnBidRequest) = withContext(ioDispatcher) {

        limeRepoServices.startRideOnBid(token, acceptStartRequest).processResponse()
    }

    override suspend fun getAcceptedBids(token: String) = withContext(ioDispatcher) {

        limeRepoServices.getAcceptedBids(token).processResponse()
    }

    override suspend fun completeRide(token: String, createCompleteRideRequest: MODRideCompleteRequest) = withContext(ioDispatcher) {

        // Here the service call is wrapped in a lambda for processCall rather than unwrapped with
        // processResponse. processCall therefore decides when the call runs and how its outcome is
        // mapped.
        RetrofitCallbackHandler.processCall { limeRepoServices.completeRide(token, createCompleteRideRequest) }

    }

    /**
     * This differs from completeRide only in calling the service's completeRideSimple endpoint.
     */
    override suspend fun completeRideSimple(token: String, createCompleteRideRequest: MODRideCompleteRequest) = withContext(ioDispatcher) {

        RetrofitCallbackHandler.processCall { limeRepoServices.completeRideSimple(token, createCompleteRideRequest) }
    }

    override suspend fun confirmPayment(token: String, confirmPaymentRequest: MODConfirmPaymentRequest) = withContext(ioDispatcher) {

            limeRepoServices.confirmPayment( token, confirmPaymentRequest).processResponse()

    }

    override suspend fun acceptRideTriggered(token: String, acceptStartRequest: MODStartRideOnBidRequest) = withContext(ioDispatcher) {

        RetrofitCallbackHandler.processCall  {limeRepoServices.acceptRide(token, acceptStartRequest) }

    }

    /**
     * Driver ride details and single ride details use different endpoints and different request
     * types, though both go through processResponse.
     */
    override suspend fun getDriverRidesDetails(token: String, driverRideDetailsRequest: MODGetAllRideRequest) = withContext(ioDispatcher) {

        limeRepoServices.getDriverRidesDetails(token, driverRideDetailsRequest).processResponse()
    }

    override suspend fun getRideDetails(token: String, modRideDetailsRequest: MODRideDetailsRequest) = withContext(ioDispatcher) {

        limeRepoServices.getRideDetails(token, modRideDetailsRequest).processResponse()
    }

    /**
     * Unlike completeRideSimple above, there is no withContext here, so the call starts on
     * whatever dispatcher the caller is using. The service endpoint is the same.
     */
    suspend fun completeRideSimple2(
        token: String,
        createCompleteRideRequest: MODRideCompleteRequest
    ) = RetrofitCallbackHandler.processCall {
        limeRepoServices.completeRideSimple(token, createCompleteRideRequest)
    }

    /**
     * This uses the same service call as confirmPayment, but unwraps it with processCall instead
     * of processResponse and does not move to ioDispatcher.
     */
    suspend fun confirmPayment2(
        token: String,
        confirmPaymentRequest: MODConfirmPaymentRequest
    ) = RetrofitCallbackHandler.processCall {
        limeRepoServices.confirmPayment(token, confirmPaymentRequest)
    }

    /**
     * This uses the same endpoint as getAcceptedBids and forwards the token the same way, but goes
     * through processCall without a dispatcher switch.
     */
    suspend fun getAcceptedBids2(token: String) = RetrofitCallbackHandler.processCall {
        limeRepoServices.getAcceptedBids(token)
    }

    /**
     * This reaches getMyCurrentRides like getCurrentRides, but without withContext and with
     * processCall doing the unwrapping.
     */
    suspend fun getCurrentRides2(token: String, request: MODMyRidesRequest) =
        RetrofitCallbackHandler.processCall {
            limeRepoServices.getMyCurrentRides(token, request)
        }

    /**
     * Token and request go unchanged to getDriverRidesDetails, and the result type follows
     * processCall.
     */
    suspend fun getDriverRidesDetails2(
        token: String,
        driverRideDetailsRequest: MODGetAllRideRequest
    ) = RetrofitCallbackHandler.processCall {
        limeRepoServices.getDriverRidesDetails(token, driverRideDetailsRequest)
    }
}
