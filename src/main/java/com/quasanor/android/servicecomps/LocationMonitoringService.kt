/*
 * Runs as a started, unbound service. On a start command it registers itself with the framework
 * location manager, and it forwards each fix to receivers in the same process. Which providers it
 * asks depends on the granted permissions and on which providers the device has. Updates are
 * delivered on the main looper, so onLocationChanged runs on the main thread, and onDestroy
 * unregisters them. Across start commands, the requested flag is the only state kept.
 */
package com.quasanor.android.servicecomps

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Asks the framework LocationManager for GPS and network fixes while it runs, and sends each fix as a
 * local broadcast ACTION_LOCATION_BROADCAST with the coordinates as string extras.
 */
class LocationMonitoringService : Service(), LocationListener {

    companion object {
        const val ACTION_LOCATION_BROADCAST = "com.quasanor.android.servicecomps.LOCATION_BROADCAST"
        const val EXTRA_LATITUDE = "extra_latitude"
        const val EXTRA_LONGITUDE = "extra_longitude"
        private const val LOCATION_INTERVAL = 5000L
        /**
         * Zero distance means movement never holds updates back; the time interval alone, 5000 ms,
         * paces them.
         */
        private const val LOCATION_DISTANCE = 0f
    }

    private val locationManager by lazy { getSystemService(LOCATION_SERVICE) as LocationManager }
    /**
     * Set once any provider registers. It stays false if every request failed, so the next start
     * command tries again.
     */
    private var requested = false

    override fun onBind(intent: Intent?): IBinder? = null

    // A repeated start command while updates are already requested changes nothing.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!requested) requestUpdates()
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY
    }

    private fun requestUpdates() {
        val granted = { permission: String ->
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }
        val providers = mutableListOf<String>()
        if (granted(Manifest.permission.ACCESS_FINE_LOCATION)) providers += LocationManager.GPS_PROVIDER
        // Fine permission also covers the network provider. Fine alone gives both providers;
        // coarse alone gives only network.
        if (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            providers += LocationManager.NETWORK_PROVIDER
        }
        // Providers the device lacks are dropped, because requesting one would throw
        // IllegalArgumentException.
        for (provider in providers.filter { it in locationManager.allProviders }) {
            try {
                locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, LOCATION_DISTANCE, this, Looper.getMainLooper())
                requested = true
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
    }

    override fun onLocationChanged(location: Location) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent(ACTION_LOCATION_BROADCAST)
                .putExtra(EXTRA_LATITUDE, location.latitude.toString())
                .putExtra(EXTRA_LONGITUDE, location.longitude.toString())
        )
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    override fun onDestroy() {
        locationManager.removeUpdates(this)
        super.onDestroy()
    }
}
