package selrovo;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/** Looks up a declared constructor of the target class with the given parameter types. */
final class ConstructorLookupAction implements PrivilegedExceptionAction {
    final Class targetClass;
    final Class[] parameterTypes;

    ConstructorLookupAction(Class targetClass, Class[] parameterTypes) {
        this.targetClass = targetClass;
        this.parameterTypes = parameterTypes;
    }

    @Override
    public Object run() throws Exception {
        // Also matches non-public constructors; when none matches the parameter types,
        // NoSuchMethodException propagates out of run.
        return targetClass.getDeclaredConstructor(parameterTypes);
    }

    static Constructor getDeclaredConstructor(Class targetClass, Class[] parameterTypes) throws NoSuchMethodException {
        try {
            return (Constructor) AccessController.doPrivileged(new ConstructorLookupAction(targetClass, parameterTypes));
        } catch (PrivilegedActionException e) {
            throw (NoSuchMethodException) e.getCause();
        }
    }
}
