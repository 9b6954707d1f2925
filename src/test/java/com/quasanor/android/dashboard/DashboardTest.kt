/*
 * Launches MainActivity under Robolectric and drives the dashboard through clicks, tab selections
 * and dialog buttons, checking both what the screens show and what the backend then holds. Before
 * each launch the backend is reset and the seed driver logged in, so every screen starts from the
 * stored user and the seed's rides and bids. The repository answers on IO threads, so each click,
 * tab change and navigation is followed by waitFor, which idles the main looper until a condition
 * holds. Server-side effects are read back through repo directly, and list rows are built by
 * calling the adapter itself.
 */
package com.quasanor.android.dashboard

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.quasanor.android.R
import com.quasanor.android.TestSupport
import com.quasanor.android.TestSupport.waitFor
import com.quasanor.android.apprepository.LimeRepositoryImpl
import com.quasanor.android.fragments.mybids.current.CurrentBidsFragment
import com.quasanor.android.fragments.mybids.newbids.NewBidsFragment
import com.quasanor.android.fragments.myrides.RideListAdapter
import com.quasanor.android.fragments.myrides.completedorder.CompletedOrderFragment
import com.quasanor.android.fragments.myrides.completedorder.CompletedOrderViewModel
import com.quasanor.android.fragments.myrides.currentorder.CurrentOrderFragment
import com.quasanor.android.fragments.myrides.currentorder.CurrentOrderViewModel
import com.quasanor.android.fragments.myrides.neworder.NewOrderFragment
import com.quasanor.android.fragments.myrides.neworder.NewOrderViewModel
import com.quasanor.android.fragments.ridereceipt.RideReceiptViewModel
import com.quasanor.android.models.bidsubmit.MODSubmitBidRequest
import com.quasanor.android.models.completeriderequest.MODRideCompleteRequest
import com.quasanor.android.models.login.Userinfo
import com.quasanor.android.models.mybids.RideRequest
import com.quasanor.android.models.myrides.MODMyRidesRequest
import com.quasanor.android.models.ridefare.MODRideDetailsRequest
import com.quasanor.android.models.startrideonbid.MODStartRideOnBidRequest
import com.quasanor.android.networkhelper.ServiceResult
import com.quasanor.android.screens.dashboard.MainActivity
import com.quasanor.android.sharedrepository.LimeSharedRepositoryImpl
import com.quasanor.android.ui.customview.emptybox.EmptyBox
import com.quasanor.android.utils.LimeUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The dashboard screens, each reached from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var user: Userinfo
    private lateinit var repo: LimeRepositoryImpl
    private lateinit var activity: MainActivity
    /**
     * A new wrapper over the application on each read, so it reads back whatever the app stored.
     */
    private val prefs get() = LimeSharedRepositoryImpl(TestSupport.app)
    private val token get() = "Bearer ${user.api_token}"

    @Before
    fun setUp() {
        TestSupport.reset()
        user = TestSupport.loginDriver()
        repo = LimeRepositoryImpl()
    }

    // ---- helpers: the app's start, clicks, pages, rows, dialogs and the backend's HTTP API ----

    private fun launch() {
        // setup() takes the activity through create, start and resume. waitFor { true } then idles
        // the main looper once, so work posted during launch runs.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { true }
    }

    private val nav get() = activity.findNavController(R.id.nav_host_fragment)
    /**
     * The destination currently shown is the primary navigation fragment of the nav host's child
     * manager; the !! operators fail if no such fragment is there.
     */
    private val screen: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * performClick returns true only when the view has a click listener, so clicking a view
     * without one fails the test. The looper is idled afterwards so the click's posted work runs.
     */
    private fun click(view: View) { assertTrue(view.performClick()); waitFor { true } }
    private fun click(id: Int) = click(activity.findViewById<View>(id))
    /**
     * Waits for the destination to change, failing after waitFor's 10 second default.
     */
    private fun at(destination: Int) = waitFor { nav.currentDestination?.id == destination }
    /**
     * The root defaults to the current screen, read at the time of the call.
     */
    private fun text(id: Int, root: View = screen.requireView()) = root.findViewById<TextView>(id).text.toString()
    private val pager get() = screen.requireView().findViewById<ViewPager>(R.id.view_pager)
    private fun tab(index: Int) { screen.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select(); waitFor { true } }

    /**
     * The pager's pages are child fragments of the screen. single() fails if the page has not been
     * made yet or exists twice.
     */
    private inline fun <reified F : Fragment> page(): F = screen.childFragmentManager.fragments.filterIsInstance<F>().single()

    /** The page's list once it holds [count] rows. */
    private fun Fragment.list(count: Int): RecyclerView =
        requireView().findViewById<RecyclerView>(R.id.rcv_order_list).also { rv -> waitFor { rv.adapter?.itemCount == count } }

    /** Row [i] as the adapter builds and binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.row(i: Int): View {
        // The cast lets the generic createViewHolder and bindViewHolder take this adapter's
        // holder. The row is built fresh rather than taken from the laid-out list, yet it carries
        // the same bound listeners.
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return a.createViewHolder(this, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
    }

    /**
     * The order-date view holds the "ID: #<booking>" text on these rows.
     */
    private fun RecyclerView.ids() = (0 until adapter!!.itemCount).map { text(R.id.tv_order_date, row(it)) }

    private fun reached(root: View) = text(R.id.tv_reached_time, root)
    /** The same ride booked at 12:30 (through JSON: the server leaves some fields null). */
    private inline fun <reified T> T.bookedAtNoon(): T =
        Gson().fromJson(Gson().toJsonTree(this).asJsonObject.apply { addProperty("book_time", "12:30:00") }, T::class.java)
    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun clickInDialog(id: Int) = click(dialog().findViewById<View>(id)!!)

    /** The current ride as Track my ride and Collect payment read it. */
    private fun storedRideId() = Gson().fromJson(prefs.currentRideInformation, RideRequest::class.java).booking_id

    private fun <T> ok(result: ServiceResult<T>): T = (result as ServiceResult.Success).data!!
    private fun rides() = runBlocking { ok(repo.getCurrentRides(token, MODMyRidesRequest(user.user_id))).data.ride_requests }
    /**
     * single() fails if the server no longer lists the booking.
     */
    private fun status(bookingId: Int) = rides().single { it.booking_id == bookingId }.status

    /** Starts and completes the seed's upcoming order 5003 through the HTTP API: dated today, fare 2000 + 4 * 450. */
    private fun completeRideToday() = runBlocking {
        assertEquals(1, ok(repo.startRideTriggered(token, MODStartRideOnBidRequest(5003, user.user_id))).success)
        // 4 km gives 2000 + 4 * 450 = 3800, the Today figure checked on the home screen.
        assertEquals(1, ok(repo.completeRide(token, MODRideCompleteRequest(5003, "20 min", "Kanengo", -13.9, 33.8, 4))).success)
    }

    // ---- Home ----

    @Test
    fun homeGreetsDriverAndSumsTodaysAndTotalEarningsByJourneyDate() {
        // Done before launch so the home screen's first load already includes the ride.
        completeRideToday()
        launch()
        val weekly = activity.findViewById<TextView>(R.id.weekly_mw)
        // The earnings arrive asynchronously, so the check waits until the weekly text is filled
        // in.
        waitFor { weekly.text.isNotEmpty() }
        assertEquals(LimeUtils.getWelcomeMessage() + " Chikondi Banda", text(R.id.tv_title, activity.window.decorView))
        // Only 5003 counts towards Today: reset dated it today, while the seed's rides are dated
        // 02/06/2025 and 04/06/2025.
        assertEquals("Today  MW 3800", activity.findViewById<TextView>(R.id.today_mw).text.toString())
        assertEquals("Weekly  MW 19950", weekly.text.toString()) // 5150 + 11000 of the seed + 3800 today
    }

    @Test
    fun homeCardsOpenMyRidesMyBidsCompletedPageAndTrackRide() {
        launch()
        click(R.id.my_rides_layout); at(R.id.myRidesFragment)
        // The My rides card opens page 0, New; the amount card below opens page 2, Completed.
        assertEquals(0, pager.currentItem)
        click(R.id.iv_back); at(R.id.mainFragment)
        click(R.id.card_amount); at(R.id.myRidesFragment)
        assertEquals(2, pager.currentItem)
        click(R.id.iv_back); at(R.id.mainFragment)
        click(R.id.my_bids_layout); at(R.id.myBidsFragment)
        click(R.id.iv_back); at(R.id.mainFragment)

        click(R.id.track_ride_layout)
        // With no stored current ride, the card shows a toast and stays on Home.
        assertEquals("Sorry!! Currently, you don't have any active ride.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.mainFragment, nav.currentDestination?.id)
        // A stored ride JSON is all Track my ride needs in order to open.
        prefs.currentRideInformation = Gson().toJson(rides().single { it.booking_id == 5003 })
        click(R.id.track_ride_layout); at(R.id.trackMyRide)
        assertEquals("#5003", text(R.id.tv_order_date))
    }

    // ---- My Rides ----

    @Test
    fun newRidesListsOpenRequestsAndAcceptingMovesToInProgress() {
        launch()
        click(R.id.my_rides_layout); at(R.id.myRidesFragment)
        val list = page<NewOrderFragment>().list(2)
        assertEquals(listOf("ID: #5002", "ID: #5001"), list.ids()) // not 5003 (Upcoming) nor 5004/5005 (Completed)
        // The row's accept button only opens a confirmation dialog. The dialog's own btn_accept
        // sends the request.
        click(list.row(0).findViewById<View>(R.id.btn_accept))
        clickInDialog(R.id.btn_accept)
        waitFor { ShadowToast.getTextOfLatestToast() == "Ride Accepted" }
        // After acceptance the pager moves to the in-progress tab.
        assertEquals(1, pager.currentItem)
        assertEquals("Upcoming", status(5002))
    }

    @Test
    fun inProgressListsUpcomingAndStartingStoresOrderAndOpensTrackMyRide() {
        launch()
        click(R.id.my_rides_layout); at(R.id.myRidesFragment)
        // Selecting the tab also makes sure its page exists before page() looks for it.
        tab(1)
        val list = page<CurrentOrderFragment>().list(1)
        assertEquals(listOf("ID: #5003"), list.ids())
        click(list.row(0).findViewById<View>(R.id.tv_start_ride))
        clickInDialog(R.id.btn_yes)
        at(R.id.trackMyRide)
        assertEquals(5003, storedRideId())
        // Starting an order stores the ride JSON and the type "Order"; the bid path stores "Bid".
        assertEquals("Order", prefs.currentRideType)
        assertEquals("Started", status(5003))
    }

    @Test
    fun completedListsCompletedRidesAndOpensRideThenReceipt() {
        launch()
        click(R.id.card_amount); at(R.id.myRidesFragment)
        val list = page<CompletedOrderFragment>().list(2)
        assertEquals(listOf("ID: #5004", "ID: #5005"), list.ids())
        // Tapping a completed row opens that ride's details screen.
        click(list.row(1).findViewById<View>(R.id.lin_holder))
        at(R.id.completeRideFragment)
        assertEquals("ID: #5005", text(R.id.tv_booking_id))
        assertEquals("MW 11000", text(R.id.tv_amount))
        click(R.id.btn_invoice); at(R.id.rideReceiptFragment)
    }

    @Test
    fun backFromTrackMyRideStaysOnMyRidesWithoutRepeatsOrWiderSpacing() {
        launch()
        click(R.id.my_rides_layout); at(R.id.myRidesFragment)
        click(page<NewOrderFragment>().list(2).row(0).findViewById<View>(R.id.btn_accept)) // 5002
        clickInDialog(R.id.btn_accept)
        waitFor { pager.currentItem == 1 }
        click(page<CurrentOrderFragment>().list(1).row(0).findViewById<View>(R.id.tv_start_ride)) // 5003
        clickInDialog(R.id.btn_yes); at(R.id.trackMyRide)
        // The ride is completed on the server while Track my ride is open, so the lists shown on
        // return must be reloaded from the server.
        runBlocking { ok(repo.completeRide(token, MODRideCompleteRequest(5003, "20 min", "Kanengo", -13.9, 33.8, 4))) }
        // Clears earlier toasts so that a repeated "Ride Accepted" would show up below.
        ShadowToast.reset()
        click(R.id.iv_back); at(R.id.myRidesFragment)
        // each page's fresh list: 5001 new, 5002 upcoming, 5003 completed besides the seed's two
        val lists = listOf(page<NewOrderFragment>().list(1), page<CurrentOrderFragment>().list(1), page<CompletedOrderFragment>().list(3))
        // The in-progress list had one row (5003) before the reload as well, so row count alone
        // cannot tell the fresh list from the stale one.
        waitFor { lists[1].ids() == listOf("ID: #5002") }
        assertEquals(R.id.myRidesFragment, nav.currentDestination?.id) // not sent on to Track my ride again
        assertEquals(1, pager.currentItem)
        assertNull(ShadowToast.getTextOfLatestToast()) // the earlier acceptance is not announced again
        // Each list keeps a single item decoration after its view is rebuilt.
        assertEquals(listOf(1, 1, 1), lists.map { it.itemDecorationCount })
    }

    @Test
    fun myRidesSurvivesRecreationAndItsModelsHoldTheApplication() {
        // The controller is kept so the same activity can be recreated.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        click(R.id.my_rides_layout); at(R.id.myRidesFragment)
        tab(1) // all three pages made
        // Recreation rebuilds the activity, fragments and views, as a configuration change would.
        activity = controller.recreate().get()
        at(R.id.myRidesFragment)
        val models = listOf(NewOrderViewModel::class.java to page<NewOrderFragment>(),
            CurrentOrderViewModel::class.java to page<CurrentOrderFragment>(), CompletedOrderViewModel::class.java to page<CompletedOrderFragment>())
        // Reads each view model's private context field and requires it to be the Application
        // instance itself.
        for ((type, fragment) in models) assertSame(TestSupport.app, TestSupport.contextOf(ViewModelProviders.of(fragment)[type]))
        tab(0)
        // Accepting still works after recreation and moves the pager to tab 1.
        click(page<NewOrderFragment>().list(2).row(0).findViewById<View>(R.id.btn_accept))
        clickInDialog(R.id.btn_accept)
        waitFor { pager.currentItem == 1 }
    }

    @Test
    fun noonTimesReadOn24HourClock() {
        launch()
        click(R.id.my_rides_layout); at(R.id.myRidesFragment)
        // The server's ride, with book_time replaced by 12:30:00.
        val order = rides().single { it.booking_id == 5001 }.bookedAtNoon()
        page<NewOrderFragment>().displayPopUpForStartRide(order, 1)
        // 12:30 must read as PM. The date part comes from the ride's own booking date.
        assertEquals("10-Jun 12:30 PM", reached(dialog().window!!.decorView))
        page<CurrentOrderFragment>().displayPopUpForStartRide(order, 0)
        assertEquals("10-Jun 12:30 PM", reached(dialog().window!!.decorView))
        // Swaps in an adapter that holds only the altered order, so row 0 is that order.
        val list = page<NewOrderFragment>().list(2).apply { adapter = RideListAdapter({ _, _ -> }, activity, listOf(order)) }
        assertEquals("10-Jun 12:30 PM", reached(list.row(0)))
        click(R.id.iv_back); at(R.id.mainFragment)
        click(R.id.my_bids_layout); at(R.id.myBidsFragment)
        val bid = runBlocking { ok(repo.getMyBids(token)).data.ride_requests }.single { it.booking_id == 7001 }.bookedAtNoon()
        page<NewBidsFragment>().displayPopUpForStartRide(bid)
        assertEquals("11-Jun 12:30 PM", reached(dialog().window!!.decorView))
        page<CurrentBidsFragment>().displayPopUpForStartRide(bid)
        assertEquals("11-Jun 12:30 PM", reached(dialog().window!!.decorView))
        // Stores a completed-ride JSON holding only a booking id and a destination timestamp. The
        // receipt's reached time is taken from that timestamp.
        prefs.rideCompletedData = """{"rideinfo": {"booking_id": 5004, "dest_timestamp": "2025-06-02 12:31:00"}}"""
        nav.navigate(R.id.rideReceiptFragment); at(R.id.rideReceiptFragment)
        assertEquals("02-Jun 12:31 PM", text(R.id.reached_time))
        // The receipt's view model also holds the Application.
        assertSame(TestSupport.app, TestSupport.contextOf(ViewModelProviders.of(screen)[RideReceiptViewModel::class.java]))
    }

    // ---- Ride receipt ----

    @Test
    fun receiptShowsStoredRideAndBackClearsItAndReturnsHome() {
        launch()
        click(R.id.card_amount); at(R.id.myRidesFragment)
        // Row 0 of Completed is 5004.
        click(page<CompletedOrderFragment>().list(2).row(0).findViewById<View>(R.id.lin_holder))
        at(R.id.completeRideFragment)
        click(R.id.btn_invoice); at(R.id.rideReceiptFragment)
        assertEquals("ID: #5004", text(R.id.tv_order_date))
        assertEquals("02-06-2025", text(R.id.tv_time))
        assertEquals("Old Town, Lilongwe", text(R.id.tv_pickup))
        assertEquals("Area 49, Lilongwe", text(R.id.tv_drop))
        assertEquals("7", text(R.id.distance))
        assertEquals("MW 5150", text(R.id.tv_trip_rate))
        // The extra charge is 0, so the total equals the trip rate.
        assertEquals("MW 0", text(R.id.extra_charge))
        assertEquals("MW 5150", text(R.id.total_amount))
        click(R.id.btn_back); at(R.id.mainFragment)
        // Going back clears the stored completed ride, and the empty string is what the shared
        // repository then returns.
        assertEquals("", prefs.rideCompletedData) // cleared: the repository's default
    }

    // ---- My Bids ----

    @Test
    fun newBidsListsOpenRidesAndQuoteIsValidatedThenSent() {
        launch()
        click(R.id.my_bids_layout); at(R.id.myBidsFragment)
        val list = page<NewBidsFragment>().list(2) // 7002 then 7001: the rides open for bids
        // Row 0 is 7002, showing the customer's own bid.
        assertEquals("MW 15000", text(R.id.tv_customer_bid, list.row(0)))
        click(list.row(0).findViewById<View>(R.id.btn_bid))
        val bidDialog = dialog()
        for (amount in listOf("", "0.5", ".")) { // empty, below 1, not a number
            ShadowToast.reset()
            bidDialog.findViewById<EditText>(R.id.et_price_box)!!.setText(amount)
            clickInDialog(R.id.btn_send_bid)
            // Each invalid amount shows the enter-bid toast and keeps the dialog open. The amount
            // is passed as the assertion message so a failure names it.
            assertEquals(amount, TestSupport.app.getString(R.string.enter_bid_amnt), ShadowToast.getTextOfLatestToast())
            assertTrue(bidDialog.isShowing)
        }
        bidDialog.findViewById<EditText>(R.id.et_price_box)!!.setText("16000")
        clickInDialog(R.id.btn_send_bid)
        // A valid amount closes the dialog and returns to Home.
        assertFalse(bidDialog.isShowing)
        at(R.id.mainFragment)
        val quoted = runBlocking { ok(repo.getMyBids(token)).data.ride_requests }.single { it.booking_id == 7002 }
        assertEquals("Quoted 16000", quoted.status)
    }

    @Test
    fun inProgressBidsListAcceptedAndStartingStoresBidAndOpensTrackMyRide() {
        launch()
        click(R.id.my_bids_layout); at(R.id.myBidsFragment)
        tab(1)
        val list = page<CurrentBidsFragment>().list(1) // 7003: this driver's accepted bid
        assertEquals("MW 4500", text(R.id.tv_customer_bid, list.row(0)))
        // The start button sits on the row, and btn_yes in the dialog confirms it.
        click(list.row(0).findViewById<View>(R.id.start_layout))
        clickInDialog(R.id.btn_yes)
        at(R.id.trackMyRide)
        assertEquals(7003, storedRideId())
        assertEquals("Bid", prefs.currentRideType)
        val started = runBlocking { ok(repo.getAcceptedBids(token)).data.ride_requests }.single { it.booking_id == 7003 }
        assertEquals("Started", started.status)
    }

    @Test
    fun startingUnacceptedBidAsksServerAndBackFromTrackMyRideStaysOnMyBids() {
        // The quote is sent before launch, so 7002 is quoted but not accepted.
        runBlocking { ok(repo.submitBid(token, MODSubmitBidRequest("16000", 7002, user.user_id))) }
        launch()
        click(R.id.my_bids_layout); at(R.id.myBidsFragment)
        val open = page<NewBidsFragment>().list(2)
        assertEquals(1, open.itemDecorationCount)
        click(open.row(0).findViewById<View>(R.id.start_layout)) // 7002: quoted, not accepted
        clickInDialog(R.id.btn_yes)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The server refuses to start the ride, and its message is shown as is.
        assertEquals("Ride 7002 is not an upcoming ride of yours", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity) // no maps for a ride the server didn't start
        tab(1)
        click(page<CurrentBidsFragment>().list(1).row(0).findViewById<View>(R.id.start_layout)) // 7003
        clickInDialog(R.id.btn_yes); at(R.id.trackMyRide)
        click(R.id.iv_back); at(R.id.myBidsFragment)
        val accepted = page<CurrentBidsFragment>().list(1)
        // tv_service_type1 shows the row's status. The wait ends once the reloaded list shows
        // Started.
        waitFor { text(R.id.tv_service_type1, accepted.row(0)) == "Started" } // the fresh list
        assertEquals(R.id.myBidsFragment, nav.currentDestination?.id)
        assertEquals(1, accepted.itemDecorationCount)
    }

    // ---- Collect payment (reached from Track my ride) ----

    private fun openCollectPayment() {
        // Stored before launch so Collect payment can read the ride when it opens.
        prefs.currentRideInformation = Gson().toJson(rides().single { it.booking_id == 5003 })
        launch()
        nav.navigate(R.id.collectPaymentFragment); at(R.id.collectPaymentFragment)
        assertEquals("ID: #5003", text(R.id.tv_booking_id))
        assertEquals("MW 4295", text(R.id.tv_amount))
    }

    @Test
    fun collectPaymentConfirmsAndReturnsHome() {
        // The ride must be completed on the server before its payment can be confirmed.
        completeRideToday()
        openCollectPayment()
        click(R.id.btn_collect_payment); at(R.id.mainFragment)
        val fare = runBlocking { ok(repo.getRideDetails(token, MODRideDetailsRequest(5003))).data.fare_breakdown }
        // The confirmed payment reads back as Cash.
        assertEquals("Cash", fare.payment_mode)
    }

    @Test
    fun collectPaymentRefusalShowsServerMessage() {
        openCollectPayment() // 5003 not completed yet
        click(R.id.btn_collect_payment)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Ride 5003 is not a completed ride of yours", ShadowToast.getTextOfLatestToast())
        // A refusal leaves the driver on Collect payment.
        assertEquals(R.id.collectPaymentFragment, nav.currentDestination?.id)
    }

    // ---- Custom views ----

    @Test
    fun robotoViewsLoadTheirFontAndEmptyBoxShowsItsText() {
        // The result is ignored. Starting 5003 only serves to leave the in-progress list empty.
        runBlocking { repo.startRideTriggered(token, MODStartRideOnBidRequest(5003, user.user_id)) } // no upcoming ride left
        launch()
        val today = activity.findViewById<TextView>(R.id.today_mw) // style Txt.Title: Roboto-Medium.ttf
        // The font comes from the Txt.Title style of today_mw.
        assertEquals("fonts/Roboto-Medium.ttf", shadowOf(today.typeface).fontDescription.familyName)
        click(R.id.my_rides_layout); at(R.id.myRidesFragment)
        val inProgress = page<CurrentOrderFragment>()
        // Waits until the adapter has loaded and holds zero rows.
        inProgress.list(0)
        val empty = inProgress.requireView().findViewById<EmptyBox>(R.id.tv_empty_order)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No rides at the moment", text(R.id.tv_empty_text, empty))
        tab(2)
        val name = page<CompletedOrderFragment>().list(2).row(0).findViewById<TextView>(R.id.tv_user_name)
        assertEquals("fonts/Roboto-Regular.ttf", shadowOf(name.typeface).fontDescription.familyName) // layout attribute over the style's
    }
}
