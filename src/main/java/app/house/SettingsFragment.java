/*
 * Shows the settings screen and wires each row of its layout to a handler once the activity
 * exists. For five external-app slots, a picker dialog lists the installed launcher activities,
 * and the chosen package name is stored in the default SharedPreferences under a fixed key;
 * updateAppLabels then shows it again. The delete-session row builds a JSON request and sends it
 * on a background thread through SocketService, and SessionDeleteCallback routes the reply to the
 * logout handlers on the UI thread. Every view lookup goes through findCachedView, whose cache
 * onDestroyView must clear so that views from a destroyed layout are never returned.
 */
package app.house;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zentazo.dona.ui.R;
import com.zentazo.dona.ui.ui.ipsetup.IpSetupActivity;

import app.model.Home;
import app.model.ConnectionNotifier;
import app.network.SocketService;


import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import org.json.JSONObject;

public final class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.settings_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// requireActivity throws IllegalStateException instead of returning null if the fragment
		// is not attached at this point.
		Activity activity = this.requireActivity();
		String settings = this.getString(R.string.settings);
		// toUpperCase() with no argument uses the device's default locale, so the title's casing
		// follows that locale.
		String title = settings.toUpperCase();
		activity.setTitle((CharSequence)title);

		// These lookups need getView() to be set, which holds here because onActivityCreated runs
		// after onCreateView has returned the inflated layout; a missing id would return null and
		// fail on the call.
		this.findCachedView(R.id.housesLayout).setClickable(true);
		this.findCachedView(R.id.housesLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				onShowSubFragmentClicked(SettingsFragment.this, it);
			}
		}));
		this.findCachedView(R.id.ipSetupLayout).setClickable(true);
		this.findCachedView(R.id.ipSetupLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				onIpSetupClicked(SettingsFragment.this, it);
			}
		}));
		this.findCachedView(R.id.openUrlLayout).setClickable(true);
		this.findCachedView(R.id.openUrlLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				onOpenUrlClicked(SettingsFragment.this, it);
			}
		}));
		this.findCachedView(R.id.deleteSessionLayout).setClickable(true);
		this.findCachedView(R.id.deleteSessionLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
			SettingsFragment.onDeleteSessionClicked(SettingsFragment.this, it);
			}
		}));
		
		this.findCachedView(R.id.selvatoAppLayout).setClickable(true);
		this.findCachedView(R.id.selvatoAppLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				SettingsFragment.onSelvatoAppClicked(SettingsFragment.this, it);
			}
		}));
		this.findCachedView(R.id.surveillanceAppLayout).setClickable(true);
		this.findCachedView(R.id.surveillanceAppLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				onSurveillanceAppClicked(SettingsFragment.this, it);
			}
		}));
		this.findCachedView(R.id.alarmAppLayout).setClickable(true);
		this.findCachedView(R.id.alarmAppLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				onAlarmAppClicked(SettingsFragment.this, it);
			}
		}));
		// These two rows skip the explicit setClickable(true); setOnClickListener itself marks a
		// view clickable, so they still respond to taps.
		this.findCachedView(R.id.soundAppLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				onSoundAppClicked(SettingsFragment.this, it);
			}
		}));
		this.findCachedView(R.id.climatizationAppLayout).setOnClickListener((OnClickListener)(new OnClickListener() {
			public final void onClick(View it) {
				onClimatizationAppClicked(SettingsFragment.this, it);
			}
		}));

		// Update labels for each app
		updateAppLabels();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Replacing this fragment with HousesFragment destroys its view but keeps the instance on
		// the back stack. Clearing the cache here makes the next onActivityCreated look up views
		// in the new layout rather than reuse the old ones.
		clearViewCache();
	}
	

	
	/**
	 * Reads the five stored package names, each defaulting to "" when its key is absent. A
	 * non-empty value is shown as is; for example, after a pick the alarm row shows the raw
	 * package name, not the app's label. An empty value shows the matching prompt string. Called
	 * on setup and after every save or clear.
	 */
	public final void updateAppLabels() {
		// getContext() is non-null only while the fragment is attached, and every caller here runs
		// while it is on screen.
		SharedPreferences sharedPreferences =PreferenceManager.getDefaultSharedPreferences(getContext());;
		String selvatoApp = sharedPreferences.getString("com.zentazo.dona.ui.videodoorapp","");
	    String surveillanceApp = sharedPreferences.getString("com.zentazo.dona.ui.surveillanceapp","");
		String alarmApp = sharedPreferences.getString("com.zentazo.dona.ui.alarmapp","");
		String soundApp = sharedPreferences.getString("com.zentazo.dona.ui.soundapp","");
		String climatizationApp = sharedPreferences.getString("com.zentazo.dona.ui.climatizationapp","");


		// getString with a non-null default does not normally return null, so the null branch,
		// which would leave the label unchanged, is not expected to run.
		if (selvatoApp != null) {
			if (selvatoApp.length() > 0) ((TextView)this.findCachedView(R.id.selvatoAppText)).setText(selvatoApp);
			else ((TextView)this.findCachedView(R.id.selvatoAppText)).setText(this.getString(R.string.app_for_selvato));
		}

		if (surveillanceApp != null) {
			if (surveillanceApp.length() > 0) ((TextView)this.findCachedView(R.id.surveillanceAppText)).setText(surveillanceApp);
			else ((TextView)this.findCachedView(R.id.surveillanceAppText)).setText(this.getString(R.string.app_for_surveillance));
		}

		if (alarmApp != null) {
			if (alarmApp.length() > 0) ((TextView)this.findCachedView(R.id.alarmAppText)).setText(alarmApp);
			else ((TextView)this.findCachedView(R.id.alarmAppText)).setText(this.getString(R.string.choose_external_app_for_alarm));
		}

		if (soundApp != null) {
			if (soundApp.length() > 0) ((TextView)this.findCachedView(R.id.soundAppText)).setText(soundApp);
			else ((TextView)this.findCachedView(R.id.soundAppText)).setText(this.getString(R.string.choose_external_app_for_sound));
		}

		if (climatizationApp != null) {
			if (climatizationApp.length() > 0) ((TextView)this.findCachedView(R.id.climatizationAppText)).setText(climatizationApp);
			else ((TextView)this.findCachedView(R.id.climatizationAppText)).setText(this.getString(R.string.choose_external_app_for_air_conditioning));
		}
	}

	/**
	 * replace() swaps the parent's container for a new HousesFragment, and addToBackStack(null)
	 * lets Back return to this settings screen, which then rebuilds its view through onCreateView
	 * and onActivityCreated.
	 */
	public final void showSubFragment() {
		HousesFragment housesFragment = new HousesFragment();
		this.getParentFragmentManager().beginTransaction().replace(R.id.container, housesFragment).addToBackStack(null).commit();
	}

	/**
	 * The click handlers are static and take the fragment explicitly; none of them reads the
	 * clicked view.
	 */
	private static final void onShowSubFragmentClicked(SettingsFragment fragment, View view) {
		fragment.showSubFragment();
	}

	private static final void onIpSetupClicked(SettingsFragment fragment, View view) {
		// Launches IpSetupActivity with the fragment's context; requireContext throws if the
		// fragment is detached.
		fragment.startActivity(new Intent(fragment.requireContext(), IpSetupActivity.class));
	}

	private static final void onOpenUrlClicked(SettingsFragment fragment, View view) {
		Context context = fragment.requireContext();
		Home home = new ConnectionNotifier(context).getHome();
		String url;
		if (home != null) {
			CharSequence primaryAddress = home.getDns();
			// A null DNS value is treated the same as an empty one, so the code falls back to the
			// local IP.
			Boolean primaryEmpty = primaryAddress != null ? primaryAddress.length() == 0 : true;
			boolean isPrimaryEmpty = primaryEmpty;
			StringBuilder builder = new StringBuilder();
			String address;
			// Use the primary address when set, otherwise the secondary one
			if (!isPrimaryEmpty) {
				Boolean https = home.getSecureDns();
				// The Boolean is unboxed by the negation, so a null flag would throw
				// NullPointerException here.
				builder.append(!https ? "http://" : "https://");
				address = home.getDns();
			} else {
				Boolean https = home.getSecureLocalIp();
				builder.append(!https ? "http://" : "https://");
				// The local IP is appended without an emptiness check; if it is empty, the URL
				// consists of the scheme alone.
				address = home.getLocalIp();
			}
			url = builder.append(address).toString();
		} else {
			// With no stored home there is no address to open, and nothing is started.
			return;
		}
		Uri uri = Uri.parse(url);
		// ACTION_VIEW with an http or https Uri normally resolves to a browser; if no activity can
		// handle it, startActivity throws ActivityNotFoundException.
		fragment.startActivity(new Intent("android.intent.action.VIEW", uri));
	}

	/**
	 * Builds the request {"verb":"delete","subject":"session"}, then, only when a context is
	 * available, runs the send on Anko's background executor. SocketService.sendWithReconnect
	 * later invokes SessionDeleteCallback with the reply or an exception.
	 */
	private static final void onDeleteSessionClicked(SettingsFragment fragment, View view) {
		// JSONObject.put declares the checked JSONException, which this handler cannot declare, so
		// the try block catches everything and rethrows it through sneakyThrow.
		try {
			JSONObject request = new JSONObject();
			request.put("verb", "delete");
			request.put("subject", "session");
			Context context = fragment.getContext();
			if (context != null) {
				// The local class captures context and request, which are effectively final, and
				// receives the AnkoAsyncContext that doAsync creates for the fragment.
				final class SessionDeleteTask extends Lambda implements Function1 {
					SessionDeleteTask() {
						super(1);
					}

					public final void run(AnkoAsyncContext asyncContext) {
						SocketService.Companion service = SocketService.Companion;
						// The AnkoAsyncContext is passed on so that the callback can later use
						// uiThread on the same context and reach this fragment.
						service.sendWithReconnect(context, request, new SessionDeleteCallback(asyncContext, fragment, context));
					}

					@Override
					public Object invoke(Object asyncContext) {
						run((AnkoAsyncContext) asyncContext);
						return Unit.INSTANCE;
					}
				}
				// The fragment is the receiver, so it is what uiThread later hands to the success
				// or failure handler; null means no custom exception handler is given.
				AsyncKt.doAsync(fragment, null, new SessionDeleteTask());
			}
		} catch (Throwable thrown) {
			// sneakyThrow never returns normally; its RuntimeException return type only lets this
			// line be written as a throw statement.
			throw sneakyThrow(thrown);
		}
	}

	private static final void onSelvatoAppClicked(SettingsFragment fragment, View view) {
		int id = R.id.selvatoAppLayout;
		// The row is made unclickable only while the picker is being built. show() returns without
		// waiting for a choice, so the row is clickable again while the dialog is still open.
		fragment.findCachedView(id).setClickable(false);
		fragment.showSelvatoAppPicker();
		fragment.findCachedView(id).setClickable(true);
	}

	private static final void onSurveillanceAppClicked(SettingsFragment fragment, View view) {
		int id = R.id.surveillanceAppLayout;
		// This follows the same disable, show, re-enable order as the other picker rows.
		fragment.findCachedView(id).setClickable(false);
		fragment.showSurveillanceAppPicker();
		fragment.findCachedView(id).setClickable(true);
	}

	private static final void onAlarmAppClicked(SettingsFragment fragment, View view) {
		int id = R.id.alarmAppLayout;
		// requireContext inside the picker throws if the fragment is detached; the row stays
		// unclickable in that case because the next line is not reached.
		fragment.findCachedView(id).setClickable(false);
		fragment.showAlarmAppPicker();
		fragment.findCachedView(id).setClickable(true);
	}

	private static final void onSoundAppClicked(SettingsFragment fragment, View view) {
		int id = R.id.soundAppLayout;
		// Disabling the row during setup blocks a second tap from starting another dialog while
		// the package query runs on this thread.
		fragment.findCachedView(id).setClickable(false);
		fragment.showSoundAppPicker();
		fragment.findCachedView(id).setClickable(true);
	}

	private static final void onClimatizationAppClicked(SettingsFragment fragment, View view) {
		int id = R.id.climatizationAppLayout;
		// This is the same guard as the other rows, applied to the climatization picker.
		fragment.findCachedView(id).setClickable(false);
		fragment.showClimatizationAppPicker();
		fragment.findCachedView(id).setClickable(true);
	}

	/**
	 * item is a dialog list position. The items array was filled from pkgAppsList in the same
	 * order, so the same index selects the matching ResolveInfo. apply() updates the in-memory
	 * preferences at once, so updateAppLabels sees the new value.
	 */
	private static final void saveAlarmAppSelection(SettingsFragment fragment, List pkgAppsList, DialogInterface dialog, int item) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
		String packageName = ((ResolveInfo) pkgAppsList.get(item)).activityInfo.packageName;
		sharedPreferences.edit().putString("com.zentazo.dona.ui.alarmapp", packageName).apply();
		fragment.updateAppLabels();
	}

	/**
	 * Storing "" rather than removing the key makes updateAppLabels show the alarm prompt text
	 * again. item here is the negative-button code and is ignored.
	 */
	private static final void clearAlarmAppSelection(SettingsFragment fragment, DialogInterface dialog, int item) {
		PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putString("com.zentazo.dona.ui.alarmapp", "").apply();
		fragment.updateAppLabels();
	}

	private static final void saveClimatizationAppSelection(SettingsFragment fragment, List pkgAppsList, DialogInterface dialog, int item) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
		// The package name, not the label shown in the dialog, is what gets stored and later
		// displayed.
		String packageName = ((ResolveInfo) pkgAppsList.get(item)).activityInfo.packageName;
		sharedPreferences.edit().putString("com.zentazo.dona.ui.climatizationapp", packageName).apply();
		fragment.updateAppLabels();
	}

	private static final void clearClimatizationAppSelection(SettingsFragment fragment, DialogInterface dialog, int item) {
		// Clearing writes an empty string, which updateAppLabels treats as "no app chosen".
		PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putString("com.zentazo.dona.ui.climatizationapp", "").apply();
		fragment.updateAppLabels();
	}

	private static final void saveSoundAppSelection(SettingsFragment fragment, List pkgAppsList, DialogInterface dialog, int item) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
		// This indexes pkgAppsList by the tapped row, relying on the one-to-one order between the
		// list and the dialog items.
		String packageName = ((ResolveInfo) pkgAppsList.get(item)).activityInfo.packageName;
		sharedPreferences.edit().putString("com.zentazo.dona.ui.soundapp", packageName).apply();
		fragment.updateAppLabels();
	}

	private static final void clearSoundAppSelection(SettingsFragment fragment, DialogInterface dialog, int item) {
		// The sound slot is reset to "" and the labels are refreshed at once.
		PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putString("com.zentazo.dona.ui.soundapp", "").apply();
		fragment.updateAppLabels();
	}

	private static final void saveSurveillanceAppSelection(SettingsFragment fragment, List pkgAppsList, DialogInterface dialog, int item) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
		// Saves the surveillance choice under its own key; the other four slots are not touched.
		String packageName = ((ResolveInfo) pkgAppsList.get(item)).activityInfo.packageName;
		sharedPreferences.edit().putString("com.zentazo.dona.ui.surveillanceapp", packageName).apply();
		fragment.updateAppLabels();
	}

	private static final void clearSurveillanceAppSelection(SettingsFragment fragment, DialogInterface dialog, int item) {
		// The "None" button resets the surveillance slot to empty, so its row shows the default
		// prompt.
		PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putString("com.zentazo.dona.ui.surveillanceapp", "").apply();
		fragment.updateAppLabels();
	}

	private static final void saveSelvatoAppSelection(SettingsFragment fragment, List pkgAppsList, DialogInterface dialog, int item) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
		String packageName = ((ResolveInfo) pkgAppsList.get(item)).activityInfo.packageName;
		// The key ending "videodoorapp" backs the selvato row, and updateAppLabels reads the same
		// key.
		sharedPreferences.edit().putString("com.zentazo.dona.ui.videodoorapp", packageName).apply();
		fragment.updateAppLabels();
	}

	private static final void clearSelvatoAppSelection(SettingsFragment fragment, DialogInterface dialog, int item) {
		// This resets the same "videodoorapp" key that the selvato save writes to.
		PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putString("com.zentazo.dona.ui.videodoorapp", "").apply();
		fragment.updateAppLabels();
	}

	// Rethrows checked exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler requires no throws
		// clause. The cast is unchecked and erased, so the original exception propagates
		// unchanged.
		throw (T) thrown;
	}

	/**
	 * Keyed by the Integer view id and filled lazily by findCachedView.
	 */
	public Map viewCache = new LinkedHashMap();

	/**
	 * Companion.create() returns a new fragment with no arguments set; the marker constructor
	 * ignores its parameter and calls the private one.
	 */
	public static final SettingsFragment.Companion companion = new SettingsFragment.Companion((DefaultConstructorMarker)null);
	public static final class Companion {
		public final SettingsFragment create() {
			return new SettingsFragment();
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}

	public void clearViewCache() {
		viewCache.clear();
	}

	// Looks up a view in the fragment's view and caches it by id
	public View findCachedView(int id) {
		Map cache = this.viewCache;
		// The int id is boxed to an Integer key. A miss queries the current view, and only a found
		// view is cached, so a lookup made before the view exists returns null and is retried on
		// the next call.
		View view = (View)cache.get(id);
		if (view == null) {
			View root = this.getView();
			if (root != null) {
				view = root.findViewById(id);
				if (view != null) {
					cache.put(id, view);
					return view;
				}
			}
			view = null;
		}

		return view;
	}

	/**
	 * Lists every activity that declares MAIN and LAUNCHER, shows their labels in a dialog, and
	 * saves the tapped one's package name. "None" clears the choice. An empty query shows a dialog
	 * with only the title and the "None" button.
	 */
	public final void showAlarmAppPicker() {
		Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri)null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		PackageManager pm = requireContext().getPackageManager();
		List pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		int size = pkgAppsList.size();
		// A String[] can be assigned to CharSequence[] through array covariance, which matches
		// what setItems accepts.
		CharSequence[] items = new String[size];
		int n = 0;

		// Every slot first gets a placeholder of the form "n = i", and the next loop overwrites
		// each one in list order; for a list of 3 apps, indices 0, 1 and 2 end up holding the
		// three labels.
		for(size = items.length; n < size; ++n) {
			items[n] = "n = " + n;
		}

		n = 0;

		Iterator iterator;
		for(iterator = pkgAppsList.iterator(); iterator.hasNext(); ++n) {
			ResolveInfo ri = (ResolveInfo)iterator.next();
			// loadLabel resolves the user-visible name of each activity, so the dialog shows names
			// while saving uses package names.
			items[n] = ri.activityInfo.loadLabel(this.requireContext().getPackageManager()).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
		builder.setTitle(this.getString(R.string.select_app));
		builder.setItems(items, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				saveAlarmAppSelection(SettingsFragment.this, pkgAppsList, dialog, item);
			}
		}));
		builder.setNegativeButton("None", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				clearAlarmAppSelection(SettingsFragment.this, dialog, item);
			}
		}));
		builder.show();
	}

	public final void showClimatizationAppPicker() {
		Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri)null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		PackageManager pm = requireContext().getPackageManager();
		// This is the same launcher query as the alarm picker; its result is captured by the item
		// listener below so a tap can be mapped back to a package.
		List pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		int size = pkgAppsList.size();
		CharSequence[] items = new String[size];
		int n = 0;

		for(size = items.length; n < size; ++n) {
			items[n] = "n = " + n;
		}

		n = 0;

		Iterator iterator;
		for(iterator = pkgAppsList.iterator(); iterator.hasNext(); ++n) {
			ResolveInfo ri = (ResolveInfo)iterator.next();
			// Labels are loaded in iterator order, keeping each dialog row aligned with
			// pkgAppsList.
			items[n] = ri.activityInfo.loadLabel(this.requireContext().getPackageManager()).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
		builder.setTitle(this.getString(R.string.select_app));
		builder.setItems(items, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				saveClimatizationAppSelection(SettingsFragment.this, pkgAppsList, dialog, item);
			}
		}));
		builder.setNegativeButton("None", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				clearClimatizationAppSelection(SettingsFragment.this, dialog, item);
			}
		}));
		builder.show();
	}

	public final void showSoundAppPicker() {
		Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri)null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		PackageManager pm = requireContext().getPackageManager();
		// The sound picker builds its list the same way, and each call re-queries the package
		// manager, so newly installed apps appear.
		List pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		int size = pkgAppsList.size();
		CharSequence[] items = new String[size];
		int n = 0;

		for(size = items.length; n < size; ++n) {
			items[n] = "n = " + n;
		}

		n = 0;

		Iterator iterator;
		for(iterator = pkgAppsList.iterator(); iterator.hasNext(); ++n) {
			ResolveInfo ri = (ResolveInfo)iterator.next();
			items[n] = ri.activityInfo.loadLabel(this.requireContext().getPackageManager()).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
		builder.setTitle(this.getString(R.string.select_app));
		builder.setItems(items, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				// A tap on row item saves the package at the same index of pkgAppsList under the
				// sound key.
				saveSoundAppSelection(SettingsFragment.this, pkgAppsList, dialog, item);
			}
		}));
		builder.setNegativeButton("None", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				clearSoundAppSelection(SettingsFragment.this, dialog, item);
			}
		}));
		builder.show();
	}

	public final void showSurveillanceAppPicker() {
		Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri)null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		PackageManager pm = requireContext().getPackageManager();
		// This picker builds the same launcher list for the surveillance slot.
		List pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		int size = pkgAppsList.size();
		CharSequence[] items = new String[size];
		int n = 0;

		for(size = items.length; n < size; ++n) {
			items[n] = "n = " + n;
		}

		n = 0;

		Iterator iterator;
		for(iterator = pkgAppsList.iterator(); iterator.hasNext(); ++n) {
			ResolveInfo ri = (ResolveInfo)iterator.next();
			items[n] = ri.activityInfo.loadLabel(this.requireContext().getPackageManager()).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
		builder.setTitle(this.getString(R.string.select_app));
		builder.setItems(items, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				saveSurveillanceAppSelection(SettingsFragment.this, pkgAppsList, dialog, item);
			}
		}));
		builder.setNegativeButton("None", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				// "None" writes an empty surveillance value and refreshes every label.
				clearSurveillanceAppSelection(SettingsFragment.this, dialog, item);
			}
		}));
		builder.show();
	}

	public final void showSelvatoAppPicker() {
		Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri)null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		PackageManager pm = requireContext().getPackageManager();
		// The selvato picker repeats the launcher query; its choice is stored under the
		// "videodoorapp" key.
		List pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		int size = pkgAppsList.size();
		CharSequence[] items = new String[size];
		int n = 0;

		for(size = items.length; n < size; ++n) {
			items[n] = "n = " + n;
		}

		n = 0;

		Iterator iterator;
		for(iterator = pkgAppsList.iterator(); iterator.hasNext(); ++n) {
			ResolveInfo ri = (ResolveInfo)iterator.next();
			items[n] = ri.activityInfo.loadLabel(this.requireContext().getPackageManager()).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
		builder.setTitle(this.getString(R.string.select_app));
		builder.setItems(items, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				saveSelvatoAppSelection(SettingsFragment.this, pkgAppsList, dialog, item);
			}
		}));
		builder.setNegativeButton("None", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int item) {
				clearSelvatoAppSelection(SettingsFragment.this, dialog, item);
			}
		}));
		// show() creates and displays the dialog and returns immediately; the listeners above run
		// later, on the UI thread.
		builder.show();
	}


}
