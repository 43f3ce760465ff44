/*
 * Marks a lifecycle owner that also gives access to a StateRegistry.
 */
package savedstate;

import androidx.lifecycle.LifecycleOwner;

public interface RegistryOwner extends LifecycleOwner {
    StateRegistry getRegistry();
}
