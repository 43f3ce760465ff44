/*
 * Shows camera credential entries from VideoCameraViewModel in a RecyclerView, and opens
 * CamWebViewActivity for the tapped entry with its url, username, password and name as extras. The
 * view model is observed in onActivityCreated; each update replaces items and redraws the whole
 * list. Lookups by view id go through a small cache, which onDestroyView clears because its views
 * belong to the destroyed hierarchy.
 */
package com.zentazo.dona.ui.ui.surveillance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentazo.dona.ui.R
import device.config.CredentialsConfig
import java.util.ArrayList

class SurveillanceFragment : Fragment() {
    companion object {
        fun newInstance() = SurveillanceFragment()
    }

    private lateinit var viewModel: VideoCameraViewModel
    private lateinit var layoutManager: LinearLayoutManager
    private var adapter: RecyclerView.Adapter<*>? = null
    /**
     * Keyed by resource id; it holds only views of the current fragment view.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Replaced as a whole by the observer; the adapter reads this property directly, so it always
     * shows the latest list.
     */
    var items: List<CredentialsConfig> = ArrayList()
        private set

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns null before the view exists or when the id is absent; such misses are not stored, so
     * a later call tries again.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]

        if(view == null) {
            val parent = getView()

            if(parent != null) {
                view = parent.findViewById(id)
                if(view != null) { viewCache[id] = view }
            }
        }

        return view
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.surveillance_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireActivity().title = getString(R.string.surveillance).toUpperCase()

        layoutManager = LinearLayoutManager(activity)

        val recyclerView = getCachedView(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = layoutManager
        adapter = SurveillanceAdapter()
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        viewModel = ViewModelProviders.of(this).get(VideoCameraViewModel::class.java)

        // The observer is tied to the view lifecycle, so it stops once the view is destroyed; a
        // full notifyDataSetChanged fits because the whole list is swapped.
        viewModel.observeVideoCameras(requireActivity()).observe(this.viewLifecycleOwner) {
            items = it!!
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views would otherwise keep the old view hierarchy alive and be handed out after
        // the view is recreated.
        clearViewCache()
    }

    inner class SurveillanceAdapter : RecyclerView.Adapter<SurveillanceAdapter.ItemViewHolder>(), View.OnClickListener {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItem(holder, position)
        }

        fun bindItem(holder: ItemViewHolder, position: Int) {
            val itemView = holder.v
            // A null enabled flag is shown as disabled.
            val isEnabled = items[position].enabled ?: false

            itemView.findViewById<TextView>(R.id.device_name).text = items[position].name

            itemView.findViewById<TextView>(R.id.device_status).text =
                getString(if(isEnabled) R.string.enable else R.string.disable)

            itemView.findViewById<ImageView>(R.id.device_icon).visibility = View.INVISIBLE

            // The row's position is kept in its tag for onClick; every full rebind refreshes it,
            // so it matches the current items.
            itemView.tag = position
            itemView.isClickable = true
            itemView.setOnClickListener(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rowview_device_type, parent, false)

            return ItemViewHolder(view)
        }

        inner class ItemViewHolder(val v: View) : RecyclerView.ViewHolder(v)

        /**
         * One listener serves every row; it finds its entry through the position stored in the
         * clicked view's tag.
         */
        override fun onClick(view: View?) {
            val position = view!!.tag as Int
            val context: Context = this@SurveillanceFragment.context!!
            val intent = Intent(context, CamWebViewActivity::class.java)

            intent.putExtra(CamWebViewActivity.urlKey, items[position].url)
            intent.putExtra(CamWebViewActivity.usernameKey, items[position].username)
            intent.putExtra(CamWebViewActivity.passwordKey, items[position].password)
            intent.putExtra(CamWebViewActivity.titleKey, items[position].name)

            startActivity(intent)
        }
    }

}
