package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

/**
 * The state an owner saves and gets back: restore takes it from the bundle the owner was recreated
 * with, save writes it into the bundle the owner saves.
 */
public final class StateRegistry {
    private static final String KEY = "savedstate.StateRegistry";
    private Lifecycle lifecycle;
    private Bundle restoredState;

    void attach(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    void restore(Bundle savedState) {
        if (lifecycle == null) {
            throw new IllegalStateException("attach must be called before restore");
        }
        restoredState = savedState == null ? null : savedState.getBundle(KEY);
    }

    void save(Bundle outBundle) {
        Bundle state = new Bundle();
        if (restoredState != null) {
            state.putAll(restoredState);
        }
        outBundle.putBundle(KEY, state);
    }
}
