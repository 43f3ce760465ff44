package app.flow

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlin.coroutines.CoroutineContext

/**
 * The producer coroutine of callbackFlow: it sends into [_channel] and is read through it. The
 * channel closes when the producer completes, with the failure when it fails.
 */
@OptIn(InternalCoroutinesApi::class)
internal class CallbackFlowBuilder<E>(
    parentContext: CoroutineContext,
    private val _channel: Channel<E>
) : AbstractCoroutine<Unit>(parentContext, true, true), ProducerScope<E>, Channel<E> by _channel {
    override val channel: SendChannel<E>
        get() = this

    override val isActive: Boolean
        get() = super.isActive

    override fun onCompleted(value: Unit) {
        _channel.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        _channel.close(cause)
    }

    /** Cancelling the reader's side cancels the producer too. */
    override fun cancel(cause: CancellationException?) {
        val exception = cause ?: CancellationException("Producer was cancelled")
        _channel.cancel(exception)
        cancelCoroutine(exception)
    }
}
