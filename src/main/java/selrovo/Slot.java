/*
 * A marker interface with no members, used as a reference type.
 */
package selrovo;

public interface Slot {
}
