/*
 * Shows ride requests in a RecyclerView, reading rows straight from the mutable list passed in and
 * filling each item_bid_list row in bind. A row whose status is null shows the bid button and the
 * label New; any other status shows the start layout with that status as its label. Taps call
 * onAdapterClicked with the ride and 0 for bid or 1 for start. addAllRidesInAdapter grows the same
 * list and redraws every row.
 */
package com.quasanor.android.fragments.mybids

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.quasanor.android.R
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.ui.customview.robotobutton.RobotoButton
import com.quasanor.android.ui.customview.robototextview.RobotoTextView
import com.quasanor.android.utils.LimeUtils

/*
 * This adapter will be used to display the ride request.
 *
 * User can bid on ride or can click on ride to start the ride.
 *
 */
class MyBidsAdapter(
        private val onAdapterClicked: (RideRequest, Int) -> Unit,
        private val context: Context,
        private val listOfRides: MutableList<RideRequest>) : RecyclerView.Adapter<MyBidsAdapter.BidsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidsViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView adds the row view to itself.
        val view = inflater.inflate(R.layout.item_bid_list, parent, false)
        return BidsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfRides.size
    }

    override fun onBindViewHolder(holder: BidsViewHolder, position: Int) {
        holder.bind(position, listOfRides[position])
    }

    /**
     * Appends to the caller's own list without removing duplicates, then rebinds all rows rather
     * than just the new ones.
     */
    fun addAllRidesInAdapter(newBids: List<RideRequest>) {
        listOfRides.addAll(newBids)
        notifyDataSetChanged()
    }

    /*
     * This holder is for data bind for bids list.
     */
    inner class BidsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(pos: Int, ride: RideRequest) {
            // Any exception while filling a row is only printed, so that row may be left partly
            // filled.
            try {

                // book_date arrives as yyyy-MM-dd and is shown as dd-MM-yyyy.
                itemView.findViewById<RobotoTextView>(R.id.tv_order_date).text = "Date : ${LimeUtils.getFormattedDate(ride.book_date, "yyyy-MM-dd", "dd-MM-yyyy")}"
                itemView.findViewById<RobotoTextView>(R.id.tv_user_name).text = ride.user_name
                LimeUtils.setImageUsingPicassoWithPlaceHolder(itemView.context, itemView.findViewById(R.id.img_user_image), "http://media.example/uploads/", R.mipmap.ic_launcher)
                itemView.findViewById<RobotoTextView>(R.id.tv_pickup).text = ride.source_address
                itemView.findViewById<RobotoTextView>(R.id.tv_drop).text = ride.dest_address
                // Cleared on every bind so a recycled row does not keep text from an earlier ride.
                itemView.findViewById<RobotoTextView>(R.id.tv_service_type).text = ""
                itemView.findViewById<RobotoTextView>(R.id.tv_customer_bid).text = itemView.context.getString(R.string.mw) + " " + ride.bidamount
                itemView.findViewById<RobotoTextView>(R.id.tv_v_type).text = ride.vehicle_name
                itemView.findViewById<RobotoTextView>(R.id.tv_distance).text = "${itemView.context.getString(R.string.distance)} ${ride.distance} Km"
                itemView.findViewById<RobotoTextView>(R.id.tv_weight).text = ride.weight
                itemView.findViewById<RobotoTextView>(R.id.tv_service_type1).text = ""
                // A null status marks a request not yet bid on.
                if (null == ride.status) {

                    itemView.findViewById<RobotoButton>(R.id.btn_bid).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.start_layout).visibility = View.GONE
                    itemView.findViewById<RobotoTextView>(R.id.tv_service_type1).text = "New"
                } else {

                    itemView.findViewById<RobotoButton>(R.id.btn_bid).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.start_layout).visibility = View.VISIBLE
                    itemView.findViewById<RobotoTextView>(R.id.tv_service_type1).text = ride.status
                }

                // Listeners are set again on each bind so they capture this row's ride and not one
                // from an earlier binding.
                itemView.findViewById<LinearLayout>(R.id.start_layout).setOnClickListener { onAdapterClicked(ride, 1) }
                itemView.findViewById<RobotoButton>(R.id.btn_bid).setOnClickListener { onAdapterClicked(ride, 0) }
            } catch (e: Exception) {

                e.printStackTrace()
            }

        }

    }
}
