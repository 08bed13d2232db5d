/*
 * Maps each API type to the public no-argument method of UtuiClientApi that returns it, then calls
 * that method on the registered client. registerApi must run first, because it stores the client
 * and rebuilds the table. select looks up the method by type and invokes it reflectively, and
 * selectThis picks the type from an object's interfaces.
 */
package me.pelvarex.client.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import me.pelvarex.client.api.error.UtuiApiException;

/**
 * Client api selector, select api to call
 */
public class UtuiApiSelector {

    private Map<Class<?>,Method> apiMethods = new HashMap<Class<?>, Method>();
    private UtuiClientApi clientApi;

    public <T> T select(Class<T> apiType) {
        // find selector for the api type
        Method selector = apiMethods.get(apiType);
        try {
            return apiType.cast(selector.invoke(clientApi));
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("should be accessible", e);
        } catch (InvocationTargetException e) {
            // Errors and runtime exceptions thrown inside the API method are rethrown as they are,
            // and checked ones are wrapped in UtuiApiException.
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new UtuiApiException(cause);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T selectThis(T thisApi) {
        for (Class<?> cls : thisApi.getClass().getInterfaces()) {
            if (apiMethods.containsKey(cls)) {
                // the first one
                return (T)select(cls);
            }
        }
        // should not happen
        throw new UtuiApiException("No api for this " + thisApi);
    }

    public void registerApi(UtuiClientApi api) {
        clientApi = api;
        apiMethods.clear();
        // find all methods
        for (Method method : UtuiClientApi.class.getDeclaredMethods()) {
            if ((Modifier.isPublic(method.getModifiers()))
                    && (method.getParameterTypes().length == 0)) {
                // The table is keyed by return type, so methods returning the same type share one
                // entry and the last one visited wins. getApiInfo() is included, while
                // getApiInfo(boolean) is not.
                apiMethods.put(method.getReturnType(), method);
            }
        }
    }

    public UtuiClientApi selectApi() {
        return clientApi;
    }
}
