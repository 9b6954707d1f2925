package com.quasanor.android.ui.navigationui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

/**
 * A LiveData wrapper that only one LifecycleOwner may observe at a time;
 * its value and observer are dropped when that owner is destroyed.
 */
class LiveNavigationField<T> : LifecycleObserver {
    private var liveData = MutableLiveData<T>()
    private var lifecycleOwner: LifecycleOwner? = null

    var latestValue: T?
        get() = liveData.value
        set(value) {
            liveData.value = value
        }

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // A second call before the current owner is destroyed throws IllegalStateException;
        // onDestroy clears the owner so observe works again.
        check(lifecycleOwner == null) {
            "Function 'observe' can only be called once during each lifecycle"
        }
        // Registers this field so onDestroy runs when the owner is destroyed.
        owner.lifecycle.addObserver(this)
        lifecycleOwner = owner
        liveData.observe(owner, observer)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycleOwner?.let {
            lifecycleOwner = null
            // A fresh instance drops the last value, so latestValue reads null and the next owner
            // gets no stale value.
            liveData = MutableLiveData()
            it.lifecycle.removeObserver(this)
        }
    }
}
