package org.apache.flink.agents.plan.resource.python;

import java.util.Map;

/**
 * Calls into the Python interpreter that holds an agent's Python resources. The Python runtime
 * hands an implementation in.
 */
public interface PythonResourceAdapter {
    /** Calls a method of a Python object with keyword arguments. */
    Object callMethod(Object pythonObject, String methodName, Map<String, Object> kwargs);

    /** Calls a Python function by its qualified name, e.g. "module.function". */
    Object invoke(String name, Object... args);
}
