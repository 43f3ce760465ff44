/*
 * Null-safe equality: the same reference or two nulls are equal, null against non-null is not,
 * otherwise the first argument's equals decides.
 */
package util;

public abstract class ObjectUtils {
    public static boolean areEqual(Object first, Object second) {
        boolean equal = true;

        if (first != second) {
            if (first != null) {
                if (!first.equals(second)) {
                    return false;
                }
            } else {
                equal = false;
            }
        }

        return equal;
    }
}
