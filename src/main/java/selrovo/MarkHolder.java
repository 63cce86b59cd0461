/*
 * Final class with no members.
 */
package selrovo;

final class MarkHolder {
}
