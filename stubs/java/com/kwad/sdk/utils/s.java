/** Stand-in for the kwad SDK's reflection helper (s): creates objects and sets fields by name. */
package com.kwad.sdk.utils;

import android.util.Log;

import java.lang.reflect.Field;

public class s {

    private static final String TAG = "s";

    /** New instance of className through its no-arg constructor, or null on failure. */
    public static Object fE(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            Log.w(TAG, "fE failed: " + className + " " + t);
            return null;
        }
    }

    /**
     * Sets the field fieldName declared on target's class or a superclass. Throws when target is
     * null, the field does not exist, or the value does not fit.
     */
    public static void a(Object target, String fieldName, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        if (target == null) {
            throw new IllegalArgumentException("target is null, field " + fieldName);
        }
        Field field = null;
        for (Class<?> c = target.getClass(); c != null && field == null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignore) {
            }
        }
        if (field == null) {
            throw new NoSuchFieldException(fieldName + " in " + target.getClass().getName());
        }
        field.setAccessible(true);
        field.set(target, value);
    }
}
