/*
 * Backs every repository property with one key in a private SharedPreferences file, so separate
 * instances built from any Context read and write the same data. Plain values use typed getters
 * with fixed defaults, the logged-in user is stored as Gson JSON, and storeData appends strings
 * under numbered keys tracked by a counter. cleanup removes every key, including that counter, so
 * numbering restarts afterwards.
 */
package com.quasanor.android.sharedrepository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.core.content.edit

import com.google.gson.Gson
import com.quasanor.android.models.login.Userinfo

private const val FILE_NAME = "lime_prefs"
private const val IS_LOGGED_IN = "is_logged_in"
private const val REGISTERED_USER_ID = "registered_user_id"
private const val FCM_TOKEN = "fmc_token"
private const val LOGGED_IN_USER = "logged_in_user"
private const val CURRENT_LOC_LAT = "current_lat"
private const val CURRENT_LOC_LNG = "current_lng"
private const val CURRENT_RIDE_INFO = "current_ride_info"
private const val CURRENT_RIDE_TYPE = "current_ride_type"
private const val SERVICE_STARTED = "location_monitor_service"
private const val RIDE_COMPLETED_DATA = "ride_completed_data"
private const val SIZE = "size"

class LimeSharedRepositoryImpl(context: Context): LimeSharedRepository {

    /**
     * Opened on first property access rather than at construction.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }


    private fun jsonSerialize(input: Any): String{
        return Gson().toJson(input)
    }

    // Empty text (no driver stored yet, or after cleanup) gives a driver with no token and id 0.
    private fun jsonDeserialize(input: String): Userinfo{
        return Gson().fromJson(input, Userinfo::class.java) ?: Userinfo("", 0, "")
    }

    override var isLoggedIn: Boolean
        get() = sharedPreferences.getBoolean(IS_LOGGED_IN, false)
        set(value) {
            // The core-ktx edit block applies asynchronously by default, so the write reaches
            // memory at once and reaches disk later.
            sharedPreferences.edit{
                putBoolean(IS_LOGGED_IN, value)
            }
        }

    /**
     * Reads 0 until an id has been stored.
     */
    override var registeredUserId: Int
        get() = sharedPreferences.getInt(REGISTERED_USER_ID, 0)
        set(value) {
            sharedPreferences.edit{
                putInt(REGISTERED_USER_ID, value)
            }
        }

    /**
     * Passing null to putString removes the key, so a later read returns the default again; the
     * same holds for every String setter here.
     */
    override var fcmToken: String?
        get() = sharedPreferences.getString(FCM_TOKEN, "")
        set(value) {
            sharedPreferences.edit{
                putString(FCM_TOKEN, value)
            }
        }

    /**
     * Reads the stored JSON on every access and builds a new object, so changing the returned
     * object does not persist until it is assigned back.
     */
    override var loggedInUser: Userinfo
        get() {
            return jsonDeserialize(sharedPreferences.getString(LOGGED_IN_USER, "").orEmpty())
        }
        set(value) {
            Log.d("LOG_TAG", jsonSerialize(value))
            sharedPreferences.edit{
                putString(LOGGED_IN_USER, jsonSerialize(value))
            }
        }

    /**
     * Returns this fixed default until a latitude is stored or after the key is removed;
     * currentLng behaves the same way.
     */
    override var currentLat: String?
        get() = sharedPreferences.getString(CURRENT_LOC_LAT, "-13.96692")
        set(value) {
            sharedPreferences.edit{
                putString(CURRENT_LOC_LAT, value)
            }
        }

    override var currentLng: String?
        get() = sharedPreferences.getString(CURRENT_LOC_LNG, "33.78725")
        set(value) {
            sharedPreferences.edit{
                putString(CURRENT_LOC_LNG, value)
            }
        }

    /**
     * Unlike most String properties here, defaults to null, so callers can tell that no ride is
     * stored.
     */
    override var currentRideInformation: String?
        get() = sharedPreferences.getString(CURRENT_RIDE_INFO, null)
        set(value) {
            sharedPreferences.edit{
                putString(CURRENT_RIDE_INFO, value)
            }
        }

    override var currentRideType: String?
        get() = sharedPreferences.getString(CURRENT_RIDE_TYPE, null)
        set(value) {
            sharedPreferences.edit{
                putString(CURRENT_RIDE_TYPE, value)
            }
        }

    override var mAlreadyStartedService: Boolean
        get() = sharedPreferences.getBoolean(SERVICE_STARTED, false)
        set(value) {
            sharedPreferences.edit{
                putBoolean(SERVICE_STARTED, value)
            }
        }

    override var rideCompletedData: String?
        get() = sharedPreferences.getString(RIDE_COMPLETED_DATA, "")
        set(value) {
            sharedPreferences.edit{
                putString(RIDE_COMPLETED_DATA, value)
            }
        }

    /**
     * Reads the counter and writes the new counter and the data in one edit, e.g. a counter of 0
     * gives key "OBJ0" and leaves the counter at 1.
     */
    override fun storeData(data: String): String {
        val size: Int = sharedPreferences.getInt(SIZE, 0)
        val key = "OBJ$size"
        sharedPreferences.edit {
            putInt(SIZE, size + 1)
            putString(key, data)
        }
        return key
    }

    /**
     * A key that was never stored, or was removed by cleanup, yields an empty string rather than
     * null.
     */
    override fun fetchData(key: String): String {
        return sharedPreferences.getString(key,"").orEmpty()
    }

    /**
     * Clears every key in the file, including the login flag, the stored user and the storeData
     * counter.
     */
    override fun cleanup() {
        sharedPreferences.edit{
            clear()
        }
    }

}
