/*
 * Tests two coroutine helpers. For callbackFlow, the producer sends into the returned channel and
 * its awaitClose block runs once the channel is cancelled. For AbstractSlotAllocator, small Slot
 * and Allocator subclasses check that the slot array grows, that freed slots are handed out again
 * and that their waiters are resumed.
 */
package app.flow

import app.slots.AbstractSlot
import app.slots.AbstractSlotAllocator
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

class CallbackFlowTest {
    @Test
    fun producerSendsAndAwaitCloseRunsItsBlockWhenCancelled() = runBlocking {
        var closed = false
        val channel = callbackFlow<Int>(this) {
            send(1)
            awaitClose { closed = true }
        }
        assertEquals(1, channel.receive())
        channel.cancel()
        (channel as Job).join()
        assertTrue(closed)
    }

    private class Slot : AbstractSlot() {
        var taken = false
        var waiter: Continuation<Unit>? = null

        /**
         * allocate succeeds only when the slot was free, and it marks the slot taken either way:
         * also sets taken only after the old value has been read.
         */
        override fun allocate(owner: AbstractSlotAllocator) = !taken.also { taken = true }

        override fun release(owner: AbstractSlotAllocator): Array<Continuation<Unit>?> {
            taken = false
            // The waiter is handed back so that freeSlot can resume it.
            return arrayOf(waiter)
        }
    }

    private class Allocator : AbstractSlotAllocator() {
        override fun newSlotArray(size: Int) = arrayOfNulls<AbstractSlot>(size)
        override fun createSlot() = Slot()
        fun take() = allocateSlot() as Slot
        fun free(slot: Slot) = freeSlot(slot)
        fun size() = slots!!.size
    }

    @Test
    fun slotAllocatorGrowsReusesFreedSlotsAndResumesTheirWaiters() {
        val allocator = Allocator()
        val slots = List(3) { allocator.take() }
        // Three distinct slots, so no slot was handed out twice while still taken.
        assertEquals(3, slots.toSet().size)
        // After three allocations the array holds 4, more places than slots in use.
        assertEquals(4, allocator.size())
        var resumed = false
        slots[0].waiter = Continuation(EmptyCoroutineContext) { resumed = true }
        allocator.free(slots[0])
        // Freeing the slot resumed the waiter that release returned before free came back.
        assertTrue(resumed)
        // One of the next two allocations returns the freed slot instead of always making a new
        // one.
        assertTrue(slots[0] in listOf(allocator.take(), allocator.take()))
    }
}
