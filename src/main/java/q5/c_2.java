package q5;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class c_2 {
    public static final a_2 m = new a_2((DefaultConstructorMarker) null);
    private static final c_2 n = new threadlocal.ThreadLocalRandomProvider();

    public static final c_2 a() {
        return n;
    }

    public abstract int b();

    public static final class a_2 extends c_2 implements Serializable {
        private a_2() {
        }

        public a_2(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Delegates to the shared instance n through a(), so m keeps no state of its own.
         */
        @Override
        public int b() {
            return c_2.a().b();
        }
    }
}
