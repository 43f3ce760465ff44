/*
 * Reads an ambience rule from a JSON object and writes it back as JSON. The constructor treats
 * every key as optional: a missing or -1 id, a missing name or time, an unknown type code and a
 * missing list all leave that field null. toJson then writes every key. A rule read without list
 * keys therefore comes back with empty arrays, and reading that output again gives empty lists
 * rather than null.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AmbienceRule {
    /**
     * Integer codes from the ambiencesWithAsStart array, in array order; null when the key was
     * absent or not an array.
     */
    private List ambiencesWithAsStart;
    /**
     * Same shape as ambiencesWithAsStart, read from the ambiencesWithAsStop key.
     */
    private List ambiencesWithAsStop;
    private Integer id;
    private String name;
    private String time;
    private TriggerType type;

    public enum TriggerType {
        INTERRUPT_TRIGGER(0),
        TIMED_TRIGGER(1),
        SENSOR_TRIGGER(2),
        CONDITION_TRIGGER(3);

        /**
         * Value stored under the JSON type key; the constructor matches on this code, not on
         * ordinal().
         */
        private final int code;

        private TriggerType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    public AmbienceRule(JSONObject json) throws JSONException {
        ArrayList startList;
        ArrayList stopList;
        Intrinsics.checkNotNullParameter(json, "json");
        // -1 doubles as the not-present marker, so {"id": -1} and a rule with no id both give a
        // null id, which toJson then writes as JSON null.
        Integer idValue = Integer.valueOf(json.optInt("id", -1));
        if (idValue.intValue() == -1) {
            idValue = null;
        }
        this.id = idValue;
        this.name = json.optString("name", (String) null);
        TriggerType triggerType = null;
        int index = 0;
        // Linear search over the declared constants: type 2 stops at SENSOR_TRIGGER, while 7 or a
        // missing key (read as -1) finds no match and leaves type null.
        int typeCode = json.optInt("type", -1);
        TriggerType[] values = TriggerType.values();
        int length = values.length;
        while (true) {
            if (index >= length) {
                break;
            }
            TriggerType candidate = values[index];
            if (candidate.getCode() == typeCode) {
                triggerType = candidate;
                break;
            }
            index++;
        }
        this.type = triggerType;
        JSONArray startArray = json.optJSONArray("ambiencesWithAsStart");
        if (startArray != null) {
            int startLength = startArray.length();
            startList = new ArrayList(startLength);
            for (int i = 0; i < startLength; i++) {
                // getInt throws JSONException for an element it cannot read as a number, which
                // aborts the whole constructor.
                startList.add(Integer.valueOf(startArray.getInt(i)));
            }
        } else {
            startList = null;
        }
        this.ambiencesWithAsStart = startList;
        JSONArray stopArray = json.optJSONArray("ambiencesWithAsStop");
        if (stopArray != null) {
            int stopLength = stopArray.length();
            stopList = new ArrayList(stopLength);
            for (int i = 0; i < stopLength; i++) {
                stopList.add(Integer.valueOf(stopArray.getInt(i)));
            }
        } else {
            stopList = null;
        }
        this.ambiencesWithAsStop = stopList;
        // Read last; a missing key leaves time null, the same as name.
        this.time = json.optString("time", (String) null);
    }

    /**
     * Every key is always written. A null id, name, type or time becomes JSONObject.NULL, and a
     * null list is replaced with CollectionsKt.emptyList() before wrapping.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        Integer idValue = this.id;
        object.put("id", idValue != null ? idValue : JSONObject.NULL);
        Object nameValue = this.name;
        if (nameValue == null) {
            nameValue = JSONObject.NULL;
        }
        object.put("name", nameValue);
        TriggerType triggerType = this.type;
        object.put("type", triggerType != null ? Integer.valueOf(triggerType.getCode()) : JSONObject.NULL);
        List<Number> startList = this.ambiencesWithAsStart;
        if (startList == null) {
            startList = CollectionsKt.emptyList();
        }
        object.put("ambiencesWithAsStart", new JSONArray((Collection<?>) startList));
        List<Number> stopList = this.ambiencesWithAsStop;
        if (stopList == null) {
            stopList = CollectionsKt.emptyList();
        }
        object.put("ambiencesWithAsStop", new JSONArray((Collection<?>) stopList));
        String timeValue = this.time;
        object.put("time", timeValue != null ? timeValue : JSONObject.NULL);
        return object;
    }
}
