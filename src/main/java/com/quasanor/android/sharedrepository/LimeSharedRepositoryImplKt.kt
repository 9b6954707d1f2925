package com.quasanor.android.sharedrepository
