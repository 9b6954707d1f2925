// Stand-in for the Places SDK's PlacesClient: a client holding the API key; the app calls nothing on it.
package com.google.android.libraries.places.api.net

class PlacesClient internal constructor(val apiKey: String)
