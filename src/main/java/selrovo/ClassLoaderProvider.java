/*
 * Supplies the class loader for a Loadable; ClassData opens class resources through it.
 */
package selrovo;

public interface ClassLoaderProvider {
    ClassLoader getClassLoader(Loadable owner);
}
