/*
 * Shows one intercom. A WebView plays its camera feed, a list shows alarm log entries that have
 * photos, and a button opens its door lock. setIntercom must run before onActivityCreated, which
 * reads the intercom directly. onActivityCreated asks AlarmLogViewModel for the logs from the
 * default start date until now. The resulting LiveData feeds onLogsLoaded, which filters the
 * entries and refreshes LogAdapter. The open button reads the deviceOut record for the intercom's
 * door lock, and DeviceOutputCallback sends a pulse with that device. findCachedView keeps
 * looked-up views by id until onDestroyView clears them.
 */
package app.selvato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.devices.OutputDevice;
import app.model.AlarmEvent;
import app.model.ConnectionNotifier;
import app.model.Home;
import app.network.SocketService;
import com.zentazo.dona.ui.R;
import app.util.AppUtils;

import kotlin.Unit;

import com.bumptech.glide.Glide;
import com.zentazo.dona.ui.ui.surveillance.CamWebViewActivity;

import device.config.CameraConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Lambda;

public final class SelvaToFragment extends androidx.fragment.app.Fragment {
    /**
     * Shared factory; the marker constructor accepts null and only delegates to the private one.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Set in onActivityCreated before the logs are observed, because onLogsLoaded calls it without
     * a null check.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Required before onActivityCreated and before the add menu item, which call its getters
     * without a null check.
     */
    private CameraConfig intercom;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced, not mutated, by onLogsLoaded; LogAdapter reads it through getLogs on every call.
     */
    private List logs = new ArrayList();
    private Home session;
    /**
     * Maps view ids to views already found under the root view; emptied when the view is
     * destroyed.
     */
    public Map views;
    private AlarmLogViewModel viewModel;

    public SelvaToFragment() {
        this.views = new LinkedHashMap<>();
    }

