package com.quasanor.android.sharedrepository

import com.quasanor.android.models.login.Userinfo

// Accessor-form calls (getX()/setX(..)) that the screens make on the repository's properties.

fun LimeSharedRepository.getLoggedInUser(): Userinfo = loggedInUser

fun LimeSharedRepository.getCurrentLat(): String? = currentLat

fun LimeSharedRepository.getCurrentLng(): String? = currentLng

fun LimeSharedRepository.getCurrentRideInformation(): String? = currentRideInformation

fun LimeSharedRepository.setCurrentRideInformation(value: String?) {
    currentRideInformation = value
}

fun LimeSharedRepository.getCurrentRideType(): String? = currentRideType

fun LimeSharedRepository.setCurrentRideType(value: String?) {
    currentRideType = value
}

fun LimeSharedRepository.getRideCompletedData(): String? = rideCompletedData

fun LimeSharedRepository.setRideCompletedData(value: String?) {
    rideCompletedData = value
}
