/*
 * Runs the dispatcher from x5.AndroidDispatcherFactory on Robolectric's paused main looper. A
 * launched coroutine must wait until the looper runs, then start on the main thread, and resume
 * after its delay only once the clock has moved 100 ms. It also checks that
 * AndroidExceptionPreHandler is found under the CoroutineExceptionHandler key.
 */
package app.dispatch

import android.os.Looper
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class MainDispatcherTest {
    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun factoryMakesADispatcherOnTheMainLooper() {
        val dispatcher = x5.AndroidDispatcherFactory().createDispatcher(emptyList<Nothing>())
        val steps = mutableListOf<String>()
        GlobalScope.launch(dispatcher) {
            steps += "started on main: ${Looper.myLooper() == Looper.getMainLooper()}"
            delay(100)
            steps += "resumed"
        }
        // launch only posts the coroutine to the main handler, so nothing has run before the
        // looper is idled.
        assertTrue(steps.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("started on main: true"), steps)
        // idleFor moves the looper's clock forward by 100 ms, which releases the task that
        // delay(100) scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(2, steps.size)
        assertTrue(dispatcher.isDispatchNeeded(EmptyCoroutineContext))
        // The test itself runs on the main looper's thread, so the immediate variant runs work in
        // place with no dispatch.
        assertFalse(dispatcher.immediate.isDispatchNeeded(EmptyCoroutineContext))
        assertTrue(mainDispatcher is HandlerContext)
    }

    @Test
    fun preHandlerIsTheContextsExceptionHandler() {
        val handler = x5.AndroidExceptionPreHandler()
        assertSame(handler, (EmptyCoroutineContext + handler)[CoroutineExceptionHandler])
        // API 35 has no platform pre-handler to forward to
        handler.handleException(EmptyCoroutineContext, IllegalStateException())
    }
}
