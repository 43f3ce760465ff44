/*
 * Home screen of the app. On creation it fetches the messaging token and saves it in default
 * shared preferences, subscribes to the "general" topic, makes itself the click listener for every
 * menu button and greets the current user. On each resume it refreshes the view model and restarts
 * the app if no user id is known. It then asks the server, over SocketService, for the user's
 * notification targets and creates one if the stored token is missing from them. Finally it shows
 * or hides the sound, climate, video door, surveillance and alarm buttons according to the package
 * names stored in preferences. onClick maps each button to a built-in activity or to the launch
 * intent of a configured app, and all view lookups go through viewCache.
 */
package com.zentazo.dona.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import kotlin.Unit;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zentazo.dona.ui.ui.alarms.AlarmsActivity;
import com.zentazo.dona.ui.ui.ambiences.AmbiencesActivity;
import com.zentazo.dona.ui.ui.devicetypes.DeviceTypesActivity;
import com.zentazo.dona.ui.ui.devicetypes.DevicesActivity;
import com.zentazo.dona.ui.ui.devicetypes.RoomsActivity;
import com.zentazo.dona.ui.ui.notifications.NotificationActivity;
import com.zentazo.dona.ui.ui.settings.SettingsActivity;
import com.zentazo.dona.ui.ui.surveillance.SurveillanceActivity;
import com.zentazo.dona.ui.ui.selvato.SelvatoActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import main.MainViewModel;


import app.model.ConnectionNotifier;
import app.model.Home;
import app.model.User;

import app.network.SessionStore;
import app.network.SocketService;

import com.google.android.gms.tasks.Task;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.util.AppUtils;

public final class MainActivity extends AppCompatActivity implements View.OnClickListener {
   private MainViewModel viewModel;
   /**
    * Maps boxed view ids to views. It is filled lazily by findCachedView and created in the
    * constructor, so it is empty before onCreate.
    */
   public Map viewCache;

   /**
    * Static entry used by the targets callback in ensureNotificationRegistered to start the create
    * request.
    */
   public static final void registerNotificationTarget(MainActivity activity, Integer userid) throws JSONException {
      activity.createNotificationTarget(userid);
   }

