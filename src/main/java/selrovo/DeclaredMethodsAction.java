/*
 * PrivilegedAction whose run returns the declared methods of the class given at construction.
 */
package selrovo;

import java.security.PrivilegedAction;

final class DeclaredMethodsAction implements PrivilegedAction {
    DeclaredMethodsAction(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object run() {
        return this.clazz.getDeclaredMethods();
    }

    final Class clazz;
}
