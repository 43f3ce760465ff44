/*
 * Lists devices found by two DonaBroadcaster search tasks, built with 7777 and 7778, and opens a
 * fragment for a device or a new house on top of that list. onCreate must build the search tasks
 * before the list and swipe handlers, and it starts an automatic search only the first time any
 * instance is created in the process. A search can come from the menu, a swipe, or onEvent, which
 * runs a search four seconds later through SearchRunnable. Found devices live in a companion list
 * shared with the adapter, so earlier results outlast recreated instances.
 */
package com.zentazo.dona.ui.ui.ipsetup

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentazo.dona.ui.R
import app.dona.device.DeviceInfo
import app.dona.device.DeviceRecord
import app.dona.device.DeviceListItem
import app.dona.device.DeviceListItemImpl
import app.dona.device.DonaBroadcaster
import app.dona.device.EventListener
import app.dona.device.SearchTask
import app.house.HouseDetailFragment
import unnamed.IpSetupAdapter
import java.util.Timer
import java.util.TimerTask

class IpSetupActivity : AppCompatActivity(), EventListener {
    companion object {
        /**
         * Lives in the companion, so it survives activity recreation within the process and only
         * the very first onCreate searches by itself.
         */
        private var firstLaunch = true
        /**
         * Handed to the adapter and scanned by isNewDevice for duplicates; being static it
         * outlives any one activity instance.
         */
        private val foundDevices:MutableList<DeviceListItem> = mutableListOf()
    }

    private lateinit var listView: ListView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Filled once by createSearchTasks; startSearch runs every entry in insertion order.
     */
    private val searchTasks = mutableListOf<SearchTask>()

    private fun hideRefreshIndicator(activity: IpSetupActivity) {
        activity.swipeRefreshLayout.isRefreshing = false
    }

    private fun openHouseDetail() {
        val houseDetail = HouseDetailFragment.newInstance("")

        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, houseDetail)
            .addToBackStack("HouseDetail")
            .commit()
    }

    private fun setupListView() {
        listView = findViewById(R.id.list_view)
        listView.adapter = IpSetupAdapter(supportFragmentManager, this, foundDevices)
        listView.emptyView = findViewById(R.id.empty_view)
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->

            val rowItem = listView.getItemAtPosition(position) as DeviceListItem

            // A device fragment opens only when the back stack is empty, so tapping rows while a
            // detail is already shown does not stack a second one.
            if(supportFragmentManager.backStackEntryCount < 1) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.mainContainer, rowItem.createFragment()).addToBackStack("DeviceView")
                    .commit()
            }
        }

        listView.emptyView = findViewById(R.id.empty_view)
    }

    private fun setupSwipeRefresh() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            onSwipeRefresh(this)
        }
    }

    /**
     * The spinner is hidden after a fixed 3000 ms, not when the tasks report completion; no toast
     * is shown because the spinner already signals progress.
     */
    private fun onSwipeRefresh(activity: IpSetupActivity) {
        activity.startSearch(false)
        Handler().postDelayed({
            hideRefreshIndicator(activity)
        }, 3000)
    }

    override fun onEvent() {
        // Each event creates its own non-daemon timer, and the task cancels that timer after its
        // single run so the thread ends. The task runs off the UI thread, so the search is posted
        // back with runOnUiThread.
        val timer = Timer("DelayedSearch", false)
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                   runOnUiThread(SearchRunnable(this@IpSetupActivity))
                   timer.cancel()
                }
            },
            4000
        )
    }

    fun clearAdapter() {
        (listView.adapter as IpSetupAdapter).clear()
    }

    /**
     * Duplicates are judged by MAC only: a record whose mac equals any listed item's mac yields
     * false and is not added again. The check is a linear scan of the shared list.
     */
    fun isNewDevice(device: DeviceRecord): Boolean = foundDevices.none {
        it.device.mac == device.mac
    }

    /**
     * The adapter is cleared first so the list shows only results of this round, then every task
     * is triggered.
     */
    fun startSearch(showToast: Boolean) {
        clearAdapter()

        searchTasks.forEach { searchTask ->
            searchTask.search()
        }

        if(showToast) {
            Toast.makeText(applicationContext, R.string.searching_devices, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Both callbacks add through listView.adapter, so no result may arrive before setupListView
     * has run; searches start only after onCreate has set the list up. The two tasks differ only
     * in that the first also logs each device it finds.
     */
    fun createSearchTasks() {
        val oldDeviceTask = DonaBroadcaster(7777)
        oldDeviceTask.callback = { device: DeviceInfo ->
            println("Device found: ${device.type} - ${device.macAddress}")
            if (isNewDevice(device)) {
                (listView.adapter as IpSetupAdapter).add(DeviceListItemImpl(device))
            }
        }

        val newDeviceTask = DonaBroadcaster(7778)
        newDeviceTask.callback = { device: DeviceInfo ->
            if (isNewDevice(device)) {
                (listView.adapter as IpSetupAdapter).add(DeviceListItemImpl(device))
            }
        }

        searchTasks.add(oldDeviceTask)
        searchTasks.add(newDeviceTask)
    }

    override fun onBackPressed() {
        // Fragments opened over the list are popped one at a time before the activity itself is
        // left.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ip_setup_activity)

        // Order matters: the search tasks exist before any search, and the list view exists before
        // startSearch clears its adapter.
        createSearchTasks()
        setupListView()
        setupSwipeRefresh()

        if(firstLaunch) {
            firstLaunch = false
            startSearch(true)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ip_setup_main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val returnValue: Boolean

        when (item.itemId) {
            R.id.action_add -> {
                returnValue = true
                openHouseDetail()
            }

            R.id.action_search -> {
                returnValue = true
                startSearch(true)
            }

            else -> returnValue = super.onOptionsItemSelected(item)
        }

        return returnValue
    }
}
