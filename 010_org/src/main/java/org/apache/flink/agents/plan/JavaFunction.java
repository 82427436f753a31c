package org.apache.flink.agents.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A static Java method that an action runs, found by class, name and parameter types. Its JSON form
 * names them; it is read back through the thread's context class loader.
 */
public class JavaFunction {
    private final Method method;

    public JavaFunction(Class<?> clazz, String methodName, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        this.method = clazz.getMethod(methodName, parameterTypes);
    }

    @JsonCreator
    public JavaFunction(
            @JsonProperty("clazz") String clazz,
            @JsonProperty("methodName") String methodName,
            @JsonProperty("parameterTypes") List<String> parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        this(load(clazz), methodName, loadAll(parameterTypes));
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
    }

    private static Class<?>[] loadAll(List<String> names) throws ClassNotFoundException {
        Class<?>[] classes = new Class<?>[names.size()];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = load(names.get(i));
        }
        return classes;
    }

    public String getClazz() {
        return method.getDeclaringClass().getName();
    }

    public String getMethodName() {
        return method.getName();
    }

    public List<String> getParameterTypes() {
        return Arrays.stream(method.getParameterTypes())
                .map(Class::getName)
                .collect(Collectors.toList());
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
