package com.s.loader;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the static methods of the string helper and keeps those found. */
public final class MethodCache {

    private static final Map<Integer, Method> CACHE = new ConcurrentHashMap<>();

    private MethodCache() {
    }

    /** The method cached under the id, or null. */
    public static Object lookup(int id) {
        return CACHE.get(id);
    }

    /** Finds the helper's static method by name and caches it under id. */
    public static Object resolve(char first, int second, int third, int id, boolean flag, String name, Class<?>[] parameters) {
        try {
            Method method = StringHelper.class.getDeclaredMethod(name, parameters);
            CACHE.put(id, method);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }
}
