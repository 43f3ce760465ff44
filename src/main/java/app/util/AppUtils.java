/*
 * Static helpers that format dates and times in fixed patterns, map a device type code and subtype
 * to a drawable icon, fire a short vibration, and drive the session lifecycle. The login path runs
 * in order: it clears the token and current user in SessionStore.facade, opens the socket through
 * SocketService, logs in with the MD5 hex of the password, and stores the returned token through
 * TokenCallback before reporting success. reconnectSavedLogin replays that path with the stored
 * Home credentials and the last successful address from preferences. logout clears the same
 * session state and returns to the login screen.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentazo.dona.ui.LoginActivity;
import com.zentazo.dona.ui.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import app.model.ConnectionNotifier;
import app.model.DeviceType;
import app.model.Home;

import app.network.SessionStore;
import app.network.SocketService;

public abstract class AppUtils {

	@NonNull
	public static final String formatDateLong(@NonNull Date date) {
		Intrinsics.checkNotNullParameter(date, "date");
		// The Portuguese locale makes MMM a Portuguese month abbreviation, and dd pads the day to
		// two digits, so day 5 prints as "05" after the year and month.
		String format = new SimpleDateFormat("yyyy MMM dd", new Locale("pt")).format(date);
		Intrinsics.checkNotNullExpressionValue(format, "format.format(date)");
		return format;
	}

	@DrawableRes
	public static final int getIconRes(int type, int subtype) {
		// fromCode returns null for an unknown type code, and that throws NotImplementedError
		// instead of falling back to an icon, so callers must pass only known codes.
		DeviceType deviceType = DeviceType.Companion.fromCode(type);
		if(deviceType == null) throw new NotImplementedError();
		// Within each device type, any unlisted subtype takes its default branch, so a Counter
		// with subtype 99 gets the wind speed drawable rather than failing.
		switch (deviceType) {
			case OneWayInterruptor:
				switch (subtype) {
					case 20:
						return R.drawable.onewayinterruptor_panic_subtype;

					case 30:
						return R.drawable.onewayinterruptor_tamper_subtype;

					case 31:
						return R.drawable.onewayinterruptor_glass_subtype;

					default:
						return R.drawable.onewayinterruptor_movement_subtype;
				}

			case ThreeWayInterruptor:
				// ThreeWayInterruptor ignores subtype entirely and reuses the analog light icon.
				return R.drawable.analog_light_subtype;

			case Shutter:
				// Only subtype 10 selects the closed icon; every other value, including 0, shows
				// the open one.
				return subtype == 10 ? R.drawable.shutter_close : R.drawable.shutter_open;

			case Counter:
				switch (subtype) {
					case 20:
						return R.drawable.counter_water_subtype;

					case 30:
						return R.drawable.counter_gas_subtype;

					case 40:
						return R.drawable.counter_electricity_subtype;

					default:
						return R.drawable.counter_wind_speed_subtype;
				}

			case Dimmer:
				// Same two-state rule as Shutter: 10 gives the on icon, and any other subtype
				// gives the off icon.
				return subtype == 10 ? R.drawable.dimmer_on : R.drawable.dimmer_off;

			case Pulse:
				switch (subtype) {
					case 11:
						return R.drawable.pulse_chime_subtype;

					case 20:
						return R.drawable.pulse_lock_subtype;

					case 30:
						return R.drawable.pulse_alarm_arm_subtype;

					case 31:
						return R.drawable.pulse_alarm_disarm_subtype;

						case 32:
						return R.drawable.pulse_alarm_both_subtype;

					default:
						return R.drawable.pulse_siren_subtype;
				}

			case Analog:
				switch (subtype) {
					case 20:
						return R.drawable.analog_temperature_subtype;

					case 30:
						return R.drawable.analog_wind_direction_subtype;

					case 40:
						return R.drawable.analog_rain_subtype;

					case 41:
						return R.drawable.analog_moisture_subtype;

					case 42:
						return R.drawable.analog_humidity_subtype;

					default:
						return R.drawable.analog_light_subtype;
				}

			case BinaryIn:
				switch (subtype) {
					case 20:
						return R.drawable.binaryin_contact_subtype;

					case 30:
						return R.drawable.binaryin_barrier_subtype;

					case 40:
						return R.drawable.binaryin_temperature_subtype;

					case 50:
						return R.drawable.binaryin_flood_subtype;

					case 60:
						return R.drawable.binaryin_fire_subtype;

					case 61:
						return R.drawable.binaryin_co2_subtype;

					case 62:
						return R.drawable.binaryin_gas_subtype;

					case 70:
						return R.drawable.binaryin_rain_subtype;

					case 71:
						return R.drawable.binaryin_moisture_subtype;

					case 75:
						return R.drawable.binaryin_corpuscular_subtype;

					case 21:
						return R.drawable.binaryin_window_subtype;

					case 22:
						return R.drawable.binaryin_gate_subtype;

					case 80:
						return R.drawable.binaryin_alarm_status_subtype;

					case 81:
						return R.drawable.binaryin_alarm_alert_subtype;

					case 90:
						return R.drawable.binaryin_vibration_subtype;

					default:
						return R.drawable.binaryin_switch_subtype;
				}

			case BinaryOut:
				switch (subtype) {
					case 20:
						return R.drawable.binaryout_outlet_subtype;

					case 21:
						return R.drawable.binaryout_oven_subtype;

					case 22:
						return R.drawable.binaryout_microwave_subtype;

					case 23:
						return R.drawable.binaryout_fridge_subtype;

					case 24:
						return R.drawable.binaryout_toaster_subtype;

					case 25:
						return R.drawable.binaryout_coffee_machine_subtype;

					case 27:
						return R.drawable.binaryout_washing_machine_subtype;

					case 28:
						return R.drawable.binaryout_dryer_subtype;

					case 40:
						return R.drawable.binaryout_water_subtype;

					case 41:
						return R.drawable.binaryout_irrigation_subtype;

					case 50:
						return R.drawable.binaryout_gas_subtype;

					case 60:
						return R.drawable.binaryout_media_subtype;

					case 70:
						return R.drawable.binaryout_heater_subtype;

					case 71:
						return R.drawable.binaryout_air_circulator_subtype;

					case 80:
						return R.drawable.binaryout_engine_subtype;

					case 72:
						return R.drawable.binaryout_dehumidifier_subtype;

					default:
						return R.drawable.binaryout_light_subtype;
				}

			case Intercom:
				return R.drawable.intercom;

			case VideoCamera:
				return R.drawable.videocamera;

			// Reached only for an enum constant that has no branch above.
			default:
				throw new NoWhenBranchMatchedException();
		}
	}

	@NonNull
	public static final Date getDefaultStartDate() {
		Date date = new Date();
		// Calendar.add on DATE carries across month and year boundaries and keeps the time of day,
		// so the result is exactly thirty calendar days before now in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, -30);
		return calendar.getTime();
	}

	public static final void vibrate(@NonNull Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		int sdkInt = Build.VERSION.SDK_INT;
		// Throws if the device returns no vibrator service, before any vibration is attempted.
		Intrinsics.checkNotNull(vibrator);
		// VibrationEffect exists only from API 26, so older releases use the plain duration
		// overload; both branches vibrate for 300 ms.
		if(sdkInt >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			vibrator.vibrate(300L);
		}

	}

	public static final void logout(@NonNull Context context, @NonNull Activity activity) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(activity, "activity");
		SessionStore.Facade facade = SessionStore.facade;
		// The token and user are cleared before navigating, so the login screen starts without a
		// session.
		facade.setToken(null);
		facade.setCurrentUser(null);
		// NEW_TASK lets the start succeed when context is not an Activity.
		context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Finishing the calling activity removes it from the back stack, so Back does not return
		// to it.
		activity.finish();
	}

	/**
	 * callback receives an Exception on failure or null on success; if ConnectionNotifier has no
	 * stored Home, only the session is cleared and callback is never called.
	 */
	public static final void reconnectSavedLogin(@NonNull Context context, @NonNull Function1 callback) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(callback, "callback");
		SessionStore.Facade facade = SessionStore.facade;
		facade.setToken(null);
		facade.setCurrentUser(null);
		Home home = (new ConnectionNotifier(context)).getHome();
		if(home != null) {
			SharedPreferences prefs = context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
			String savedIp = prefs.getString("successfulIp", null);
			// With no saved preference the connection defaults to secure.
			boolean isSecure = prefs.getBoolean("successfulSecureIp", true);
			String ip = savedIp;
			// Missing address, username or password become empty strings because login rejects
			// null arguments through checkNotNullParameter.
			if(savedIp == null) {
				ip = "";
			}
			String stored = home.getUsername();
			String username = stored;
			if(stored == null) {
				username = "";
			}
			stored = home.getPassword();
			String password = stored;
			if(stored == null) {
				password = "";
			}

			// Adapts login's untyped Function1 result back to callback, passing the exception or
			// null through unchanged.
			final class ReconnectCallback extends Lambda implements Function1 {
				ReconnectCallback() {
					super(1);
				}

				public final void forwardError(@Nullable Exception exception) {
					if(exception != null) {
						callback.invoke(exception);
					}
					else callback.invoke(null);
				}

				@Override
				public Object invoke(Object result) {
					this.forwardError((Exception)result);
					return Unit.INSTANCE;
				}
			}
			login(ip, username, password, isSecure, new ReconnectCallback());
		}

	}

	public static final void restartApp(@NonNull Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
		if(launchIntent != null) {
			// CLEAR_TOP finishes any activities above the launch activity when it is already in
			// the task, so it comes to the front.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		context.startActivity(launchIntent);
	}

	/**
	 * Asynchronous chain: callback gets null only after the socket connects, the server login
	 * returns a token and that token is stored; an exception from the connect or login stage is
	 * passed instead.
	 */
	public static final void login(@NonNull String ip, @NonNull String username, @NonNull String password, boolean isSecure, @NonNull Function1 callback) {
		Intrinsics.checkNotNullParameter(ip, "ip");
		Intrinsics.checkNotNullParameter(username, "username");
		Intrinsics.checkNotNullParameter(password, "password");
		Intrinsics.checkNotNullParameter(callback, "callback");
		SessionStore.Facade facade = SessionStore.facade;
		facade.setToken(null);
		// Starting from an empty session means a failed attempt leaves no stale token or user
		// behind.
		facade.setCurrentUser(null);

		// Receives the connect result from SocketService, where null means the socket connected.
		final class ConnectCallback extends Lambda implements Function1 {
			ConnectCallback() {
				super(1);
			}

			public final void handleResult(@Nullable Exception exception) {
				// On a connect error the chain stops here; otherwise it sends the username and the
				// password hash, and TokenCallback carries the caller's callback to the next step.
				if(exception != null) {
					callback.invoke(exception);
				}
				else SessionStore.facade.login(username, AppUtils.md5Hex(password), new TokenCallback(callback, exception));
			}

			@Override
			public Object invoke(Object result) {
				this.handleResult((Exception)result);
				return Unit.INSTANCE;
			}
		}
		SocketService.Companion.connect(ip, isSecure, new ConnectCallback());
	}

	@NonNull
	public static final String formatTime(@NonNull Date date) {
		Intrinsics.checkNotNullParameter(date, "date");
		// HH is the 24-hour clock, so a quarter past two in the afternoon prints "14:15";
		// Locale.UK keeps the output the same whatever the device locale is.
		String format = new SimpleDateFormat("HH:mm", Locale.UK).format(date);
		Intrinsics.checkNotNullExpressionValue(format, "format.format(date)");
		return format;
	}

	/**
	 * Returns 32 lowercase hex characters for the 16-byte digest, or an empty string if MD5 is
	 * unavailable.
	 */
	@NonNull
	public static final String md5Hex(@NonNull String input) {
		Intrinsics.checkNotNullParameter(input, "<this>");

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			Charset charset = Charsets.UTF_8;
			// Encoding as UTF-8 makes the hash independent of the platform default charset.
			byte[] bytes = input.getBytes(charset);
			Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
			digest.update(bytes);
			byte[] messageDigest = digest.digest();
			StringBuilder hexString = new StringBuilder();
			Intrinsics.checkNotNullExpressionValue(messageDigest, "messageDigest");
			int index = 0;

			for(int length = messageDigest.length; index < length; ++index) {
				// Java bytes are signed, so masking with 255 maps -1 to 255 and toHexString gives
				// "ff" instead of "ffffffff"; a byte of 10 gives "a", which becomes "0a".
				byte b = messageDigest[index];
				String hex;

				// left-pad each byte to two hex digits
				for(hex = Integer.toHexString(b & 255); hex.length() < 2; hex = '0' + hex) {
					;
				}

				hexString.append(hex);
			}

			String result = hexString.toString();
			Intrinsics.checkNotNullExpressionValue(result, "hexString.toString()");
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Callers get an empty string here, not an exception.
			return "";
		}
	}
}
