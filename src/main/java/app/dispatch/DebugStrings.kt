/*
 * Debug labels: the identity hash in hex, and the simple class name.
 */
package app.dispatch

internal val Any.hexAddress: String
    get() = Integer.toHexString(System.identityHashCode(this))

internal val Any.classSimpleName: String
    get() = this::class.java.simpleName
