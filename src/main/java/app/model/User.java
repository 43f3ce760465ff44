/*
 * Holds an id and a name, built from JSON by Companion.fromJson. A null or missing id becomes null
 * rather than 0, and a missing name becomes null.
 */
package app.model;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * A controller user as read user returns it: an id and a name.
 */
public final class User {
    public static final Companion companion = new Companion();

    private final Integer id;
    private final String name;

    public User(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public static final class Companion {
        private Companion() {
        }

        public final User fromJson(JSONObject json) {
            Intrinsics.checkNotNullParameter(json, "json");
            // For example, {"id": 3} gives id 3 and name null, and {"name": "a"} gives id null.
            return new User(json.isNull("id") ? null : json.optInt("id"), json.optString("name", null));
        }
    }
}
