package com.dortaro.android.service

// Base URL under which uploaded images are served
const val LIME_IMAGE_URL = "http://rides-media.example/uploads/"
