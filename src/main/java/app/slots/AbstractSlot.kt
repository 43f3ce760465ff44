package app.slots

import kotlin.coroutines.Continuation

/**
 * One slot of an [AbstractSlotAllocator], called under the allocator's lock.
 */
abstract class AbstractSlot {
    /** Takes the slot for [owner]; false when it is already taken. */
    abstract fun allocate(owner: AbstractSlotAllocator): Boolean

    /** Frees the slot and returns the continuations waiting on it, to be resumed. */
    abstract fun release(owner: AbstractSlotAllocator): Array<Continuation<Unit>?>
}
