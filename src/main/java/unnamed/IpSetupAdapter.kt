/*
 * Fills an ArrayAdapter-backed list with DeviceListItem rows and routes taps to one of two
 * screens. getView reuses convertView when given, otherwise inflates the row layout, then sets
 * icon, title and subtitle. It then reinstalls three click listeners that capture the current
 * position. The icon leads to the device editor, and the row and its content area both lead to the
 * house detail. Both destinations replace mainContainer in the supplied FragmentManager and are
 * pushed on the back stack under their own names.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.zentazo.dona.ui.R
import app.dona.device.DeviceListItem
import app.dona.device.IpSetupFragment
import app.house.HouseDetailFragment

/**
 * Each row shows one DeviceListItem. Tapping the icon opens the device editor, and tapping the row or
 * its content opens the house detail for that item's title.
 */
class IpSetupAdapter(
    private val fragmentManager: FragmentManager,
    context: Context,
    items: MutableList<DeviceListItem>
) :
    ArrayAdapter<DeviceListItem>(context, R.layout.ip_setup_row, items) {

    private fun onIconClick(position: Int, view: View) {
        // The item is looked up again at click time from the position captured when the row was
        // bound.
        val item = getItem(position)!!
        openEditDevice(item)
    }

    private fun onRowClick(position: Int, view: View) {
        val item = getItem(position)!!
        openHouseDetail(item)
    }

    private fun onContentClick(position: Int, view: View) {
        val item = getItem(position)!!
        openHouseDetail(item)
    }

    private fun openEditDevice(item: DeviceListItem) {
        // The editor is given the device's raw data, not the item.
        val ipSetupFragment = IpSetupFragment.newInstance(item.device.rawData)
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.mainContainer, ipSetupFragment)
        // Because the transaction is on the back stack, Back pops the editor and restores the
        // list.
        transaction.addToBackStack("EditDevice")
        transaction.commit()
    }

    private fun openHouseDetail(item: DeviceListItem) {
        // The house detail gets only the item's title, so two items with the same title open the
        // same detail.
        val houseDetailFragment = HouseDetailFragment.newInstance(item.title)
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.mainContainer, houseDetailFragment)
        transaction.addToBackStack("HouseDetail")
        transaction.commit()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps its old content, so every field and listener below is set again on
        // each call to avoid showing a previous item's data.
        val view = (convertView ?: LayoutInflater.from(context).inflate(R.layout.ip_setup_row, parent, false))
        val icon = view.findViewById<ImageView>(R.id.icon)
        val row = view.findViewById<LinearLayout>(R.id.row)
        val itemContent = view.findViewById<LinearLayout>(R.id.item_content)
        val title = view.findViewById<TextView>(R.id.title)
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        val item = getItem(position)!!
        icon.setImageResource(item.iconResId)
        title.text = item.title
        subtitle.text = item.subtitle

        // setOnClickListener replaces the previous listener, so a recycled row only reacts with
        // the position from this call.
        icon.setOnClickListener(View.OnClickListener {
            onIconClick(position, it)
        })

        row.setOnClickListener(View.OnClickListener {
            onRowClick(position, it)
        })

        itemContent.setOnClickListener(View.OnClickListener {
            onContentClick(position, it)
        })

        return view
    }
}
