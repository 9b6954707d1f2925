/*
 * Shows finished rides in a RecyclerView and reports taps on each row back through the callback
 * passed to the constructor. onCreateViewHolder inflates one item_ride_completed row, and
 * onBindViewHolder gives the ride at that position to OrderHolder.bind, which fills the text
 * fields and sets the click listeners. The adapter only reads the list it is given, and the item
 * count follows that list's size.
 */
package com.quasanor.android.fragments.myrides

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quasanor.android.R
import com.quasanor.android.models.myrides.RideRequest
import com.quasanor.android.utils.LimeUtils

import kotlinx.android.synthetic.main.item_ride_completed.view.*

class CompletedRideListAdapter(
    private val onAdapterClicked: (data: RideRequest, type: Int) -> Unit,
    private val context: Context,
    private val listOfRides: List<RideRequest>
) : RecyclerView.Adapter<CompletedRideListAdapter.OrderHolder>() {

    // Holds one completed-ride row; bind sets all its fields and click listeners each time, so a
    // recycled row shows only the current ride.
    inner class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, ride: RideRequest) {
            with(itemView) {
                // An exception while filling a row is printed and swallowed, so fields after the
                // failing one keep their previous, possibly recycled, values.
                try {
                    tv_order_date.text = "ID: #${ride.booking_id}"
                    // A null book_date is passed as an empty string, and the date is rewritten
                    // from year-month-day to day-month-year order.
                    tv_time.text = LimeUtils.getFormattedDate(ride.book_date ?: "", "yyyy-MM-dd", "dd-MM-yyyy")
                    // The image is loaded from the same fixed base path for every row, with the
                    // launcher icon as placeholder.
                    LimeUtils.setImageUsingPicassoWithPlaceHolder(context, img_user_image, "http://rides.example/uploads/", R.mipmap.ic_launcher)
                    tv_user_name.text = ride.user_name
                    pick_up_loc.text = ride.source_address
                    drop_loc.text = ride.dest_address
                    tv_service_type.text = ""
                    tv_vehicle.text = ride.vehicle_name
                    tv_vehicle_no.text = "Truck No: ${ride.vehicle_number}"
                    tv_distance.text = "${ride.distance} KM"
                    tv_status.text = ride.status
                    tv_trip_rate.text = "Trip Rate: MW ${ride.totalprice}"
                    // Type code 0 means tv_stare was tapped.
                    tv_stare.setOnClickListener {
                        onAdapterClicked(ride, 0)
                    }
                    // Type code 1 means the whole row was tapped; both listeners are reset on
                    // every bind, so they always refer to the ride now shown.
                    lin_holder.setOnClickListener {
                        onAdapterClicked(ride, 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        return OrderHolder(
            LayoutInflater.from(context).inflate(R.layout.item_ride_completed, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listOfRides.size
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        holder.bind(position, listOfRides[position])
    }
}
