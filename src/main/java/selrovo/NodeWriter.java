/*
 * Base for constant-derived nodes, each storing the value it read in value.
 */
package selrovo;

abstract class NodeWriter {
    Object value;
}
