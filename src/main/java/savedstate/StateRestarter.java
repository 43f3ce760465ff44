/*
 * Ties a StateRegistry to a RegistryOwner's lifecycle so that saved state can be restored and
 * saved. An instance comes from create or Factory.create and must be registered while the owner's
 * lifecycle is still INITIALIZED. registerRestarter adds a RestartObserver and attaches the
 * registry to the lifecycle. performRestore registers on demand and hands the Bundle to the
 * registry only before the owner reaches STARTED. saveState writes the registry's contents into an
 * outgoing Bundle.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StateRestarter {
    public static final Factory factory = new Factory(null);
    /**
     * Set once registration succeeds, so that performRestore registers only when it has not been
     * done yet.
     */
    private boolean attached;
    private final RegistryOwner owner;
    private final StateRegistry registry;

    /**
     * The marker argument is ignored; this only forwards to the private constructor.
     */
    public StateRestarter(RegistryOwner registryOwner, DefaultConstructorMarker constructorMarker) {
        this(registryOwner);
    }

    private StateRestarter(RegistryOwner registryOwner) {
        this.owner = registryOwner;
        this.registry = new StateRegistry();
    }

    public static final StateRestarter create(RegistryOwner registryOwner) {
        return factory.create(registryOwner);
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Factory() {
        }

        public final StateRestarter create(RegistryOwner registryOwner) {
            Intrinsics.checkNotNullParameter(registryOwner, "owner");
            return new StateRestarter(registryOwner, null);
        }
    }

    public final StateRegistry getRegistry() {
        return this.registry;
    }

    public final void registerRestarter() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Registering after the lifecycle has left INITIALIZED is rejected by the throw below.
        if (lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED) {
            lifecycle.addObserver(new RestartObserver(this.owner));
            this.registry.attach(lifecycle);
            this.attached = true;
            return;
        }
        throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    }

    public final void performRestore(Bundle savedState) {
        if (!this.attached) {
            registerRestarter();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is allowed while the owner is INITIALIZED or CREATED, and any state at or
        // beyond STARTED throws.
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            this.registry.restore(savedState);
            return;
        }
        throw new IllegalStateException("performRestore cannot be called when owner is " + lifecycle.getCurrentState());
    }

    public final void saveState(Bundle out) {
        // A null outgoing Bundle fails here, before the registry is touched.
        Intrinsics.checkNotNullParameter(out, "outBundle");
        this.registry.save(out);
    }
}
