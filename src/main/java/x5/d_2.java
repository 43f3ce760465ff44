package x5;

import p5.DefaultConstructorMarker;

import w5.MainCoroutineDispatcher;
import w5.k0_2;

public abstract class d_2 extends MainCoroutineDispatcher implements k0_2 {
    private d_2() {
    }

    /**
     * Only delegates to the private constructor; the marker argument is never read.
     */
    public d_2(DefaultConstructorMarker constructorMarker) {
        this();
    }
}
