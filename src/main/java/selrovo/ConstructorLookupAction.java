package selrovo;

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
}
