/*
 * Wraps a class, or an object with its runtime class, and finds constructors and methods whose
 * parameter types fit the given arguments. It then invokes them with access checks turned off.
 * Each successful non-void call returns a new wrapper around the result, so calls chain. Every
 * reflective failure surfaces as the unchecked ReflectException.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reaches classes, constructors and methods by name: reflect(...).newInstance().method(...).get().
 * A wrapped class calls static methods; a wrapped object calls its own. A void method keeps the
 * current wrapper, so calls can be chained.
 */
public class ReflectUtils {
    /**
     * The class searched for members: the runtime class of a made or returned object, or the
     * declared return type when the result is null.
     */
    private final Class<?> type;
    /**
     * Null when a class is wrapped, which limits method to static methods.
     */
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    /**
     * Any failure of Class.forName, including a missing class or a failing static initializer,
     * comes out as ReflectException.
     */
    public static ReflectUtils reflect(String className) throws ReflectException {
        try {
            return reflect(Class.forName(className));
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectUtils reflect(Class<?> clazz) {
        return new ReflectUtils(clazz, null);
    }

    /**
     * The first declared constructor of any access whose parameters fit the arguments is used.
     * getDeclaredConstructors has no fixed order, so when two overloads both fit, which one runs
     * isn't fixed. Exceptions thrown by the constructor come wrapped.
     */
    public ReflectUtils newInstance(Object... args) throws ReflectException {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (matches(c.getParameterTypes(), args)) {
                try {
                    c.setAccessible(true);
                    Object o = c.newInstance(args);
                    return new ReflectUtils(o.getClass(), o);
                } catch (Throwable e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + ".<init>"));
    }

    public ReflectUtils method(String name, Object... args) throws ReflectException {
        Method m = findMethod(name, args);
        // Checked before invoke, since invoking an instance method on a null receiver would throw
        // NullPointerException.
        if (object == null && !Modifier.isStatic(m.getModifiers())) {
            throw new ReflectException(new IllegalStateException(name + " is not static"));
        }
        try {
            m.setAccessible(true);
            Object result = m.invoke(object, args);
            // Keeps the same target so setters chain: reflect(obj).method("setA",
            // 1).method("setB", 2).
            if (m.getReturnType() == void.class) {
                return this;
            }
            // A null result keeps the declared return type, so get gives null and further calls
            // reach only static methods.
            return new ReflectUtils(result == null ? m.getReturnType() : result.getClass(), result);
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private Method findMethod(String name, Object[] args) {
        // Public methods, inherited ones included, are searched first. Then declared methods up
        // the superclass chain, which reaches private and protected ones. The first fit wins, and
        // a null argument fits any reference type.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                return m;
            }
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    return m;
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                // A null argument fits any reference parameter but no primitive one.
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        // For parameter types, char is the only primitive left here.
        return Character.class;
    }

    /**
     * Unchecked, so callers need no throws clause; the cause holds the original reflective
     * exception.
     */
    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
