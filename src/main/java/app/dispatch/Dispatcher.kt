package app.dispatch

import b6.LimitedDispatcher
import b6.ParallelismCheck
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Base class for coroutine dispatchers; it is installed in a context as its continuation interceptor.
 */
abstract class Dispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    /**
     * Returns `true` if the execution of the coroutine should be performed with [dispatch]
     * method. The default implementation always returns `true`.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    /**
     * Checks [parallelism] and returns a view of this dispatcher bound to it.
     */
    public open fun limitedParallelism(parallelism: Int): Dispatcher {
        ParallelismCheck.check(parallelism)
        return LimitedDispatcher(this, parallelism)
    }

    /**
     * Dispatches execution of a runnable [block] in the given [context].
     */
    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * This is final, so every continuation is wrapped in a DispatchedContinuation, which the cast
     * in releaseInterceptedContinuation relies on.
     */
    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        // every continuation handed out by interceptContinuation is a DispatchedContinuation
        @Suppress("UNCHECKED_CAST")
        (continuation as DispatchedContinuation<*>).q()
    }

    /**
     * Format: simple class name, "@", then the hex address.
     */
    public override fun toString(): String = "$classSimpleName@$hexAddress"

    /**
     * context[Dispatcher] returns the interceptor only when it is a Dispatcher. Any other
     * ContinuationInterceptor gives null.
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, Dispatcher>(
        ContinuationInterceptor,
        { it as? Dispatcher })
}
