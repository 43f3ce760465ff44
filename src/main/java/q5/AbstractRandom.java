/*
 * Declares a source of random ints whose subclasses supply nextInt. A single shared default is
 * built from threadlocal.ThreadLocalRandomProvider when the class loads, and getDefaultRandom
 * hands it out. DEFAULT keeps no state and answers every call from that shared default.
 */
package q5;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractRandom {
    public static final Default DEFAULT = new Default((DefaultConstructorMarker) null);
    /**
     * Built once when the class loads, and every DEFAULT.nextInt call reaches this same object.
     */
    private static final AbstractRandom defaultRandom = new threadlocal.ThreadLocalRandomProvider();

    public static final AbstractRandom getDefaultRandom() {
        return defaultRandom;
    }

    public abstract int nextInt();

    public static final class Default extends AbstractRandom implements Serializable {
        private Default() {
        }

        /**
         * The marker is never read, and DEFAULT is created by passing null for it.
         */
        public Default(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Delegates to the shared instance defaultRandom through getDefaultRandom(), so DEFAULT keeps no state of its own.
         */
        @Override
        public int nextInt() {
            return AbstractRandom.getDefaultRandom().nextInt();
        }
    }
}
