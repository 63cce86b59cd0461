package selrovo;

import java.lang.reflect.Method;
import java.security.AccessController;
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

    static Method[] getDeclaredMethods(Class clazz) {
        return (Method[]) AccessController.doPrivileged(new DeclaredMethodsAction(clazz));
    }
}
