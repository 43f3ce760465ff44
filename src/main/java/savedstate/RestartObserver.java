package savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Watches an owner until it is created, then stops watching: the restart is done by then.
 */
final class RestartObserver implements LifecycleEventObserver {
    private final RegistryOwner owner;

    RestartObserver(RegistryOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            owner.getLifecycle().removeObserver(this);
        }
    }
}
