/*
 * Shows automations (ambiances) in a RecyclerView and keeps the list in step with the view model's
 * live data and with updates pushed over a socket. It also sends play or stop actions and enable
 * changes back. Each LiveData value replaces the fragment's list and redraws every row. The socket
 * listener finds an item by id, patches it in place and redraws only that row on the UI thread.
 * The inner adapter reads the same list through getAmbiances and stores each row's position in the
 * button and switch tags, so one click handler can find the item.
 */
package app.ambiance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Automation
import app.network.SocketService
import app.util.AppUtils
import com.zentazo.dona.ui.R.id as ViewIds
import com.zentazo.dona.ui.R
import org.json.JSONObject

class AmbiancesFragment : Fragment() {

    private lateinit var viewModel: AmbiancesViewModel
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * This is the single list read by the adapter and searched by the socket listener. Each
     * LiveData value replaces it whole, so a stored position is only valid until the next value
     * arrives.
     */
    private var ambiances: List<Automation> = arrayListOf()
    /**
     * Kept so that onDestroyView can remove the same lambda instance that was registered.
     */
    private var socketListener: ((Int, JSONObject) -> Unit)? = null

    companion object {
        fun create() = AmbiancesFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ambiances_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The socket listener added in onActivityCreated goes with the view.
        SocketService.getGeneralListeners().remove(socketListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.actionBar?.title = getString(R.string.ambiences).toUpperCase()
        layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        adapter = AmbianceAdapter()

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        viewModel = ViewModelProviders.of(this).get(AmbiancesViewModel::class.java)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, which
        // matches the listener removal in onDestroyView.
        viewModel.getAmbiancesLiveData(requireActivity()).observe(
                viewLifecycleOwner
        ) { newAmbiances ->
            ambiances = newAmbiances!!
            // A new list may differ in size and order, so every row is rebound rather than a
            // single item.
            adapter!!.notifyDataSetChanged()
        }
        // applies state pushed by the socket to the ambiance with the matching id
        val listener = { id: Int, json: JSONObject ->
            for (i in ambiances.indices) {
                if (ambiances[i].id == id) {
                    ambiances[i].applyUpdate(json.getJSONObject("object"))
                    // Action 0 marks the ambiance stopped and 1 marks it playing. A missing action
                    // gives -1, which leaves playing unchanged, so a plain update only applies the
                    // object fields.
                    when (json.optInt("action", -1)) {
                        0 -> ambiances[i].playing = false
                        1 -> ambiances[i].playing = true
                    }
                    // The redraw is posted to the UI thread because the listener may be called
                    // from another thread. Here i is the index found by the loop.
                    activity?.runOnUiThread { adapter?.notifyItemChanged(i) }
                    // Only the first item with a matching id is updated.
                    break
                }
            }
        }
        SocketService.Companion!!.addListener(listener)
        socketListener = listener
    }

    inner class AmbianceAdapter : RecyclerView.Adapter<AmbianceAdapter.AmbianceViewHolder>(), View.OnClickListener {

        override fun getItemCount(): Int {
            return getAmbiances().size
        }

        override fun onBindViewHolder(holder: AmbianceViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmbianceViewHolder {
            val view = rowview(parent)
            return AmbianceViewHolder(view)
        }

        override fun onClick(v: View) {
            // The tag is the position set in bindItem, so it indexes the current list.
            val position: Int = v.tag as Int
            val ambience = getAmbiances().get(position)
            if (v.id == R.id.imageButtonPlay) {
                // A null playing state counts as stopped, so the click sends 1 (play). Only true
                // sends 0 (stop).
                val action = if (ambience.playing == true) 0 else 1
                // Shrinks the button to 85% over 150 ms, then resetScale grows it back, which
                // gives a press effect. The action is sent at once, without waiting for the
                // animation.
                v.animate().scaleX(0.85f).scaleY(0.85f).setDuration(150).withEndAction {
                    resetScale(
                            v
                    )
                }.start()
                sendAmbienceAction(ambience, action)
            } else if (v.id == R.id.switchAmbiance) {
                // The switch has already toggled when onClick runs, so isChecked holds the new
                // value that is saved.
                ambience.enabled = (v as Switch).isChecked
                getViewModel().saveAmbiance(activity!!, ambience)
            }
        }

        fun sendAmbienceAction(ambience: Automation, action: Int) {
            val options = JSONObject()
            options.put("object", ambience.toJson())
            options.put("action", action)
            val json = JSONObject()
            json.put("verb", "action")
            json.put("subject", "ambience")
            json.put("options", options)
            val context = activity
            // With no context, such as after detach, nothing is sent.
            // The activity is kept for the reply, which may come after the user has left the screen.
            context?.let {
                // Any error in the reply logs the user out. A successful reply is not used here.
                SocketService.Companion!!.sendWithReconnect(context, json) { jsonObject, error ->
                    if (error != null) {
                        AppUtils.logout(
                                it.applicationContext, it
                        )
                    }
                }
            }
        }

        private fun rowview(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context).inflate(R.layout.rowview_ambiance, parent, false)
        }

        private fun bindItem(holder: AmbianceViewHolder, position: Int) {
            val view = holder.getItemView()
            val ambiance = getAmbiances().get(position)
            // A null enabled or playing value is shown as false.
            val enabled = ambiance.enabled ?: false
            val playing = ambiance.playing ?: false
            view.findViewById<TextView>(ViewIds.name).setText(ambiance.name)
            view.findViewById<TextView>(ViewIds.status).setText(getString(if (enabled) R.string.enable else R.string.disable))
            view.findViewById<Switch>(ViewIds.switchAmbiance).isChecked = enabled
            // A disabled ambiance hides its play button, so it can be switched on but not played.
            view.findViewById<ImageButton>(ViewIds.imageButtonPlay).visibility = if (enabled) View.VISIBLE else View.GONE
            view.findViewById<ImageButton>(ViewIds.imageButtonPlay).setImageResource(if (playing) R.drawable.ic_stop else R.drawable.ic_play)
            // Tags and listeners are set on every bind because recycled row views are reused at
            // new positions.
            view.findViewById<ImageButton>(ViewIds.imageButtonPlay).setTag(position)
            view.findViewById<Switch>(ViewIds.switchAmbiance).setTag(position)
            view.findViewById<ImageButton>(ViewIds.imageButtonPlay).setOnClickListener(this)
            view.findViewById<Switch>(ViewIds.switchAmbiance).setOnClickListener(this)
        }

        inner class AmbianceViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            fun getItemView(): View {
                return itemView
            }
        }

        private fun resetScale(v: View) {
            v.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(150)
                    .start()
        }
    }

    fun getAmbiances(): List<Automation> {
        return ambiances
    }

    private fun getViewModel(): AmbiancesViewModel {
        return viewModel
    }

}
