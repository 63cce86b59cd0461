/*
 * Anything that can report the class loader it uses.
 */
package selrovo;

public interface Loadable {
    ClassLoader getClassLoader();
}
