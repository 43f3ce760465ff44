/*
 * Shows camera devices in a vertical RecyclerView, loading them through a view model whose
 * LiveData is observed for the life of the fragment's view. Each emitted list replaces the devices
 * field and redraws every row. The nested adapter reads that field directly, so the list must only
 * change through updateDevices, which also notifies the adapter. Tapping a row takes its position
 * from the row's view tag and puts a detail fragment for that device on the back stack.
 */
package app.selvato

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentazo.dona.ui.R
import device.config.CameraConfig
import com.zentazo.dona.ui.R.id as ViewIds

class SelvaToListFragment : Fragment()
{
	companion object
	{
		fun create() : SelvaToListFragment
		{
			return SelvaToListFragment()
		}
	}

	inner class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.ViewHolder>(), View.OnClickListener
	{
		inner class ViewHolder(v : View) : RecyclerView.ViewHolder(v)
		{
			val view : View = v
		}

		override fun getItemCount() : Int
		{
			return devices.size
		}

		override fun onBindViewHolder(holder : ViewHolder, position : Int)
		{
			holder.bind(position)
		}

		override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : ViewHolder
		{
			return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_type, parent, false))
		}

		override fun onClick(view : View?)
		{
			// The tag is the row position stored by bind, so it always matches the current devices
			// list.
			val index = view!!.tag as Int

			val intercom = SelvaToFragment.factory.create()
			intercom.setIntercom(devices[index])
			fragmentManager!!.beginTransaction().replace(R.id.container, intercom).addToBackStack(null).commit()
		}

		private fun ViewHolder.bind(index : Int)
		{
			// A device whose enabled value is null is shown as disabled.
			val enabled = devices[index].enabled ?: false
			view.findViewById<TextView>(ViewIds.deviceName).text = devices[index].name
			view.findViewById<TextView>(ViewIds.deviceState).setText(getString(if (enabled) R.string.enable else R.string.disable))
			// The icon is hidden on every row, including rows reused from earlier bindings.
			view.findViewById<ImageView>(ViewIds.deviceIcon).visibility = View.INVISIBLE
			view.tag = index
			view.isClickable = true
			// One adapter instance serves as the click listener for all rows; onClick tells them
			// apart by tag.
			view.setOnClickListener(this@DeviceAdapter)
		}
	}

	private lateinit var viewModel : DeviceViewModel

	private var layoutManager : LinearLayoutManager? = null

	private var adapter : RecyclerView.Adapter<*>? = null

	var devices : List<CameraConfig> = ArrayList()
		private set

	private fun updateDevices(value : List<CameraConfig>)
	{
		devices = value
		// This needs the adapter created in onActivityCreated; calling it before then throws.
		adapter!!.notifyDataSetChanged()
	}

	override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
	{
		return inflater.inflate(R.layout.selvato_fragment, container, false)
	}

	override fun onActivityCreated(savedInstanceState : Bundle?)
	{
		super.onActivityCreated(savedInstanceState)

		val activity = this.activity
		val actionBar = activity?.getActionBar()

		actionBar?.setTitle(getString(R.string.video_door))

		layoutManager = LinearLayoutManager(activity)
		requireView().findViewById<RecyclerView>(ViewIds.deviceList).layoutManager = layoutManager

		adapter = DeviceAdapter()
		requireView().findViewById<RecyclerView>(ViewIds.deviceList).itemAnimator = DefaultItemAnimator()
		requireView().findViewById<RecyclerView>(ViewIds.deviceList).adapter = adapter

		// The view model is scoped to this fragment, so it survives configuration changes.
		viewModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
		// Observing with viewLifecycleOwner stops updates once the view is destroyed.
		viewModel.loadDevices(requireActivity()).observe(viewLifecycleOwner) {
			devices -> updateDevices(devices!!)
		}
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
	}
}
