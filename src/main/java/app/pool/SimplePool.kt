/*
 * Holds reusable instances in a fixed-capacity stack: release pushes onto the top slot, acquire
 * pops the most recently released one, and size counts the filled slots.
 */
package app.pool

open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    private val pool: Array<Any?>
    private var size: Int = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    private fun contains(o: Any?): Boolean {
        for (i in 0 until size) {
            if (pool[i] === o) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // Scans by identity, so releasing the same instance twice throws IllegalStateException.
        check(!contains(instance)) { "Already in the pool!" }
        if (size < pool.size) {
            pool[size] = instance
            ++size
            return true
        }
        // When full, the instance is not kept.
        return false
    }

    override fun acquire(): T? {
        if (size > 0) {
            val result = pool[--size] as T
            pool[size] = null
            return result
        }
        return null
    }
}
