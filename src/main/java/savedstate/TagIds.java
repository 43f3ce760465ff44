/*
 * Holds the view tag key that ViewsKt uses to store a RegistryOwner.
 */
package savedstate;

public abstract class TagIds {
    public static final int ownerTagKey = 2131296726;
}
