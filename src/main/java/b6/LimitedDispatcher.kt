package b6

import app.dispatch.Dispatcher
import kotlin.coroutines.CoroutineContext

/**
 * A view of [dispatcher] that runs at most [parallelism] of its blocks at once; the others wait in
 * order.
 */
class LimitedDispatcher(private val dispatcher: Dispatcher, private val parallelism: Int) : Dispatcher(), Runnable {
    private val queue = ArrayDeque<Runnable>()
    private var running = 0

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        synchronized(queue) {
            queue.addLast(block)
            if (running >= parallelism) return
            running++
        }
        dispatcher.dispatch(this, this)
    }

    override fun run() {
        while (true) {
            val block = synchronized(queue) {
                queue.removeFirstOrNull() ?: run {
                    running--
                    return
                }
            }
            block.run()
        }
    }
}
