package app.pool2;

/**
 * Marks whether a Poolable object is back in its pool (recycled) or handed out.
 */
public class StateHolder {
    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
