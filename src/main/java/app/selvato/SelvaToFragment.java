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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.u0_2;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.devices.OutputDevice;
import app.model.AlarmEvent;
import app.model.ConnectionNotifier;
import app.model.Home;
import app.network.SocketService;
import app.ui.ViewIds;
import app.util.AppUtils;

import c5.t_2;

import com.bumptech.glide.Glide;
import com.zentazo.dona.ui.ui.surveillance.CamWebViewActivity;

import device.config.CameraConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import o5.p_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p5.l_2;

public final class SelvaToFragment extends androidx.fragment.app.f_2 {
    public static final Factory factory = new Factory(null);
    private RecyclerView.Adapter adapter;
    private CameraConfig intercom;
    private LinearLayoutManager layoutManager;
    private List logs = new ArrayList();
    private Home session;
    public Map views;
    private AlarmLogViewModel viewModel;

    public SelvaToFragment() {
        this.views = new LinkedHashMap<>();
    }

    // Keeps only the log entries that have a photo and refreshes the list.
    private static final void onLogsLoaded(final SelvaToFragment fragment, final List list) {
        final ArrayList filtered = new ArrayList<>();
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            if (((AlarmEvent) next).getPhoto() != null) {
                filtered.add(next);
            }
        }
        fragment.logs = filtered;
        final RecyclerView.Adapter adapter = fragment.adapter;
        adapter.notifyDataSetChanged();
    }

    private static final void onOpenClicked(final SelvaToFragment fragment, final View view) {
        final CameraConfig intercom = fragment.intercom;
        fragment.fetchDeviceOutput(intercom);
    }

    @Override
    public boolean F0(final MenuItem item) {
        if (item.getItemId() == com.zentazo.dona.ui.R.id.item_add) {
            final Context context = this.r();
            final SharedPreferences sharedPreferences;
            if (context != null) {
                sharedPreferences = context.getSharedPreferences("login_prefs", 0);
            } else {
                sharedPreferences = null;
            }
            final String ip = sharedPreferences != null ? sharedPreferences.getString("successfulIp", null) : null;
            final String url = new StringBuilder().append("http://admin:admin@").append(ip).append(':')
                    .append(this.intercom != null ? this.intercom.getPort() : null)
                    .append(this.intercom != null ? this.intercom.getPath() : null)
                    .toString();
            final Intent intent = new Intent(this.s1(), CamWebViewActivity.class);
            final CamWebViewActivity.Companion companion = CamWebViewActivity.Companion;
            intent.putExtra(companion.getUrlKey(), url);
            intent.putExtra(companion.getUserKey(), "admin");
            intent.putExtra(companion.getPasswordKey(), "admin");
            final String nameKey = companion.getNameKey();
            final CameraConfig intercom = this.intercom;
            intent.putExtra(nameKey, intercom.getName());
            this.G1(intent);
            return true;
        }
        return super.F0(item);
    }

    @Override
    public void H0() {
        super.H0();
    }

    @Override
    public void M0() {
        super.M0();
        final androidx.fragment.app.g_2 activity = this.r1();
        final Home home = new ConnectionNotifier(activity).getHome();
        final Context context = this.r();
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
        if (ip != null) {
            url = new StringBuilder().append("http://admin:admin@").append(ip).append(':')
                    .append(this.intercom != null ? this.intercom.getPort() : null)
                    .append(this.intercom != null ? this.intercom.getPath() : null)
                    .toString();
        } else {
            url = new StringBuilder().append("http://admin:admin@").append(home.getIp()).append(':')
                    .append(this.intercom != null ? this.intercom.getPort() : null)
                    .append(this.intercom != null ? this.intercom.getPath() : null)
                    .toString();
        }
        final int webViewId = ViewIds.webView;
        ((WebView) this.findCachedView(webViewId)).loadUrl(url);
        ((WebView) this.findCachedView(webViewId)).getSettings().setLoadWithOverviewMode(true);
        ((WebView) this.findCachedView(webViewId)).getSettings().setUseWideViewPort(true);
        ((WebView) this.findCachedView(webViewId)).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                super.onProgressChanged(view, progress);
                final int progressBarId = ViewIds.progressBar;
                if ((ProgressBar) SelvaToFragment.this.findCachedView(progressBarId) == null) {
                    return;
                }
                ((ProgressBar) SelvaToFragment.this.findCachedView(progressBarId)).setVisibility(View.GONE);
            }
        });
    }

    public void clearViews() {
        this.views.clear();
    }

    public View findCachedView(int n) {
        final Map views = this.views;
        final View view = ((Map<Integer, View>) views).get(n);
        if (view != null) {
            return view;
        }
        final View x = this.X();
        if (x == null) {
            return null;
        }
        final View viewById = x.findViewById(n);
        if (viewById != null) {
            views.put(n, viewById);
            return viewById;
        }
        return null;
    }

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
            final Context r = this.r();
            if (r == null) {
                return;
            }
            // Sends a pulse to the output device returned for the intercom.
            final class DeviceOutputCallback extends l_2 implements p_2 {
                DeviceOutputCallback() {
                    super(2);
                }

                public final void onResult(final JSONObject jsonObject, final Exception ex) {
                    try {
                        if (ex == null) {
                            final JSONObject payload = new JSONObject(jsonObject.getString("payload"));
                            final OutputDevice outputDevice = new OutputDevice(payload);
                            SelvaToFragment.this.sendPulseAction(outputDevice, 0);
                        }
                    } catch (Throwable th) {
                        throw sneakyThrow(th);
                    }
                }

                @Override
                public Object k(final Object obj, final Object obj2) {
                    onResult((JSONObject) obj, (Exception) obj2);
                    return t_2.a;
                }
            }
            SocketService.INSTANCE.send(r, jsonObject2, new DeviceOutputCallback());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final List getLogs() {
        return this.logs;
    }

    public final void sendPulseAction(final OutputDevice outputDevice, final int n) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("object", outputDevice.toJson());
        jsonObject.put("action", n);
        final JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("verb", "action");
        jsonObject2.put("subject", "pulse");
        jsonObject2.put("options", jsonObject);
        final Context r = this.r();
        if (r == null) {
            return;
        }
        SocketService.INSTANCE.send(r, jsonObject2, PulseCallback.instance);
    }

    public final void setIntercom(final CameraConfig intercom) {
        this.intercom = intercom;
    }

    @Override
    public void l0(final Bundle bundle) {
        super.l0(bundle);
        final Activity r1 = this.r1();
        final CameraConfig intercom = this.intercom;
        final String name = intercom.getName();
        final String upperCase = name.toUpperCase();
        r1.setTitle(upperCase);
        this.session = new ConnectionNotifier(this.s1()).getHome();
        this.layoutManager = new LinearLayoutManager(this.l());
        ((RecyclerView) this.findCachedView(ViewIds.recyclerView)).setLayoutManager(this.layoutManager);
        this.adapter = new LogAdapter();
        ((RecyclerView) this.findCachedView(ViewIds.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) this.findCachedView(ViewIds.recyclerView)).setAdapter(this.adapter);
        this.viewModel = (AlarmLogViewModel) u0_2.a(this).a(AlarmLogViewModel.class);
        final Date defaultStartDate = AppUtils.getDefaultStartDate();
        final long time = defaultStartDate.getTime();
        final long time2 = new Date().getTime();
        final AlarmLogViewModel viewModel = this.viewModel;
        final androidx.fragment.app.g_2 r2 = this.r1();
        final CameraConfig intercom2 = this.intercom;
        final Integer id = intercom2.getId();
        viewModel.observeAlarmLogs(r2, id, time, time2).observe(this.Y(), list -> onLogsLoaded(this, (List) list));
        final SelvaToFragment fragment = this;
        ((Button) this.findCachedView(ViewIds.openButton)).setOnClickListener(view -> onOpenClicked(fragment, view));
        this.B1(true);
    }

    @Override
    public void u0(final Menu menu, final MenuInflater menuInflater) {
        super.u0(menu, menuInflater);
        menuInflater.inflate(com.zentazo.dona.ui.R.menu.menu_selvato, menu);
    }

    @Override
    public View v0(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(com.zentazo.dona.ui.R.layout.selvato_detail_fragment, viewGroup, false);
    }

    @Override
    public void y0() {
        super.y0();
        this.clearViews();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable th) throws T {
        throw (T) th;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(final p5.g_2 marker) {
            this();
        }

        public final SelvaToFragment create() {
            return new SelvaToFragment();
        }
    }

    public final class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
        @Override
        public int getItemCount() {
            return SelvaToFragment.this.getLogs().size();
        }

        @Override
        public void onBindViewHolder(final LogViewHolder holder, final int position) {
            final View view = holder.getRow();
            final SelvaToFragment fragment = SelvaToFragment.this;
            final TextView dateView = (TextView) view.findViewById(ViewIds.dateText);
            final Long date = ((AlarmEvent) fragment.getLogs().get(position)).getDate();
            final long seconds = date;
            final long factor = 1000;
            dateView.setText(AppUtils.formatDate(new Date(seconds * factor)));
            final TextView timeView = (TextView) view.findViewById(ViewIds.timeText);
            final Long time = ((AlarmEvent) fragment.getLogs().get(position)).getDate();
            final long millis = time * factor;
            timeView.setText(AppUtils.formatTime(new Date(millis)));
            final int photoId = ViewIds.photoImage;
            ((ImageView) view.findViewById(photoId)).setImageResource(com.zentazo.dona.ui.R.mipmap.no_image);
            if (((AlarmEvent) fragment.getLogs().get(position)).getPhoto() != null) {
                final String ip = view.getContext().getSharedPreferences("login_prefs", 0).getString("successfulIp", null);
                final String photo = ((AlarmEvent) fragment.getLogs().get(position)).getPhoto();
                final String url = "http://" + ip + "/photo/" + (photo == null ? "" : photo);
                Log.d("url_photo", url);
                Glide.with(view.getContext()).load(url).into((ImageView) view.findViewById(photoId));
            }
        }

        @Override
        public LogViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.zentazo.dona.ui.R.layout.rowview_selvato_log, parent, false);
            return new LogViewHolder(view);
        }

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
