package b6

object p_2 {
    /** Checks a parallelism level: at least one task at a time. */
    fun a(parallelism: Int) {
        require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
    }
}
