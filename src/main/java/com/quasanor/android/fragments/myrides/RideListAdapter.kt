/*
 * Lists rides that are new or under way in item_ride_in_progress rows and reports button taps
 * through the callback using a type code. bind fills the text fields, then uses the ride's status
 * to pick the action the row offers. Upcoming rides get a start control that sends type 0, and any
 * other status gets an accept button that sends type 1.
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

import kotlinx.android.synthetic.main.item_ride_in_progress.view.*

class RideListAdapter(
    private val onAdapterClicked: (data: RideRequest, type: Int) -> Unit,
    private val context: Context,
    private val listOfRides: List<RideRequest>
) : RecyclerView.Adapter<RideListAdapter.OrderHolder>() {

    inner class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, ride: RideRequest) {
            with(itemView) {
                try {
                    tv_order_date.text = "ID: #${ride.booking_id}"
                    // A null book_date becomes an empty string, and the date is rewritten from
                    // year-month-day to day-month-year order.
                    tv_time.text = LimeUtils.getFormattedDate(ride.book_date ?: "", "yyyy-MM-dd", "dd-MM-yyyy")
                    LimeUtils.setImageUsingPicassoWithPlaceHolder(context, img_user_image, "http://rides.example/uploads/", R.mipmap.ic_launcher)
                    tv_user_name.text = ride.user_name
                    pick_up_loc.text = ride.source_address
                    drop_loc.text = ride.dest_address
                    tv_service_type.text = ""
                    tv_vehicle.text = ride.vehicle_name
                    tv_vehicle_no.text = "Truck No: ${ride.vehicle_number}"
                    // Date and time are joined with a space, parsed as full date and 24-hour time,
                    // and shown as day, short month name and 12-hour time with AM/PM.
                    tv_reached_time.text = LimeUtils.getFormattedDate(ride.book_date + " " + ride.book_time, "yyyy-MM-dd HH:mm:ss", "dd-MMM hh:mm a")
                    tv_distance.text = "${ride.distance} KM"
                    // A null status is displayed as "New".
                    tv_status.text = ride.status ?: "New"
                    tv_trip_rate.text = "Trip Rate: MW ${ride.totalprice}"

                    // This is an exact, case-sensitive match, so null and every other status fall
                    // to the else branch.
                    if (ride.status == "Upcoming") {
                        btn_accept.visibility = View.GONE
                        // Recycled rows may have these hidden by the other branch
                        tv_start_ride.visibility = View.VISIBLE
                        separator.visibility = View.VISIBLE
                        // Type code 0 means start was tapped.
                        tv_start_ride.setOnClickListener {
                            onAdapterClicked(ride, 0)
                        }
                    } else {
                        // This branch mirrors the visibility settings above so that a recycled
                        // Upcoming row is reset.
                        tv_start_ride.visibility = View.GONE
                        separator.visibility = View.GONE
                        btn_accept.visibility = View.VISIBLE
                        // Type code 1 means accept was tapped.
                        btn_accept.setOnClickListener {
                            onAdapterClicked(ride, 1)
                        }
                    }
                } catch (e: Exception) {
                    // An exception is printed and swallowed, so a failure midway leaves the
                    // remaining views as a recycled row had them.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        return OrderHolder(
            LayoutInflater.from(context).inflate(R.layout.item_ride_in_progress, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listOfRides.size
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        holder.bind(position, listOfRides[position])
    }
}
