/*
 * Holds one static method that takes nothing and does nothing.
 */
package app.network;

public abstract class Placeholder {

    public static void noop() {
    }
}
