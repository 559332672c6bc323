/** Stand-in for the vivo ad SDK's ReflectUtils: reflection helpers that return null on failure. */
package com.vivo.mobilead.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /** New instance through the no-arg constructor, or null when absent or failing. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            Log.d(TAG, "newInstance failed: " + className + " " + t);
            return null;
        }
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] types, Object[] args) {
        if (clazz == null) {
            return null;
        }
        try {
            Method method = findMethod(clazz, name, types);
            return method.invoke(null, args == null ? new Object[0] : args);
        } catch (Throwable t) {
            Log.d(TAG, "invokeStaticMethod failed: " + name + " " + t);
            return null;
        }
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = findMethod(target.getClass(), name, types);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (Throwable t) {
            Log.d(TAG, "invokeMethod failed: " + name + " " + t);
            return null;
        }
    }

    // Public methods first, then declared ones up the class chain.
    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        Class<?>[] params = types == null ? new Class<?>[0] : types;
        try {
            return clazz.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, params);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignore) {
                }
            }
            throw e;
        }
    }
}
