/*
 * Hands out reusable slots from an array that doubles in size when full, scanning from a rotating
 * cursor until a slot accepts allocation. Freeing a slot releases it under the lock, then resumes
 * the waiters it returns outside the lock.
 */
package app.slots

import kotlin.coroutines.Continuation

abstract class AbstractSlotAllocator
{
	protected var slots : Array<AbstractSlot?>? = null
		private set

	private var slotCount = 0

	private var cursor = 0

	protected abstract fun newSlotArray(size : Int) : Array<AbstractSlot?>

	protected abstract fun createSlot() : AbstractSlot

	protected fun allocateSlot() : AbstractSlot
	{
		synchronized(this) {
			var slot : AbstractSlot?

			if (slots == null) {

				slots = newSlotArray(2)
			}

			else if (slotCount >= slots!!.count()) {
				// For example, a count of 2 in a 2-entry array grows it to 4. The new entries are
				// null and are filled later by createSlot.
				slots = slots!!.copyOf(slots!!.count() * 2)
			}

			do
			{
				if ((slots!![cursor].also { slot = it }) == null)
				{
					slot = createSlot()
					slots!![cursor] = slot
				}

				if (++cursor >= slots!!.count()) {
					cursor = 0
				}
			}
			while (slot!!.allocate(this) == false)

			slotCount += 1

			return slot!!
		}
	}

	protected fun freeSlot(slot : AbstractSlot)
	{
		val waiters : Array<Continuation<Unit>?>

		synchronized(this) {

			if (--slotCount == 0) {
				cursor = 0
			}

			waiters = slot.release(this)
		}

		// Waiters are resumed after the lock is released.
		for (slotOperation in waiters) {
			slotOperation?.resumeWith(Result.success(Unit))
		}
	}
}
