package app.dispatch

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * A continuation that resumes through [dispatcher]: on it when it asks for dispatch, else at once.
 */
internal class DispatchedContinuation<T>(
    private val dispatcher: Dispatcher,
    private val continuation: Continuation<T>
) : Continuation<T> {
    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<T>) {
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        } else {
            continuation.resumeWith(result)
        }
    }

    /** Called once the coroutine is done with it; it holds nothing to free. */
    fun q() {}
}
