/*
 * Shows the receipt of a finished ride. configureUI reads a JSON string from
 * LimeSharedRepositoryImpl, parses it with Gson into MODRideCompleteData, and copies the booking,
 * user, route, vehicle and fare fields into the layout's views. onViewCreated wires the view
 * model's navigation LiveData first and then fills the screen. The back button calls
 * RideReceiptViewModel.backToHome, which deletes that stored JSON and asks to navigate to the main
 * fragment.
 */
package com.quasanor.android.fragments.ridereceipt

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.models.ridefare.MODRideCompleteData
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.robotobutton.RobotoButton
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils
import de.hdodenhof.circleimageview.CircleImageView

class RideReceiptFragment : BaseFragment() {
   private val layoutResourceId: Int = R.layout.fragment_ride_receipt
   /**
    * Built through a custom factory because the view model takes a Context (the application's, which
    * outlives the activity); requireContext() means
    * first access must happen while the fragment is attached.
    */
   private val viewModel: RideReceiptViewModel by lazy {
      // ViewModelProviders scopes the instance to this fragment, so the factory runs only when no
      // RideReceiptViewModel exists yet for it.
      ViewModelProviders.of(this, object : ViewModelProvider.Factory {
         // create ignores modelClass and always builds a RideReceiptViewModel; the cast holds
         // because get below asks only for that class.
         @Suppress("UNCHECKED_CAST")
         override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return RideReceiptViewModel(requireContext().applicationContext) as T
         }
      }).get(RideReceiptViewModel::class.java)
   }

   override fun getLayoutResourceId(): Int {
      return layoutResourceId
   }

   override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
   ) {
      super.onViewCreated(view, savedInstanceState)
      // Subscribes to the LiveData that backToHome feeds, so the button's navigateTo call turns
      // into a real screen change.
      configureNavigationListener(viewModel.navigationLiveDataField)
      configureUI(view)
   }

   private fun configureUI(view: View) {
      (activity as MainActivity).apply {
         setTitle(getString(R.string.ride_receipt))
         setBackButtonVisibility(View.VISIBLE)
         setMenuVisibility(View.GONE)
      }
      // Receipt data is stored as JSON by the ride-completion flow
      val dataString = LimeSharedRepositoryImpl(requireContext()).rideCompletedData
      // With nothing stored, the whole block is skipped: the views keep their layout text and the
      // back button gets no click listener.
      dataString?.let {
         // Gson leaves fields that are absent from the JSON as null, which is why every access
         // below goes through ?.
         val data = Gson().fromJson(dataString, MODRideCompleteData::class.java)
         // A missing rideinfo or booking_id still turns into text through toString, giving "ID:
         // #null".
         this.requireView().findViewById<RobotoTextView>(R.id.tv_order_date).text = "ID: #" + data.rideinfo?.booking_id.toString()
         // A missing booking timestamp is passed on as an empty string, not null.
         this.requireView().findViewById<RobotoTextView>(R.id.tv_time).text = LimeUtils.getFormattedDate(data.rideinfo?.book_timestamp ?: "", "yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy")

         /*user details*/
         LimeUtils.setImageUsingPicassoWithPlaceHolder(
            requireContext(),
            this.requireView().findViewById<CircleImageView>(R.id.img_user_image),
            "http://uploads-host.example/uploads/" + data.user_details?.profile_pic,
            R.mipmap.ic_launcher_round
         )
         // The user's name goes into the view with id vehicle_name; a null name leaves it empty.
         this.requireView().findViewById<RobotoTextView>(R.id.vehicle_name).text = data.user_details?.user_name

         // Addresses are set as they are; null ones show as empty text.
         this.requireView().findViewById<RobotoTextView>(R.id.tv_pickup).text = data.rideinfo?.source_address
         this.requireView().findViewById<RobotoTextView>(R.id.tv_drop).text = data.rideinfo?.dest_address

         // vehicle details
         this.requireView().findViewById<RobotoTextView>(R.id.truck_name).text = data.vehicle_info?.vehicle_name ?: ""
         this.requireView().findViewById<RobotoTextView>(R.id.truck_no).text = data.vehicle_info?.vehicle_number ?: ""

         // Reads the server's 24-hour time and shows the day, the abbreviated month and a 12-hour
         // time with AM/PM.
         this.requireView().findViewById<RobotoTextView>(R.id.reached_time).text = LimeUtils.getFormattedDate(data.rideinfo?.dest_timestamp ?: "","yyyy-MM-dd HH:mm:ss","dd-MMM hh:mm a")
         // total_kms is shown as it is, with no unit added here.
         this.requireView().findViewById<RobotoTextView>(R.id.distance).text = data.rideinfo?.total_kms

         // bill details
         this.requireView().findViewById<RobotoTextView>(R.id.tv_trip_rate).text = getString(R.string.mw) + " " + data.fare_breakdown?.ride_amount
         // append adds to whatever text the layout already holds, putting the label in the primary
         // color and the amount after it in black.
         this.requireView().findViewById<RobotoTextView>(R.id.extra_charge).append(LimeUtils.getColoredString(getString(R.string.mw) + " ", ContextCompat.getColor(requireContext(), R.color.colorPrimary)))
         // toString on a null extra_charges gives "null".
         this.requireView().findViewById<RobotoTextView>(R.id.extra_charge).append(LimeUtils.getColoredString(data.fare_breakdown?.extra_charges.toString(), ContextCompat.getColor(requireContext(), R.color.black)))
         this.requireView().findViewById<RobotoTextView>(R.id.total_amount).append(LimeUtils.getColoredString(getString(R.string.mw) + " ", ContextCompat.getColor(requireContext(), R.color.colorPrimary)))
         // The total shows the same ride_amount as the trip rate; extra_charges is not added to it
         // here.
         this.requireView().findViewById<RobotoTextView>(R.id.total_amount).append(LimeUtils.getColoredString(data.fare_breakdown?.ride_amount, ContextCompat.getColor(requireContext(), R.color.black)))

         this.requireView().findViewById<RobotoButton>(R.id.btn_back).setOnClickListener {
            // Deletes the stored receipt and goes back to the main screen.
            viewModel.backToHome()
         }
      }

   }
}
