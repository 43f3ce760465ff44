/*
 * Models an automation that is read from JSON and written back to it: a name, playing and enabled
 * flags, start and stop trigger lists, a condition list, and two integers for a first action. The
 * JSON constructor turns a missing or -1 integer and a missing flag into null. It falls back to an
 * empty list when an array is absent, empty or fails to parse. toJson writes every field back,
 * with JSON null for null fields, and applyUpdate merges a partial JSON update into an existing
 * instance. AmbienceRule and Condition each supply a JSON constructor and toJson, which these
 * methods call once per element.
 */
package app.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Automation {

    /**
     * Null when the JSON had no id or had -1, because -1 doubles as the absent marker.
     */
    private Integer id;
    private String name;
    /**
     * Null means the key was missing at construction, and applyUpdate never turns a null flag into
     * a value.
     */
    private Boolean isPlaying, enabled;
    /**
     * Never null after construction, since an absent, empty or unparseable array becomes an empty
     * list.
     */
    private List<AmbienceRule> startTriggers, stopTriggers;
    private List<Condition> conditions;
    /**
     * Same -1 rule as id, so a stored -1 cannot be represented and reads back as null.
     */
    private Integer firstAction, firstActionType;


    /**
     * Holds no state or methods; the constructor that takes a marker only delegates to the private
     * one.
     */
    @NonNull
    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public Automation(@NonNull JSONObject json) {
        // optInt returns -1 when the key is missing and also when its value is not a number, so
        // both cases end up as null, as does a literal -1.
        Integer parsedId = json.optInt("id", -1);
        id = parsedId != -1 ? parsedId : null;

        name = json.optString("name",null);
        // optBoolean alone cannot tell a missing key from false, so the has check below resets a
        // missing key to null.
        isPlaying = Boolean.valueOf(json.optBoolean("isPlaying", false));
        if (!json.has("isPlaying")) {
            isPlaying = null;
        }
        enabled = Boolean.valueOf(json.optBoolean("enabled", false));
        if (!json.has("enabled")) {
            enabled = null;
        }
        // Any exception while building the list discards the elements already parsed and leaves an
        // empty list. For example, with [{...}, 5] the second getJSONObject throws, and
        // startTriggers ends up empty rather than one rule long.
        List<AmbienceRule> startList = null;
        try {
            final JSONArray array = json.optJSONArray("startTriggers");
            if (array != null && array.length() > 0) {
                int length = array.length();
                startList = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    startList.add(new AmbienceRule(array.getJSONObject(index)));
                }
            }
            // Reached for a missing key, a non-array value or a zero-length array, and each of
            // these becomes the same empty list.
            if (startList == null) {
                startList = CollectionsKt.emptyList();
            }
        }
        catch (Exception exception) {
            startList = CollectionsKt.emptyList();
        }
        startTriggers = startList;
        // Same parse-or-empty rule as startTriggers.
        List<AmbienceRule> stopList = null;
        try {
            final JSONArray array2 = json.optJSONArray("stopTriggers");
            if (array2 != null && array2.length() > 0) {
                int length = array2.length();
                stopList = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    stopList.add(new AmbienceRule(array2.getJSONObject(index)));
                }
            }
            if (stopList == null) {
                stopList = CollectionsKt.emptyList();
            }
        }
        catch (Exception exception) {
            stopList = CollectionsKt.emptyList();
        }
        stopTriggers = stopList;
        // Same rule again, this time building Condition objects.
        List<Condition> conditionList = null;
        try {
            final JSONArray array3 = json.optJSONArray("conditions");
            if (array3 != null && array3.length() > 0) {
                int length = array3.length();
                conditionList = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    conditionList.add(new Condition(array3.getJSONObject(index)));
                }
            }
            if (conditionList == null) {
                conditionList = CollectionsKt.emptyList();
            }
        }
        catch (Exception exception) {
            conditionList = CollectionsKt.emptyList();
        }
        conditions = conditionList;

        // Same -1 sentinel as id, so a firstAction of -1 cannot be stored.
        Integer parsedFirstAction = json.optInt("firstAction", -1);
        firstAction = parsedFirstAction != -1 ? parsedFirstAction : null;
        Integer parsedFirstActionType = json.optInt("firstActionType", -1);
        firstActionType = parsedFirstActionType != -1 ? parsedFirstActionType : null;
    }
    public final Boolean getEnabled() {
        return this.enabled;
    }
    public final Integer getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }
    public final Boolean getPlaying() {
        return this.isPlaying;
    }

    public final void setEnabled(Boolean bool) {
        this.enabled = bool;
    }

    public final void setPlaying(Boolean bool) {
        this.isPlaying = bool;
    }

    @NonNull
    public final JSONObject toJson() throws JSONException {
        // A null field is written as JSON null rather than omitted, so every key is present in the
        // output.
        JSONObject put = new JSONObject().put("id", this.id != null ? this.id : JSONObject.NULL);
        JSONObject put2 = put.put("name", this.name != null ? this.name : JSONObject.NULL);
        JSONObject put3 = put2.put("isPlaying", this.isPlaying != null ? this.isPlaying : JSONObject.NULL);
        JSONObject put4 = put3.put("enabled", this.enabled != null ? this.enabled : JSONObject.NULL);
        List<AmbienceRule> list = this.startTriggers;
        // An empty list is the default when the field is null, which gives an empty JSON array.
        // Otherwise each element's own toJson fills a list sized to the source list.
        Object obj = CollectionsKt.emptyList();
        if (list != null) {
            Iterable iterable = list;
            obj = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                ((ArrayList) obj).add(((AmbienceRule) it.next()).toJson());
            }
        }
        // Each JSON array is built from a collection of already converted JSONObjects.
        JSONObject put5 = put4.put("startTriggers", new JSONArray((Collection) obj));
        List<AmbienceRule> list2 = this.stopTriggers;
        Object obj2 = CollectionsKt.emptyList();
        if (list2 != null) {
            Iterable iterable2 = list2;
            obj2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
            Iterator it2 = iterable2.iterator();
            while (it2.hasNext()) {
                ((ArrayList) obj2).add(((AmbienceRule) it2.next()).toJson());
            }
        }
        JSONObject put6 = put5.put("stopTriggers", new JSONArray((Collection) obj2));
        List<Condition> list3 = this.conditions;
        Object obj3 = CollectionsKt.emptyList();
        if (list3 != null) {
            Iterable iterable3 = list3;
            obj3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable3, 10));
            Iterator it3 = iterable3.iterator();
            while (it3.hasNext()) {
                ((ArrayList) obj3).add(((Condition) it3.next()).toJson());
            }
        }
        JSONObject put7 = put6.put("conditions", new JSONArray((Collection) obj3));
        JSONObject put8 = put7.put("firstAction", this.firstAction != null ? this.firstAction : JSONObject.NULL);
        JSONObject put9 = put8.put("firstActionType", this.firstActionType != null ? this.firstActionType : JSONObject.NULL);
        return put9;
    }

    /**
     * Merges a partial update, where a key absent from json keeps the current value. A field that
     * is currently null stays null whatever json holds, so a name or flag missing at construction
     * cannot be set here. For the flags, setEnabled and setPlaying can fill them later.
     */
    public final void applyUpdate(JSONObject json) {
        try {
            if (name != null) {
                // optString returns the current name when the key is missing.
                name = json.optString("name", name);
            } else {
                name = null;
            }
            Boolean bool = isPlaying;
            if (bool != null) {
                isPlaying = Boolean.valueOf(json.optBoolean("isPlaying", bool.booleanValue()));
            } else {
                isPlaying = null;
            }
            Boolean bool2 = enabled;
            if (bool2 != null) {
                enabled = Boolean.valueOf(json.optBoolean("enabled", bool2.booleanValue()));
            } else {
                enabled = null;
            }
            // A present array replaces the whole list, even when it is empty, with no
            // element-by-element merge. An absent key leaves the list as it is.
            JSONArray array = json.optJSONArray("startTriggers");
            if (array != null) {
                int length = array.length();
                ArrayList<AmbienceRule> list = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    // Unlike the constructor, this loop does not swallow a bad element: the
                    // exception reaches the catch below, and the old list stays in place.
                    list.add(new AmbienceRule(array.getJSONObject(index)));
                }
                startTriggers = list;
            }
            JSONArray array2 = json.optJSONArray("stopTriggers");
            if (array2 != null) {
                int length = array2.length();
                ArrayList<AmbienceRule> list2 = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    list2.add(new AmbienceRule(array2.getJSONObject(index)));
                }
                stopTriggers = list2;
            }
            JSONArray array3 = json.optJSONArray("conditions");
            if (array3 != null) {
                int length = array3.length();
                ArrayList<Condition> list3 = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    list3.add(new Condition(array3.getJSONObject(index)));
                }
                conditions = list3;
            }
            // The fallback is the current value, or -1 when it is null, so a missing key keeps the
            // field. An explicit -1 in json clears it to null.
            Integer currentFirstAction = firstAction;
            Integer newFirstAction = json.optInt("firstAction", currentFirstAction != null ? currentFirstAction : -1);
            firstAction = newFirstAction != -1 ? newFirstAction : null;
            Integer currentFirstActionType = firstActionType;
            Integer newFirstActionType = json.optInt("firstActionType", currentFirstActionType != null ? currentFirstActionType : -1);
            firstActionType = newFirstActionType != -1 ? newFirstActionType : null;
        } catch (Throwable th) {
            // Rethrows the original exception unchanged, so a JSONException from a bad element
            // escapes even though applyUpdate declares none. Fields assigned before the failure
            // keep their new values, so a failed update can leave the object partly changed.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