   /**
    * Stores the token only when the task succeeded with a non-empty string. Otherwise any token
    * stored earlier is kept.
    */
   private static final void onInstanceIdResult(MainActivity activity, Task instanceIdResult) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(instanceIdResult, "instanceIdResult");
      if (instanceIdResult.isSuccessful() && instanceIdResult.getResult() != null
            && !TextUtils.isEmpty((CharSequence) instanceIdResult.getResult())) {
         Object result = instanceIdResult.getResult();
         Intrinsics.checkNotNull(result);
         String token = (String) result;
         // The same preference key is read back by createNotificationTarget and
         // ensureNotificationRegistered, which compare and send the saved token.
         PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
               .putString("com.zentazo.dona.ui.token", token).apply();
      }
   }

   private static final void onSubscribeResult(Task task) {
      Intrinsics.checkNotNullParameter(task, "task");
      // The outcome is only logged, and a failed subscription is not retried here.
      Log.d("donahome", !task.isSuccessful() ? "faled to subscrive general" : "subscrived general");
   }

   /**
    * Builds a "create" request for subject "userNotificationTarget" whose object describes this
    * device (manufacturer, model, VERSION.CODENAME, platform "Android"), the user id and the saved
    * token. It sends the request with sendWithReconnect.
    */
   private final void createNotificationTarget(Integer userid) throws JSONException {
      // If no token has been saved yet, the empty default becomes the notificationId that is sent.
      String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
            .getString("com.zentazo.dona.ui.token", "");
      JSONObject notificationTarget = new JSONObject();
      notificationTarget.put("manufacturer", Build.MANUFACTURER);
      notificationTarget.put("model", Build.MODEL);
      notificationTarget.put("version", Build.VERSION.CODENAME);
      notificationTarget.put("platform", "Android");
      // A null userid fails here with a NullPointerException before any request is sent.
      Intrinsics.checkNotNull(userid);
      notificationTarget.put("user", userid.intValue());
      notificationTarget.put("notificationId", token);
      JSONObject options = new JSONObject();
      options.put("object", notificationTarget);
      JSONObject data = new JSONObject();
      data.put("verb", "create");
      data.put("subject", "userNotificationTarget");
      data.put("options", options);
      // Kotlin Function2 callback. super(2) declares two parameters, and invoke casts the raw
      // arguments to the JSON result and the error.
      final class NotificationRegisterCallback extends Lambda implements Function2 {
         public final void onRegisterResult(JSONObject jsonObject, Exception errorMsg) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // On error the failure is only logged, and the Home object is left without the token.
            if (errorMsg != null) {
               Log.d("donahome", "Notification Register Error:" + errorMsg);
            } else {
               Log.d("donahome", "Notification Register:" + jsonObject);
               Home home = new ConnectionNotifier(MainActivity.this).getHome();
               Intrinsics.checkNotNull(home);
               // The token stored on Home is the one read when the request was built, not one read
               // again when the reply arrives.
               home.setNotificationId(token);
            }
         }

         @Override
         public Object invoke(Object result, Object error) {
            onRegisterResult((JSONObject) result, (Exception) error);
            return Unit.INSTANCE;
         }

         NotificationRegisterCallback() {
            super(2);
         }
      }
      SocketService.Companion.sendWithReconnect(this, data, new NotificationRegisterCallback());
   }

   /**
    * Sends a "read" request for userNotificationTarget entries whose userid equals the given id.
    * The callback then decides whether createNotificationTarget must run.
    */
   private final void ensureNotificationRegistered(Integer userid) {
      try {
         JSONObject filter = new JSONObject();
         filter.put("field", "userid");
         filter.put("operation", "equal");
         Intrinsics.checkNotNull(userid);
         filter.put("value", userid.intValue());
         JSONObject options = new JSONObject();
         options.put("filters", filter);
         JSONObject data = new JSONObject();
         data.put("verb", "read");
         data.put("subject", "userNotificationTarget");
         data.put("options", options);
         final class NotificationTargetsCallback extends Lambda implements Function2 {
            public final void onTargetsLoaded(JSONObject jsonObject, Exception errorMsg) {
               try {
                  Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
                  // When the request reports an error, nothing is logged and no target is created.
                  if (errorMsg == null) {
                     // The payload field holds the array as a JSON string, so it is parsed a
                     // second time. A missing field throws JSONException, which rethrow passes on
                     // unchecked.
                     JSONArray targets = new JSONArray(jsonObject.getString("payload"));
                     String token = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext())
                           .getString("com.zentazo.dona.ui.token", "");
                     int length = targets.length();
                     boolean registered = false;
                     // The loop does not stop at the first match; it only sets the flag, which
                     // gives the same result.
                     for (int i = 0; i < length; i++) {
                        if (Intrinsics.areEqual(token, targets.getJSONObject(i).getString("notificationId"))) {
                           registered = true;
                        }
                     }
                     // For example, with targets whose notificationIds are "a" and "b", a saved
                     // token "c" leads to a create request, while a saved token "b" leads to none.
                     if (!registered) {
                        MainActivity.registerNotificationTarget(MainActivity.this, userid);
                     }
                  }
               } catch (Throwable e) {
                  // invoke cannot declare JSONException, so the checked exception leaves it
                  // unwrapped through rethrow.
                  throw rethrow(e);
               }
            }

            @Override
            public Object invoke(Object result, Object error) {
               onTargetsLoaded((JSONObject) result, (Exception) error);
               return Unit.INSTANCE;
            }

            NotificationTargetsCallback() {
               super(2);
            }

            // Rethrows a checked exception without declaring it
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
               throw (T) thrown;
            }
         }
         SocketService.Companion.sendWithReconnect(this, data, new NotificationTargetsCallback());
      } catch (Throwable e) {
         // A JSONException from building the request leaves this method unchecked, without being
         // wrapped.
         throw sneakyThrow(e);
      }
   }

   // Looks a view up once and caches it by id
   public View findCachedView(int id) {
      // Ids are autoboxed to Integer keys.
      Map cache = viewCache;
      View view = (View) cache.get(id);
      if (view == null) {
         view = findViewById(id);
         // A missing view is not cached, so the next call for that id searches the layout again.
         if (view != null) {
            cache.put(id, view);
         } else {
            view = null;
         }
      }
      return view;
   }

   public MainActivity() {
      super();
      // The cache must exist before onCreate, because every view lookup there goes through
      // findCachedView.
      viewCache = new LinkedHashMap<>();
   }

   @Override
   public void onClick(View v) {
      // A null view leaves id null. Every comparison below then fails, and the chain ends at the
      // return for an unknown id.
      Integer id;
      if (v != null) {
         id = v.getId();
      } else {
         id = null;
      }
      Intent intent;
      // Devices, Divisions, Ambiances, Favorites, Settings and Notifications always open built-in
      // activities. The video door, surveillance and alarm buttons open the configured app, or a
      // built-in screen when no app is set.
      if (id == null || id != R.id.buttonDevices) {
         if (id == null || id != R.id.buttonDivisions) {
            if (id == null || id != R.id.buttonAmbiances) {
               String packageName;
               if (id == null || id != R.id.buttonSelvaTo) {
                  if (id == null || id != R.id.buttonSurveillance) {
                     if (id == null || id != R.id.buttonAlarms) {
                        if (id != null && id == R.id.buttonSettings) {
                           intent = new Intent(this, SettingsActivity.class);
                        } else if (id != null && id == R.id.buttonFavorites) {
                           intent = new Intent(this, DevicesActivity.class);
                        } else if (id != null && id == R.id.buttonNotifications) {
                           intent = new Intent(this, NotificationActivity.class);
                        } else {
                           // Sound and both climate buttons have no built-in screen. With an empty
                           // preference the click does nothing; otherwise the package's launch
                           // intent is used.
                           if (id == null || id != R.id.buttonSound) {
                              if (id == null || id != R.id.buttonClimateControl2) {
                                 if (id == null || id != R.id.buttonClimateControl1) {
                                    return;
                                 }
                                 packageName = PreferenceManager.getDefaultSharedPreferences(this)
                                       .getString("com.zentazo.dona.ui.climatizationapp", "");
                                 Intrinsics.checkNotNull(packageName);
                                 if (packageName.length() <= 0) {
                                    return;
                                 }
                              } else {
                                 packageName = PreferenceManager.getDefaultSharedPreferences(this)
                                       .getString("com.zentazo.dona.ui.climatizationapp", "");
                                 Intrinsics.checkNotNull(packageName);
                                 if (packageName.length() <= 0) {
                                    return;
                                 }
                              }
                           } else {
                              packageName = PreferenceManager.getDefaultSharedPreferences(this)
                                    .getString("com.zentazo.dona.ui.soundapp", "");
                              Intrinsics.checkNotNull(packageName);
                              if (packageName.length() <= 0) {
                                 return;
                              }
                           }
                           intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        }
                     } else {
                        packageName = PreferenceManager.getDefaultSharedPreferences(this)
                              .getString("com.zentazo.dona.ui.alarmapp", "");
                        Intrinsics.checkNotNull(packageName);
                        if (packageName.length() <= 0) {
                           intent = new Intent(this, AlarmsActivity.class);
                        } else {
                           intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        }
                     }
                  } else {
                     packageName = PreferenceManager.getDefaultSharedPreferences(this)
                           .getString("com.zentazo.dona.ui.surveillanceapp", "");
                     Intrinsics.checkNotNull(packageName);
                     if (packageName.length() <= 0) {
                        intent = new Intent(this, SurveillanceActivity.class);
                     } else {
                        intent = getPackageManager().getLaunchIntentForPackage(packageName);
                     }
                  }
               } else {
                  packageName = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("com.zentazo.dona.ui.videodoorapp", "");
                  Intrinsics.checkNotNull(packageName);
                  if (packageName.length() <= 0) {
                     intent = new Intent(this, SelvatoActivity.class);
                  } else {
                     intent = getPackageManager().getLaunchIntentForPackage(packageName);
                  }
               }
            } else {
               intent = new Intent(this, AmbiencesActivity.class);
            }
         } else {
            intent = new Intent(this, RoomsActivity.class);
         }
      } else {
         intent = new Intent(this, DeviceTypesActivity.class);
      }
      // The configured app may no longer be installed
      if (intent == null) {
         return;
      }
      startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      // Fetching the token is asynchronous, so the token is saved only after onInstanceIdResult
      // runs. Until then, reads of the token key return the empty default.
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onInstanceIdResult(this, task));
      FirebaseMessaging.getInstance().subscribeToTopic("general").addOnCompleteListener(task -> onSubscribeResult(task));
      findCachedView(R.id.buttonAlarms).setOnClickListener(this);
      findCachedView(R.id.buttonAmbiances).setOnClickListener(this);
      findCachedView(R.id.buttonDevices).setOnClickListener(this);
      findCachedView(R.id.buttonDivisions).setOnClickListener(this);
      findCachedView(R.id.buttonFavorites).setOnClickListener(this);
      findCachedView(R.id.buttonSettings).setOnClickListener(this);
      findCachedView(R.id.buttonSurveillance).setOnClickListener(this);
      findCachedView(R.id.buttonSelvaTo).setOnClickListener(this);
      findCachedView(R.id.buttonNotifications).setOnClickListener(this);
      findCachedView(R.id.buttonSound).setOnClickListener(this);
      findCachedView(R.id.buttonClimateControl1).setOnClickListener(this);
      findCachedView(R.id.buttonClimateControl2).setOnClickListener(this);
      // With no current user, append receives null and the greeting reads the hello text followed
      // by " null ".
      User user = SessionStore.facade.getCurrentUser();
      ((TextView) findCachedView(R.id.textHello))
            .setText(new StringBuilder().append(getString(R.string.hello)).append(' ')
            .append(user != null ? user.getName() : null).append(' ').toString());
      // The welcome string resource holds HTML markup, which fromHtml turns into styled spans.
      Spanned message = Html.fromHtml(getString(R.string.welcome_message_main));
      ((TextView) findCachedView(R.id.textWelcome)).setText(message);
   }

   @Override
   protected void onResume() {
      super.onResume();
      MainViewModel viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
      this.viewModel = viewModel;
      if (viewModel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
         viewModel = null;
      }
      // The view model is refreshed on every resume, before the session check.
      viewModel.refresh(this);
      SessionStore.Facade session = SessionStore.facade;
      User user = session.getCurrentUser();
      // Without a user id the app restarts and this method returns, skipping both the notification
      // check and the button layout below.
      if ((user != null ? user.getId() : null) == null) {
         AppUtils.restartApp(this);
         return;
      }
      User currentUser = session.getCurrentUser();
      ensureNotificationRegistered(currentUser != null ? currentUser.getId() : null);
      // The five package-name preferences are read once here and drive all the visibility choices
      // that follow.
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      String soundApp = prefs.getString("com.zentazo.dona.ui.soundapp", "");
      String climatizationApp = prefs.getString("com.zentazo.dona.ui.climatizationapp", "");
      String selvatoApp = prefs.getString("com.zentazo.dona.ui.videodoorapp", "");
      String surveillanceApp = prefs.getString("com.zentazo.dona.ui.surveillanceapp", "");
      String alarmApp = prefs.getString("com.zentazo.dona.ui.alarmapp", "");
      Intrinsics.checkNotNull(soundApp);
      // A configured sound app takes the first slot. Otherwise a configured climate app takes that
      // slot through the first climate button.
      boolean climateInFirstSlot;
      if (soundApp.length() > 0) {
         findCachedView(R.id.buttonSound).setVisibility(View.VISIBLE);
         findCachedView(R.id.buttonClimateControl1).setVisibility(View.GONE);
         climateInFirstSlot = false;
      } else {
         findCachedView(R.id.buttonSound).setVisibility(View.GONE);
         Intrinsics.checkNotNull(climatizationApp);
         if (climatizationApp.length() > 0) {
            findCachedView(R.id.buttonClimateControl1).setVisibility(View.VISIBLE);
            climateInFirstSlot = true;
         } else {
            findCachedView(R.id.buttonClimateControl1).setVisibility(View.GONE);
            climateInFirstSlot = false;
         }
      }
      // For example, with sound "s" and climate "c" set, the first slot shows sound, and this
      // block gives climate the second button. With sound empty and climate "c", climate is
      // already in the first slot and this block is skipped.
      if (!climateInFirstSlot) {
         Intrinsics.checkNotNull(climatizationApp);
         if (climatizationApp.length() > 0) {
            // Makes room for the second climate button by hiding the first of the
            // video door, surveillance and alarm buttons that has no app configured
            int lastShownId;
            // Outcomes: with no video door app, that button is hidden and surveillance and alarms
            // are shown. With the video door set but no surveillance app, surveillance is hidden
            // and alarms and video door are shown. With no alarm app, alarms are hidden and
            // surveillance and video door are shown. With all three set, all three are shown
            // alongside the second climate button.
            if (selvatoApp == null || selvatoApp.length() == 0) {
               findCachedView(R.id.buttonSelvaTo).setVisibility(View.GONE);
               findCachedView(R.id.buttonSurveillance).setVisibility(View.VISIBLE);
               lastShownId = R.id.buttonAlarms;
            } else {
               int shownId;
               if (surveillanceApp == null || surveillanceApp.length() == 0) {
                  findCachedView(R.id.buttonSurveillance).setVisibility(View.GONE);
                  shownId = R.id.buttonAlarms;
               } else if (alarmApp == null || alarmApp.length() == 0) {
                  findCachedView(R.id.buttonAlarms).setVisibility(View.GONE);
                  shownId = R.id.buttonSurveillance;
               } else {
                  findCachedView(R.id.buttonSurveillance).setVisibility(View.VISIBLE);
                  shownId = R.id.buttonAlarms;
               }
               findCachedView(shownId).setVisibility(View.VISIBLE);
               lastShownId = R.id.buttonSelvaTo;
            }
            findCachedView(lastShownId).setVisibility(View.VISIBLE);
            findCachedView(R.id.buttonClimateControl2).setVisibility(View.VISIBLE);
            // Returning here skips the reset below, so the layout just chosen stays in place.
            return;
         }
      }
      Intrinsics.checkNotNull(climatizationApp);
      // With no climate app, the three app buttons are all shown again and the second climate
      // button is hidden, undoing any hiding from an earlier resume. When climate holds the first
      // slot, none of these buttons is changed here.
      if (climatizationApp.length() <= 0) {
         findCachedView(R.id.buttonAlarms).setVisibility(View.VISIBLE);
         findCachedView(R.id.buttonSurveillance).setVisibility(View.VISIBLE);
         findCachedView(R.id.buttonSelvaTo).setVisibility(View.VISIBLE);
         findCachedView(R.id.buttonClimateControl2).setVisibility(View.GONE);
      }
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
