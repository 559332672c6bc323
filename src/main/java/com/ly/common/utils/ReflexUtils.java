/*
 * Looks up classes and builds instances by name through reflection. Every failure becomes null, so
 * callers test the result instead of catching.
 */
package com.ly.common.utils;

import java.lang.reflect.Constructor;

public class ReflexUtils {

    /**
     * null when the class is absent.
     */
    public static Class<?> getClass(String className) {
        // Catches Throwable, not just Exception, so linkage and initializer errors raised while
        // loading also give null.
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * null when the class or constructor is absent or the constructor fails.
     */
    public static Object invokeConstructor(String className, Class[] parameterTypes, Object[] args) {
        // setAccessible allows private constructors. parameterTypes must match the declared
        // signature exactly; for example, an int parameter needs int.class, not Integer.class. The
        // failure is logged before null is returned.
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            LogUtils.log("invokeConstructor " + className + ": " + e);
            return null;
        }
    }
}
