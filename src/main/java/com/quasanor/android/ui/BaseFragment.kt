/*
 * Gives each screen fragment three things: a layout from getLayoutResourceId, a link from its view
 * model's navigation field to the NavController, and one progress dialog at a time.
 * configureNavigationListener uses viewLifecycleOwner, so it must be called from onViewCreated or
 * later.
 */
package com.quasanor.android.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.quasanor.android.ui.navigationui.LiveNavigationField
import com.quasanor.android.ui.navigationui.NavigationDestination

/**
 * Inflates the layout the screen names, opens the destinations its view model asks for and shows a
 * progress spinner.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Holds at most one dialog, and is null when none is showing.
     */
    private var spinner: Dialog? = null

    abstract fun getLayoutResourceId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResourceId(), container, false)

    fun configureNavigationListener(navigationField: LiveNavigationField<NavigationDestination>) {
        navigationField.observe(viewLifecycleOwner, Observer { destination ->
            destination?.let { findNavController().navigate(it.resId, it.args) }
        })
    }

    fun showSpinner(cancelable: Boolean, cancelOnTouchOutside: Boolean) {
        // A second call while a dialog is visible keeps the first one and its cancel settings.
        if (spinner?.isShowing == true) return
        spinner = Dialog(requireContext()).apply {
            setContentView(ProgressBar(context))
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelOnTouchOutside)
            show()
        }
    }

    fun hideSpinner() {
        spinner?.dismiss()
        spinner = null
    }

    override fun onDestroyView() {
        // Dismissed here so the dialog doesn't outlive the view it was shown for.
        hideSpinner()
        super.onDestroyView()
    }
}