    // Keeps only the log entries that have a photo and refreshes the list.
    private static final void onLogsLoaded(final SelvaToFragment fragment, final List list) {
        // For example, three loaded events of which one has no picture leave two rows, and
        // notifyDataSetChanged rebinds them all.
        final ArrayList filtered = new ArrayList<>();
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            if (((AlarmEvent) next).getPicture() != null) {
                filtered.add(next);
            }
        }
        fragment.logs = filtered;
        final RecyclerView.Adapter adapter = fragment.adapter;
        adapter.notifyDataSetChanged();
    }

    private static final void onOpenClicked(final SelvaToFragment fragment, final View view) {
        // The clicked view is not used; the open action depends only on the current intercom.
        final CameraConfig intercom = fragment.intercom;
        fragment.fetchDeviceOutput(intercom);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The add item opens the feed in a full-screen web view activity. The URL is built as in
        // onResume, but without falling back to the home's local IP.
        if (item.getItemId() == com.zentazo.dona.ui.R.id.item_add) {
            final Context context = this.getContext();
            final SharedPreferences sharedPreferences;
            if (context != null) {
                sharedPreferences = context.getSharedPreferences("login_prefs", 0);
            } else {
                sharedPreferences = null;
            }
            final String ip = sharedPreferences != null ? sharedPreferences.getString("successfulIp", null) : null;
            final String url = new StringBuilder().append("http://").append(ip).append(':')
                    .append(this.intercom != null ? this.intercom.getFeedPort() : null)
                    .append(this.intercom != null ? this.intercom.getVideoFeedUri() : null)
                    .toString();
            final Intent intent = new Intent(this.requireContext(), CamWebViewActivity.class);
            final CamWebViewActivity.Companion companion = CamWebViewActivity.Companion;
            intent.putExtra(companion.getUrlKey(), url);
            // These fixed credentials are passed to the viewer for the feed's HTTP authentication,
            // matching the handler in onResume.
            intent.putExtra(companion.getUsernameKey(), "admin");
            intent.putExtra(companion.getPasswordKey(), "admin");
            final String nameKey = companion.getTitleKey();
            final CameraConfig intercom = this.intercom;
            // The intercom is dereferenced here, unlike in the URL above, so it must already be
            // set.
            intent.putExtra(nameKey, intercom.getName());
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The feed URL is rebuilt on each resume, so a stored IP saved in the meantime is picked
        // up.
        super.onResume();
        final androidx.fragment.app.FragmentActivity activity = this.requireActivity();
        final Home home = new ConnectionNotifier(activity).getHome();
        final Context context = this.getContext();
        final SharedPreferences sharedPreferences;
        if (context != null) {
            sharedPreferences = context.getSharedPreferences("login_prefs", 0);
        } else {
            sharedPreferences = null;
        }
        final String ip;
        if (sharedPreferences != null) {
            ip = sharedPreferences.getString("successfulIp", null);
        } else {
            ip = null;
        }
        final String url;
        // The IP from the last successful login is preferred; otherwise the Home read from
        // ConnectionNotifier supplies its local IP.
        if (ip != null) {
            url = new StringBuilder().append("http://").append(ip).append(':')
                    .append(this.intercom != null ? this.intercom.getFeedPort() : null)
                    .append(this.intercom != null ? this.intercom.getVideoFeedUri() : null)
                    .toString();
        } else {
            url = new StringBuilder().append("http://").append(home.getLocalIp()).append(':')
                    .append(this.intercom != null ? this.intercom.getFeedPort() : null)
                    .append(this.intercom != null ? this.intercom.getVideoFeedUri() : null)
                    .toString();
        }
        final int webViewId = R.id.webView;
        // The intercom's account answers the feed's HTTP authentication, as in CamWebViewActivity.
        ((WebView) this.findCachedView(webViewId)).setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
                handler.proceed("admin", "admin");
            }
        });
        ((WebView) this.findCachedView(webViewId)).loadUrl(url);
        ((WebView) this.findCachedView(webViewId)).getSettings().setLoadWithOverviewMode(true);
        ((WebView) this.findCachedView(webViewId)).getSettings().setUseWideViewPort(true);
        ((WebView) this.findCachedView(webViewId)).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                super.onProgressChanged(view, progress);
                final int progressBarId = R.id.progressBar;
                if ((ProgressBar) SelvaToFragment.this.findCachedView(progressBarId) == null) {
                    return;
                }
                ((ProgressBar) SelvaToFragment.this.findCachedView(progressBarId)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from onDestroyView so that views from a destroyed layout are never returned for a new
     * one.
     */
    public void clearViews() {
        this.views.clear();
    }

    /**
     * Returns the cached view if there is one. Otherwise it searches the fragment's root view and
     * caches the result only when it is found. The result is null before onCreateView or after the
     * view is destroyed, and nothing is cached then.
     */
    public View findCachedView(int id) {
        final Map views = this.views;
        final View view = ((Map<Integer, View>) views).get(id);
        if (view != null) {
            return view;
        }
        final View root = this.getView();
        if (root == null) {
            return null;
        }
        final View viewById = root.findViewById(id);
        if (viewById != null) {
            views.put(id, viewById);
            return viewById;
        }
        return null;
    }

    /**
     * Reads the deviceOut record whose id equals the intercom's door lock. The reply is handed to
     * DeviceOutputCallback, which pulses that device.
     */
    public final void fetchDeviceOutput(final CameraConfig cameraConfig) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("field", "id");
            jsonObject.put("operation", "equal");
            jsonObject.put("value", cameraConfig.getDoorLock());
            final List list = new ArrayList<>();
            list.add(jsonObject);
            final JSONArray jsonArray = new JSONArray(list);
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("verb", "read");
            jsonObject2.put("subject", "deviceOut");
            jsonObject2.put("filters", jsonArray);
            final Context context = this.getContext();
            // The request is built first, but it is not sent when the fragment has no context, for
            // example after it is detached.
            if (context == null) {
                return;
            }
            // Sends a pulse to the output device returned for the intercom.
            final class DeviceOutputCallback extends Lambda implements Function2 {
                DeviceOutputCallback() {
                    super(2);
                }

                public final void onResult(final JSONObject jsonObject, final Exception ex) {
                    try {
                        // On an error the reply is ignored, so the door is simply not opened.
                        if (ex == null) {
                            // Here the payload is a string holding a single JSON object, unlike
                            // the array in the log reply.
                            final JSONObject payload = new JSONObject(jsonObject.getString("payload"));
                            final OutputDevice outputDevice = new OutputDevice(payload);
                            // Action code 0 is sent, and the pulse request itself is made through
                            // this fragment, which must still have a context.
                            SelvaToFragment.this.sendPulseAction(outputDevice, 0);
                        }
                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                }

                @Override
                public Object invoke(final Object obj, final Object obj2) {
                    onResult((JSONObject) obj, (Exception) obj2);
                    return Unit.INSTANCE;
                }
            }
            SocketService.Companion.sendWithReconnect(context, jsonObject2, new DeviceOutputCallback());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final List getLogs() {
        return this.logs;
    }

    /**
     * Wraps the device's JSON and the action code as the options of a pulse action. PulseCallback
     * ignores the reply, and nothing is sent without a context.
     */
    public final void sendPulseAction(final OutputDevice outputDevice, final int action) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("object", outputDevice.toJson());
        jsonObject.put("action", action);
        final JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("verb", "action");
        jsonObject2.put("subject", "pulse");
        jsonObject2.put("options", jsonObject);
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        SocketService.Companion.sendWithReconnect(context, jsonObject2, PulseCallback.instance);
    }

    /**
     * Must be called before the fragment's activity is created; see onActivityCreated.
     */
    public final void setIntercom(final CameraConfig intercom) {
        this.intercom = intercom;
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        final Activity activity = this.requireActivity();
        final CameraConfig intercom = this.intercom;
        // The title is the intercom's name in upper case, using the default locale.
        final String name = intercom.getName();
        final String upperCase = name.toUpperCase();
        activity.setTitle(upperCase);
        this.session = new ConnectionNotifier(this.requireContext()).getHome();
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        ((RecyclerView) this.findCachedView(R.id.recyclerView)).setLayoutManager(this.layoutManager);
        this.adapter = new LogAdapter();
        ((RecyclerView) this.findCachedView(R.id.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) this.findCachedView(R.id.recyclerView)).setAdapter(this.adapter);
        // Scoped to this fragment, so the view model and its loaded logs survive a recreated view;
        // only the first observeAlarmLogs call sends a request.
        this.viewModel = (AlarmLogViewModel) ViewModelProviders.of(this).get(AlarmLogViewModel.class);
        // The window runs from the default start date to now, in milliseconds; the view model
        // converts it to seconds.
        final Date defaultStartDate = AppUtils.getDefaultStartDate();
        final long startTime = defaultStartDate.getTime();
        final long endTime = new Date().getTime();
        final AlarmLogViewModel viewModel = this.viewModel;
        final CameraConfig intercom2 = this.intercom;
        // The Integer is unboxed to int for the call, so a null id throws.
        final Integer id = intercom2.getId();
        // Observing with the view's lifecycle stops updates once the view is destroyed and avoids
        // duplicate observers when the view is recreated.
        viewModel.observeAlarmLogs(activity, id, startTime, endTime).observe(this.getViewLifecycleOwner(), list -> onLogsLoaded(this, (List) list));
        final SelvaToFragment fragment = this;
        ((Button) this.findCachedView(R.id.openButton)).setOnClickListener(view -> onOpenClicked(fragment, view));
        // Without this, onCreateOptionsMenu is not called and the add item never appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(com.zentazo.dona.ui.R.menu.menu_selvato, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Not attached here; the fragment manager adds the returned view to the container.
        return layoutInflater.inflate(com.zentazo.dona.ui.R.layout.selvato_detail_fragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache still holds views from this layout, so it must be emptied before a new view is
        // created.
        this.clearViews();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Builds new instances of the fragment; the intercom still has to be set with setIntercom
     * afterwards.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(final kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final SelvaToFragment create() {
            return new SelvaToFragment();
        }
    }

    /**
     * Binds alarm entries to rows. Because every call reads the fragment's current list, replacing
     * that list and notifying is enough to refresh.
     */
    public final class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
        @Override
        public int getItemCount() {
            return SelvaToFragment.this.getLogs().size();
        }

        @Override
        public void onBindViewHolder(final LogViewHolder holder, final int position) {
            final View view = holder.getRow();
            final SelvaToFragment fragment = SelvaToFragment.this;
            final TextView dateView = (TextView) view.findViewById(R.id.dateText);
            final Long date = ((AlarmEvent) fragment.getLogs().get(position)).getDate();
            // The event date is in seconds, and Date needs milliseconds: 90 seconds becomes 90000
            // ms. A null date throws when unboxed.
            final long seconds = date;
            final long factor = 1000;
            dateView.setText(AppUtils.formatDateLong(new Date(seconds * factor)));
            final TextView timeView = (TextView) view.findViewById(R.id.timeText);
            final Long time = ((AlarmEvent) fragment.getLogs().get(position)).getDate();
            final long millis = time * factor;
            // The same timestamp fills a second field, formatted as a time of day.
            timeView.setText(AppUtils.formatTime(new Date(millis)));
            final int photoId = R.id.photoImage;
            ((ImageView) view.findViewById(photoId)).setImageResource(com.zentazo.dona.ui.R.mipmap.no_image);
            if (((AlarmEvent) fragment.getLogs().get(position)).getPicture() != null) {
                final String ip = view.getContext().getSharedPreferences("login_prefs", 0).getString("successfulIp", null);
                final String photo = ((AlarmEvent) fragment.getLogs().get(position)).getPicture();
                // The photo URL uses the stored login IP; for a picture named a.jpg it ends in
                // /photo/a.jpg.
                final String url = "http://" + ip + "/photo/" + (photo == null ? "" : photo);
                Log.d("url_photo", url);
                // Glide loads the image asynchronously and replaces the placeholder when it
                // arrives.
                Glide.with(view.getContext()).load(url).into((ImageView) view.findViewById(photoId));
            }
        }

        @Override
        public LogViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.zentazo.dona.ui.R.layout.rowview_selvato_log, parent, false);
            return new LogViewHolder(view);
        }

        /**
         * Keeps only the row view; onBindViewHolder looks up the row's child views on each bind.
         */
        public final class LogViewHolder extends RecyclerView.ViewHolder {
            private final View row;

            public LogViewHolder(final View row) {
                super(row);
                this.row = row;
            }

            public final View getRow() {
                return this.row;
            }
        }
    }
}
