package app.pool

/**
 * A pool of reusable instances: acquire hands one out (null when none is idle), release takes one
 * back and tells whether the pool kept it.
 */
interface Pool<T : Any> {
    fun acquire(): T?

    fun release(instance: T): Boolean
}
