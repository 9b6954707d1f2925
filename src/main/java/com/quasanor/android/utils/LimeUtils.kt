/*
 * Stateless helpers that the screens call directly; nothing is kept between calls.
 * viewModelFactory is what lets a screen such as CollectPaymentFragment build a view model that
 * takes a context.
 */
package com.quasanor.android.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.squareup.picasso.Picasso
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object LimeUtils {

    fun getColoredString(text: String?, color: Int): SpannableString {
        val spannable = SpannableString(text.orEmpty())
        // The span covers the whole text. A null text gives an empty string with an empty span.
        spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /** A greeting for the time of day: morning before 12, afternoon before 17, then evening. */
    fun getWelcomeMessage(): String = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
        in 0..11 -> "Good Morning"
        in 12..16 -> "Good Afternoon"
        else -> "Good Evening"
    }

    /** A null message shows nothing. */
    fun showServiceError(message: String?, context: Context) {
        message?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    }

    /** A date that doesn't match inPattern comes back unchanged. */
    fun getFormattedDate(date: String, inPattern: String, outPattern: String): String = try {
        // Both formats use the device locale. Only ParseException is caught, so an invalid pattern
        // string still throws IllegalArgumentException.
        SimpleDateFormat(outPattern, Locale.getDefault())
            .format(SimpleDateFormat(inPattern, Locale.getDefault()).parse(date)!!)
    } catch (e: ParseException) {
        date
    }

    fun setImageUsingPicassoWithPlaceHolder(context: Context, imageView: ImageView, url: String, placeholder: Int) {
        // The placeholder shows while the image loads and again if loading fails.
        Picasso.get().load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun shakeAnimation(context: Context, view: View) {
        // Swings the view up to 10 px either side of where it sits. CycleInterpolator(5f) makes
        // five swings within the 1000 ms.
        view.startAnimation(TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 1000
            interpolator = CycleInterpolator(5f)
        })
    }

    @Suppress("UNCHECKED_CAST")
    fun <VM : ViewModel> viewModelFactory(initializer: () -> VM) = object : ViewModelProvider.Factory {
        // Ignores modelClass and returns whatever initializer builds. The cast is unchecked, so
        // the caller must ask for the class that initializer creates.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = initializer() as T
    }

    /**
     * hh is the 12-hour clock with no AM/PM marker, so 3 am and 3 pm both give 03.
     */
    fun getCurrentDateTime(): String = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(Date())
}
