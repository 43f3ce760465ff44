/*
 * Builds a ReceiveChannel fed by a producer block running in a given scope. Inside that block,
 * awaitClose keeps the producer suspended until the channel closes, then runs cleanup.
 */
package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

public suspend fun ProducerScope<*>.awaitClose(block: () -> Unit = {}): Unit {

    // Only the producer coroutine's own Job passes this check, so a child coroutine launched
    // inside it fails.
    check(kotlin.coroutines.coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }

    try {

        // Resumes once the channel closes; a channel takes only one invokeOnClose handler. The
        // finally runs block on close and on cancellation alike.
        suspendCancellableCoroutine<Unit> { cont ->

            invokeOnClose { cont.resume(Unit) }

        }

    } finally {

        block()

    }

}

public fun <T> callbackFlow(
    scope: CoroutineScope,
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    coroutineStart: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((cause: Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<T>.() -> Unit
): ReceiveChannel<T> = CallbackFlowBuilder(
    scope.newCoroutineContext(coroutineContext),
    Channel<T>(capacity, onBufferOverflow)
).apply {
    // Registered before start, so the handler is attached before block can run.
    if (onCompletion != null) invokeOnCompletion(onCompletion)
}.apply {
    start(coroutineStart, this, block)
}
