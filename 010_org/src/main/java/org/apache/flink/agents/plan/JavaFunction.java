package org.apache.flink.agents.plan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** A static Java method that an action runs, found by class, name and parameter types. */
public class JavaFunction {
    private final Method method;

    public JavaFunction(Class<?> clazz, String methodName, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        this.method = clazz.getMethod(methodName, parameterTypes);
    }

    /** Invokes the method; what it throws is rethrown as it is, not wrapped by reflection. */
    public Object call(Object... args) throws Exception {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }
}
