/*
 * A marker interface with no members.
 */
package selrovo;

public interface Resolver {
}
