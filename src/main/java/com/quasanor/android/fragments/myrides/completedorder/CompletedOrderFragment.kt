/*
 * Shows the signed-in user's completed rides as a vertical list and opens a ride's details when it
 * is tapped. onViewCreated first wires navigation, then sets up the host toolbar, starts the fetch
 * and observes the view model's ride list. Each list emission toggles the empty box and rebuilds
 * the adapter. A tap asks the view model for that booking's details, and the view model then emits
 * the navigation that the listener registered at the start acts on.
 */
package com.quasanor.android.fragments.myrides.completedorder

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasanor.android.R
import com.quasanor.android.fragments.myrides.CompletedRideListAdapter
import com.quasanor.android.fragments.myrides.OrderItemDecoration
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.ui.BaseFragment
import com.quasanor.android.ui.customview.emptybox.EmptyBox

class CompletedOrderFragment : BaseFragment() {

    private val layoutResourceId = R.layout.fragment_orders_list

    /**
     * The factory is needed because the view model takes a Context (the application's, which
     * outlives the activity); the provider keeps one
     * instance per fragment scope, so create runs only on first access.
     */
    private val viewModel: CompletedOrderViewModel by lazy {
        ViewModelProviders.of(this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return CompletedOrderViewModel(requireContext().applicationContext) as T
                }
            }).get(CompletedOrderViewModel::class.java)
    }

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before either request is started, so the navigation emitted after a detail
        // fetch already has a listener.
        configureNavigationListener(viewModel.navigationLiveDataField)

        // The `as` cast throws ClassCastException if the fragment is hosted by any activity other
        // than MainActivity.
        val hostActivity = activity as MainActivity
        hostActivity.setTitle(getString(R.string.my_rides))
        hostActivity.setBackButtonVisibility(View.VISIBLE)
        hostActivity.setMenuVisibility(View.GONE)
        hostActivity.setTitleGravityCenter(false)
        // The fetch runs asynchronously and LiveData hands the latest value to a new observer, so
        // observing after starting the request loses nothing. A recreated view gets the cached
        // list at once and a fresh one later.
        viewModel.getCurrentOrders()
        setViewModelObserver(view)
    }

    private fun setViewModelObserver(rootView: View) {
        // The observer is bound to the view's lifecycle, not the fragment's, so it is removed when
        // the view is destroyed and re-added in the next onViewCreated.
        viewModel.listOfRides.observe(viewLifecycleOwner, Observer { rides ->
            rootView.findViewById<EmptyBox>(R.id.tv_empty_order)?.let {
                // Both null and empty show the box. For example, the empty list posted when the
                // server's success flag isn't 1 shows "no completed rides".
                it.visibility = if (rides.isNullOrEmpty()) View.VISIBLE else View.GONE
                it.setEmptyText(getString(R.string.no_completed_rides))
            }

            // The layout manager is replaced on every emission, not only the first.
            val rideList = rootView.findViewById<RecyclerView>(R.id.rcv_order_list)
            rideList.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            val spaceDecoration = rideList.resources.getDimension(R.dimen.dim_15_dp).toInt()
            // Once per list view: the cached list and the fresh one both come here.
            if (rideList.itemDecorationCount == 0) rideList.addItemDecoration(OrderItemDecoration(spaceDecoration))
            // A null list leaves any existing adapter in place, while a non-null list, even an
            // empty one, replaces it.
            rides?.let { data ->
                rideList.adapter = CompletedRideListAdapter({ ride, type ->
                    if (type != 0) {
                        viewModel.getOrderDetails(ride.booking_id)
                    }
                }, requireContext(), data)
            }

        })
    }
}
