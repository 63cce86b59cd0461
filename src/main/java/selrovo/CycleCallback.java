/*
 * An OrderCallback built from the same resolver and node array, with no behavior of its own.
 */
package selrovo;

class CycleCallback extends OrderCallback {
    CycleCallback(DependencyResolver resolver, OrderNode[] entries) {
        super(resolver, entries);
    }
}
