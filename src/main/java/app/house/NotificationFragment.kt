/*
 * Lists push notifications from NotificationViewModel and lets the user switch each one between
 * seen and delivered, or clear them all. onActivityCreated connects the RecyclerView to
 * NotificationsAdapter and then observes the LiveData from loadNotifications. Each emission
 * replaces the shared notifications list, rebinds all rows and shows or hides the empty-state
 * panel. A row tap picks the new status and hands it to updateStatus. updateStatus changes the
 * message object in place on a background thread, sends an update request through SocketService,
 * and on success rebinds the list on the UI thread.
 */
package app.house

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentazo.dona.ui.R.id as ViewIds
import app.model.DeliveryStatus
import app.model.PushMessage
import app.network.SocketService
import app.util.AppUtils
import com.zentazo.dona.ui.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.util.Date

class NotificationFragment : Fragment() {
    companion object {
        fun create() : NotificationFragment {
            return NotificationFragment()
        }
    }

    /**
     * Shared with NotificationsAdapter. It is replaced whole on each emission, and its elements
     * are changed in place by updateStatus.
     */
    private var notifications: List<PushMessage> = ArrayList()
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Assigned in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: NotificationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notification_fragment, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_notification, menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireActivity().apply {
            setTitle(getString(R.string.notifications).toUpperCase())
            layoutManager = LinearLayoutManager(this).apply {
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = this
            }

            adapter = NotificationsAdapter().apply {
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = this
            }

            setHasOptionsMenu(true)

            // The provider is scoped to this fragment, so the same NotificationViewModel instance
            // is returned for as long as the fragment's ViewModelStore lives.
            viewModel = ViewModelProvider(this@NotificationFragment).get(NotificationViewModel::class.java)
            viewModel.loadNotifications(this@NotificationFragment.requireActivity()).observe(viewLifecycleOwner, { nlist ->
                notifications = nlist!!
                adapter!!.notifyDataSetChanged()

                // Zero notifications shows emptyLayout with the no-notifications text; any other
                // count hides it.
                if (notifications.size > 0) {
                    requireView().findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.emptyText).text = getString(R.string.no_notifications_at_the_moment)
                }
            })

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_clear -> {
                // Does nothing when the fragment has no activity. The item still counts as
                // handled, because true is returned either way.
                activity?.let { viewModel.clearNotifications(it)}
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class NotificationsAdapter: RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>(), View.OnClickListener {
        override fun getItemCount(): Int {
            return notifications.size
        }

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            return NotificationViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.rowview_notification_log, parent, false)
            ).apply {
                // The listener is attached once per created holder rather than on every bind. The
                // position comes from the tag that bindHolder rewrites.
                v.isClickable = true
                v.setOnClickListener(this@NotificationsAdapter)
            }
        }

        /**
         * WAITING or DELIVERED becomes SEEN, so two taps on a delivered row go DELIVERED → SEEN →
         * DELIVERED.
         */
        override fun onClick(v: View) {
            val adapterPosition = v.tag as Int
            val notification = notifications[adapterPosition]

            // Marks the notification as seen, or back as delivered if it was already seen, expired or failed
            updateStatus(
                    notification,
                    if (notification.status == DeliveryStatus.SEEN || notification.status == DeliveryStatus.EXPIRED || notification.status == DeliveryStatus.FAILED) DeliveryStatus.DELIVERED else DeliveryStatus.SEEN
            )
        }

        fun bindHolder(holder: NotificationViewHolder, i: Int) {
            val rowView = holder.v

            rowView.tag = i

            val notification = notifications[i]
            // The body is looked up as a string resource whose name is bodyLocKey with dots turned
            // into underscores, so "a.b" becomes "a_b". getIdentifier returns 0 when no such
            // resource exists, and the text is then empty.
            val id = rowView.resources.getIdentifier(notification.bodyLocKey!!.replace(".", "_"), "string", activity!!.packageName)
            val text = if (id != 0) getString(id) else ""

            // emissionDate is passed to Date as milliseconds since the epoch.
            val date = Date(notification.emissionDate!!)
            rowView.findViewById<TextView>(ViewIds.dateText).text = AppUtils.formatDateLong(date)
            rowView.findViewById<TextView>(ViewIds.timeText).text = AppUtils.formatTime(date)
            // When no resource was found, the subtitle ends with " - " followed by nothing.
            rowView.findViewById<TextView>(ViewIds.subtitleText).text = "${notification.title} - ${text}"

            // The unread marker shows only for DELIVERED and WAITING. SEEN, FAILED and EXPIRED
            // hide it.
            when(notification.status) {
                DeliveryStatus.SEEN, DeliveryStatus.FAILED, DeliveryStatus.EXPIRED -> {
                    rowView.findViewById<ImageView>(ViewIds.unreadImage).visibility = View.GONE
                }
                DeliveryStatus.DELIVERED, DeliveryStatus.WAITING -> {
                    rowView.findViewById<ImageView>(ViewIds.unreadImage).visibility = View.VISIBLE
                }
            }

        }

        inner class NotificationViewHolder(val v: View) : RecyclerView.ViewHolder(v)

    }

    /**
     * Runs off the main thread through Anko's doAsync. The request has the form
     * {"verb":"update","subject":"notification","options":{"object":<notification JSON>}}. A reply
     * with an error logs the user out through AppUtils.logout. Any other reply rebinds the list on
     * the UI thread.
     */
    fun updateStatus(notification: PushMessage, status: DeliveryStatus) {
        doAsync {
            val options = JSONObject().apply {
                // The status is set on the shared list element before it is serialized. This means
                // the JSON carries the new status, and the next rebind shows it.
                notification.status = status
                put("object", notification.toJson())
            }

            val msg = JSONObject().apply {
                put("verb", "update")
                put("subject", "notification")
                put("options", options)
            }

            // If the fragment is detached, nothing is sent.
            // The activity is kept for the reply, which may come after the user has left the screen.
            activity?.let { ctx ->
                SocketService.Companion!!.sendWithReconnect(ctx, msg) { jsonObject, error ->
                    if (error != null) {
                        AppUtils.logout(ctx.applicationContext, ctx)
                    } else {
                        uiThread {
                            // Rebinds every row so the unread marker reflects the status set
                            // above.
                            adapter!!.notifyDataSetChanged()
                        }
                    }

                }
            }

        }
    }

}
