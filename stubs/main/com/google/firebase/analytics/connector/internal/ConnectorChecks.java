// Stand-in for the analytics connector's checks on origins, names and parameters (part of a Google
// service that can't be had here). Its rules are plain ones of its own: an origin or a name is a
// non-empty word that doesn't start with "_" (kept for the service), at most 40 characters long.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class ConnectorChecks {
    private ConnectorChecks() {
    }

    private static boolean isName(String name) {
        return name != null && !name.isEmpty() && !name.startsWith("_") && name.length() <= 40;
    }

    /** Whether origin may log at all. */
    public static boolean isOriginAllowed(String origin) {
        return isName(origin);
    }

    /** Whether origin may set the user property name. */
    public static boolean isUserPropertyAllowed(String origin, String name) {
        return isName(name);
    }

    /** Whether an event name and its parameter names are allowed. */
    public static boolean isEventAllowed(String name, Bundle params) {
        if (!isName(name)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isName(key)) {
                return false;
            }
        }
        return true;
    }

    /** Whether origin may log the event name: an origin doesn't log events under its own name. */
    public static boolean isEventAllowedForOrigin(String origin, String name, Bundle params) {
        return !name.equals(origin);
    }

    /** Prepares params before logging; this stand-in adds nothing. */
    public static void prepareParams(String origin, String name, Bundle params) {
    }
}
