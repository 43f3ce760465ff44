/*
 * Holds one event parsed from JSON and turns it into a localized sentence. The constructor reads
 * every field eagerly, so a missing key or malformed nested "params" text fails at construction
 * with JSONException. getDescription first branches on subject ("alarm" or "alarmUser"), then on
 * the integer type. It fills string-resource templates with values taken from params and returns
 * "" for any combination it does not cover. Checked exceptions raised while building the text
 * escape unchecked through sneakyThrow.
 */
package app.model;

import android.content.Context;

import com.zentazo.dona.ui.R;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmEvent {
    /**
     * Holder with no members beyond its constructors.
     */
    @NotNull
    public static final Companion companion = new Companion(null);
    /**
     * Always set by the constructor from a primitive long, so it is non-null for any constructed
     * event even though getDate is marked nullable.
     */
    private Long date;
    /**
     * Read from the JSON key "id".
     */
    private Integer alarmId;
    private Integer objectId;
    private String subject;
    /**
     * Chooses the sentence in getDescription: codes 0–5, 7, 8 and 9 under "alarm", and 0 and 1
     * under "alarmUser".
     */
    private Integer type;
    private JSONObject params;
    /**
     * name and picture are filled only for "videoIntercom" events and stay null for every other
     * subject.
     */
    private String name;
    private String picture;

    public AlarmEvent(JSONObject json) throws JSONException {
        Intrinsics.checkNotNullParameter(json, "json");
        // Each getLong, getInt or getString throws JSONException when its key is absent or cannot
        // be converted, so a partial object is never produced.
        this.date = json.getLong("date");
        this.alarmId = json.getInt("id");
        this.objectId = json.getInt("objectId");
        this.subject = json.getString("subject");
        this.type = json.getInt("type");
        // getString turns the value into text, which is then parsed, so "params" may hold either
        // JSON text such as "{\"#name\":\"Front\"}" or a nested object; non-object text throws.
        this.params = new JSONObject(json.getString("params"));
        // Intercom events need "#name" inside params (getString throws without it), while
        // "#picture" is optional.
        if (Intrinsics.areEqual(this.subject, "videoIntercom")) {
            String jsonString = json.getString("params");
            JSONObject jsonObject = new JSONObject(jsonString);
            name = jsonObject.getString("#name");
            // The has() check keeps a missing "#picture" from throwing; the field stays null
            // instead.
            picture = jsonObject.has("#picture") ? jsonObject.getString("#picture") : null;
        }
    }

    @Nullable
    public final Long getDate() {
        return date;
    }

    // Builds a localized text from the event's subject, type and params; unknown combinations give "".
    @NotNull
    public final String getDescription(@NotNull Context context) {
        // Catches everything, including JSONException from params lookups, and rethrows it
        // unchanged.
        try {
            Intrinsics.checkNotNullParameter(context, "context");

            if (Intrinsics.areEqual(subject, "alarm")) {
                // A null type matches none of the type checks and ends at one of the "" returns.
                if(type != null && type == 0){
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String template = context.getString(R.string.the_alarm_was_created);
                    Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.string.the_alarm_was_created)");
                    Object alarmName = params != null ? params.get("#name") : null;
                    // With a template holding one %s and "#name" = "Garage", the name is
                    // substituted; an absent "#name" makes params.get throw JSONException, which
                    // leaves the method through the catch.
                    String format = String.format(template, Arrays.copyOf(new Object[]{alarmName != null ? alarmName : ""}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    return format;
                }
                String result;
                if(type != null && type == 1){
                    String message;
                    // Type 1 tests its keys in a fixed order and the first match wins, so params
                    // holding both "#newName" and "#oldAlertInput" give the rename text. If none
                    // match, the flow passes the checks for types 2–5, then reaches the final
                    // branch and returns "".
                    if (params.has("#newName")) {
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        String template = context.getString(R.string.the_name_changed_to_);
                        Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.string.the_name_changed_to_)");
                        Object oldName = params != null ? params.get("#name") : null;
                        Object newName = params != null ? params.get("#newName") : null;
                        // The template takes two values, old name first and new name second.
                        Object[] format = new Object[]{oldName != null ? oldName : "", newName != null ? newName : ""};
                        message = String.format(template, format);
                        Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
                        return message;
                    }
                    if (params.has("#oldAlertInput")) {
                        message = context.getString(R.string.the_alert_input_has_changed);
                        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…_alert_input_has_changed)");
                        return message;
                    }
                    if (params.has("#oldStatusInput")) {
                        message = context.getString(R.string.the_state_input_has_changed);
                        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…_state_input_has_changed)");
                        return message;
                    }
                    if (params.has("#oldArmOutput")) {
                        message = context.getString(R.string.the_arm_alarm_has_changed);
                        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…he_arm_alarm_has_changed)");
                        return message;
                    }
                    if (params.has("#oldDisarmOutput")) {
                        message = context.getString(R.string.the_disarm_alarm_has_changed);
                        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…disarm_alarm_has_changed)");
                        return message;
                    }
                }
                if(type != null && type == 2){
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String template = context.getString(R.string.the_alarm_was_removed);
                    Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.string.the_alarm_was_removed)");
                    Object alarmName = params != null ? params.get("#name") : null;
                    result = String.format(template, Arrays.copyOf(new Object[]{alarmName != null ? alarmName : ""}, 1));
                    Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");
                    return result;
                }
                if(type != null && type == 3){
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String template = context.getString(R.string.the_alarm_is_on_alert);
                    Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.string.the_alarm_is_on_alert)");
                    Object alarmName = params != null ? params.get("#name") : null;
                    result = String.format(template, Arrays.copyOf(new Object[]{alarmName != null ? alarmName : ""}, 1));
                    Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");
                    return result;
                }
                if(type != null && type == 4){
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String template = context.getString(R.string.the_alarm_is_in_silence);
                    Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.stri….the_alarm_is_in_silence)");
                    Object alarmName = params != null ? params.get("#name") : null;
                    result = String.format(template, Arrays.copyOf(new Object[]{alarmName != null ? alarmName : ""}, 1));
                    Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");
                    return result;
                }
                if(type != null && type == 5){
                    String message;
                    // "#deactivated" takes precedence over "#activated"; params with neither give
                    // "".
                    if (params.has("#deactivated")) {
                        message = context.getString(R.string.the_alarm_was_deactivated);
                        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…he_alarm_was_deactivated)");
                    }else{
                        if (!params.has("#activated"))
                            return "";
                        message = context.getString(R.string.the_alarm_was_activated);
                        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri….the_alarm_was_activated)");
                    }
                    return message;
                }
                // Everything not yet returned lands here: 7 goes to the else branches, 8 and 9 are
                // handled inside, and any other code such as 6, 10 or null returns "".
                if(type == null || type != 7){
                    if (type != null && type == 8) {
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        String template = context.getString(R.string.the_alarm_was_armed);
                        Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.string.the_alarm_was_armed)");
                        Object alarmName = params != null ? params.get("#name") : null;
                        result = String.format(template, Arrays.copyOf(new Object[]{alarmName != null ? alarmName : ""}, 1));
                        Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");
                        return result;
                    }
                    if(type == null || type != 9){
                        return "";
                    }else{
                        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                        String template = context.getString(R.string.the_alarm_was_disarmed);
                        Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.string.the_alarm_was_disarmed)");
                        Object alarmName = params != null ? params.get("#name") : null;
                        result = String.format(template, Arrays.copyOf(new Object[]{alarmName != null ? alarmName : ""}, 1));
                        Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");
                        return result;
                    }
                } else if(!params.has("#wasArmedPreviosly")){
                    return "";
                }else{
                    String wasArmed = params != null ? params.getString("#wasArmedPreviosly") : null;
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String template = context.getString(R.string.the_alarm_previosly_by_);
                    Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.stri….the_alarm_previosly_by_)");
                    // Only the exact text "true" gives "armed"; getString turns a JSON boolean
                    // true into "true", so both forms work, and any other value, e.g. "yes", gives
                    // "disarmed".
                    String state = Intrinsics.areEqual(wasArmed, "true") ? "armed" : "disarmed";
                    // getString throws when "#user" is absent, so a type 7 event lacking it fails
                    // instead of printing an empty user.
                    Object user = params != null ? params.getString("#user") : null;
                    String format = String.format(template, Arrays.copyOf(new Object[]{state, user != null ? user : ""}, 2));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    return format;
                }
            } else if (Intrinsics.areEqual(subject, "alarmUser")) {
                // Types 0 and 1 use the same template and arguments, so both yield identical text;
                // "#user" and "#name" are both required here.
                if(type != null && type == 0){
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String template = context.getString(R.string.the_user_has_permissions_to_act_on_the_);
                    Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.stri…rmissions_to_act_on_the_)");
                    String user = params != null ? params.getString("#user") : null;
                    Object alarmName = params != null ? params.get("#name") : null;
                    String format = String.format(template, Arrays.copyOf(new Object[]{user != null ? user : "", alarmName != null ? alarmName : ""}, 2));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    return format;
                }
                if(type != null && type == 1){
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String template = context.getString(R.string.the_user_has_permissions_to_act_on_the_);
                    Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.stri…rmissions_to_act_on_the_)");
                    String user = params != null ? params.getString("#user") : null;
                    Object alarmName = params != null ? params.get("#name") : null;
                    String format = String.format(template, Arrays.copyOf(new Object[]{user != null ? user : "", alarmName != null ? alarmName : ""}, 2));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    return format;
                }
            }
            // Reached for any subject other than "alarm" or "alarmUser", including null, and for
            // "alarmUser" types other than 0 and 1.
            return "";
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its RuntimeException return type only lets this line be
            // written as a throw statement.
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    public final String getPicture() {
        return picture;
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable object is thrown as
        // it is, without wrapping.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; it only gives a public route to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
