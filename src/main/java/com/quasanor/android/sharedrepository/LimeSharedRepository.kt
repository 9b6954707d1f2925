/*
 * Declares the app's persisted state: login status, user id, push token, location, ride data and a
 * store of free-form strings under generated keys. cleanLime lets callers wipe all of it without
 * holding an instance.
 */
package com.quasanor.android.sharedrepository

import android.content.Context

import com.quasanor.android.models.login.Userinfo

interface LimeSharedRepository {

    /**
     * Returns the generated key needed later by fetchData.
     */
    fun storeData(data: String): String
    fun  fetchData(key: String): String
    fun cleanup()

    companion object{
        //object containing static fun
        fun cleanLime(context: Context) {
            LimeSharedRepositoryImpl(context).cleanup()
        }

    }

    var isLoggedIn: Boolean

    var registeredUserId: Int
    var fcmToken: String?


    var loggedInUser: Userinfo
    var currentLat: String?

    var currentLng: String?

    var currentRideInformation: String?

    var mAlreadyStartedService: Boolean

    var currentRideType: String?
    var rideCompletedData: String?


}
