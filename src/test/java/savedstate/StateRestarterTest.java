package savedstate;

import static org.junit.Assert.*;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateRestarterTest {
    static final class Owner implements RegistryOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        public StateRegistry getRegistry() {
            return null;
        }
    }

    @Test
    public void restoresBeforeStartAndSavesIntoABundle() {
        Owner owner = new Owner();
        StateRestarter restarter = StateRestarter.create(owner);
        Bundle saved = new Bundle();
        saved.putBundle("savedstate.StateRegistry", new Bundle());
        saved.getBundle("savedstate.StateRegistry").putString("k", "v");
        restarter.performRestore(saved);
        assertEquals(1, owner.lifecycle.getObserverCount());
        owner.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        assertEquals(0, owner.lifecycle.getObserverCount());
        assertThrows(IllegalStateException.class, () -> restarter.performRestore(saved));
        Bundle out = new Bundle();
        restarter.saveState(out);
        assertEquals("v", out.getBundle("savedstate.StateRegistry").getString("k"));
        assertThrows(IllegalStateException.class, () -> StateRestarter.create(owner).registerRestarter());
    }
}
