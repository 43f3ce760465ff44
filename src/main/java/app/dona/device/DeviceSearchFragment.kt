/*
 * Lists network devices found by broadcast scanners and opens a detail view for a tapped one.
 * onViewCreated registers two DonaBroadcaster scanners, binds the ListView to an IpSetupAdapter
 * backed by the shared knownDevices list, and hooks up swipe-to-refresh, then may start a search.
 * Every search, whether from start-up, the menu, a swipe or a delayed event, clears the adapter
 * and then calls search on each scanner.
 */
package app.dona.device

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.house.HouseDetailFragment
import unnamed.IpSetupAdapter
import com.zentazo.dona.ui.R
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class DeviceSearchFragment : Fragment(), EventListener {
	companion object {
		private var autoSearch = true
		/**
		 * Lives in the companion, so every instance shares it and it outlasts any one fragment. It
		 * is declared as a List but built mutable, which lets setupListView cast it back and hand
		 * it to the adapter.
		 */
		private var knownDevices: List<DeviceListItem> = mutableListOf()


		fun create(): DeviceSearchFragment {
			return DeviceSearchFragment()
		}

		private fun startSearchFromRunnable(fragment: DeviceSearchFragment, showToast: Boolean) {
			fragment.startSearch(showToast)
		}

		/**
		 * Starts a search with no toast, then clears the spinner on a fixed 3000 ms delay rather
		 * than when the scanners finish.
		 */
		private fun onRefreshSearch(fragment: DeviceSearchFragment) {
			fragment.startSearch(false)

			// Stop the refresh after 3 seconds
			Handler().postDelayed({
				stopRefreshing(fragment)
			}, 3000)
		}

		private fun stopRefreshing(fragment: DeviceSearchFragment) {
			fragment.swipeRefreshLayout.isRefreshing = false
		}
	}

	/**
	 * Set in setupListView and setupSwipeRefresh from onViewCreated; touching either one earlier
	 * throws UninitializedPropertyAccessException.
	 */
	private lateinit var listView: ListView
	private lateinit var swipeRefreshLayout: SwipeRefreshLayout

	private val scanners: MutableList<SearchTask> = mutableListOf()

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.ip_setup_main_menu, menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {

			R.id.action_add -> {
				showAddFragment()
				true
			}

			R.id.action_search -> {
				startSearch(true)
				true
			}

			else -> super.onOptionsItemSelected(item)
		}
	}

	private fun showAddFragment() {
		val fragment = HouseDetailFragment.newInstance("") // Create a fragment
		parentFragmentManager.beginTransaction()
			.replace(R.id.container, fragment)  // Replace the fragment in the container
			.addToBackStack(null)  // Add this transaction to the back stack
			.commit()
	}

	private fun clearDeviceList() {
		// Assumes setupListView has already installed an IpSetupAdapter; it runs first in every
		// search, before any scanner is asked to report.
		val adapter = listView.adapter as IpSetupAdapter
		adapter.clear()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {

		return inflater.inflate(R.layout.ip_setup_activity, container, false)
	}

	val rowCache = mutableMapOf<Any, Any>()
	fun clearRowCache() {
		rowCache.clear()
	}

	private fun isNewDevice(device: DeviceRecord): Boolean {
		// Linear scan by MAC that returns true only when no entry in knownDevices has the device's
		// MAC, so an already listed device is not added again.
		val existing = knownDevices.firstOrNull { it.getDevice().getMac() == device.getMac() }
		return existing == null
	}

	private fun startSearch(showToast: Boolean) {
		clearDeviceList()

		for (scanner in scanners) {
			scanner.search()
		}

		if (showToast) {
			Toast.makeText(requireContext(), R.string.searching_devices, Toast.LENGTH_SHORT).show()
		}
	}

	private fun setupSearchCallbacks() {
		// Two scanners on ports 7777 and 7778 feed the same adapter, and only the first logs each
		// report. The callbacks read listView when they run, not when they are created.
		val donaBroadcaster = DonaBroadcaster(7777).apply {
			callback = { device ->
				println("Device found: ${device.getIp()} - ${device.getMacAddress()}")

				if (isNewDevice(device)) {
					(listView.adapter as IpSetupAdapter).add(DeviceListItemImpl(device))
				}
			}
		}

		val donaBroadcaster2 = DonaBroadcaster(7778).apply {
			callback = { device ->
				if (isNewDevice(device)) {
					(listView.adapter as IpSetupAdapter).add(DeviceListItemImpl(device))
				}
			}
		}

		scanners.add(donaBroadcaster)
		scanners.add(donaBroadcaster2)
	}

	private fun setupListView(view: View) {
		listView = view.findViewById(R.id.list_view)
		val adapter = IpSetupAdapter(childFragmentManager, requireContext(), knownDevices as MutableList<DeviceListItem>)

		listView.adapter = adapter

		listView.emptyView = view.findViewById(R.id.empty_view)

		listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

			// Get the row item from the ListView
			val eventRowItem = listView.getItemAtPosition(position) as DeviceListItem

			// Opens the device view only when the child back stack is empty, so a tap while a
			// device view is already shown does nothing.
			if (childFragmentManager.backStackEntryCount < 1) {
				childFragmentManager.beginTransaction()
					.replace(R.id.mainContainer, eventRowItem.createFragment())
					.addToBackStack("DeviceView")
					.commit()
			}
		}

		listView.emptyView = view.findViewById(R.id.empty_view)
	}

	private fun setupSwipeRefresh(view: View) {
		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
		swipeRefreshLayout.setOnRefreshListener {
			onRefreshSearch(this)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// This runs before the list exists, which works because no scanner runs until startSearch,
		// and that comes after setupListView.
		setupSearchCallbacks()

		setupListView(view)

		setupSwipeRefresh(view)

		requireActivity().title = getString(R.string.devices).uppercase(Locale.getDefault())

		// A search starts on view creation while autoSearch is on.
		if (autoSearch) {
			startSearch(true)
		}

		setHasOptionsMenu(true)
	}

	override fun onEvent() {

		// One-shot, non-daemon timer: after 4000 ms the task starts a toasted search on the UI
		// thread and cancels its own timer so the thread ends. If the fragment is detached by
		// then, activity is null and no search runs.
		val timer = Timer("DelayedSearch", false)
		val task = object : TimerTask() {
			override fun run() {
				activity?.runOnUiThread {
					startSearchFromRunnable(this@DeviceSearchFragment, true)
				}
				timer.cancel()
			}
		}
		timer.schedule(task, 4000)


	}

	override fun onPause() {
		super.onPause()

		// Options menu is hidden while paused; onResume turns it back on.
		setHasOptionsMenu(false)
	}

	override fun onResume() {
		super.onResume()
		setHasOptionsMenu(true)
	}

	override fun onDestroyView() {
		super.onDestroyView()

		clearRowCache()
	}
}
