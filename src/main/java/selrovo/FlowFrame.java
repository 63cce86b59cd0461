/*
 * Final type with no members; FlowState holds an array of it.
 */
package selrovo;

final class FlowFrame {
}
