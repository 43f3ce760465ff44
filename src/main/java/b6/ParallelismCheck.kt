package b6

object ParallelismCheck {
    /** Checks a parallelism level: at least one task at a time. */
    fun check(parallelism: Int) {
        require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
    }
}
