/*
 * Finds a field by name through a class's inheritance chain, walking from the given class upward
 * until getSuperclass returns null, and returns the first match opened for reflective access.
 */
package com.tool.util.reflect;

import java.lang.reflect.Field;

public final class ReflectUtils {

    /**
     * Looks the field up in the class and then in its superclasses, and makes it accessible.
     * Returns null when no class declares it or it can't be made accessible.
     */
    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (RuntimeException e) {
                // Any runtime failure, such as a refused setAccessible, ends the search with null
                // instead of trying the superclasses; a null name also lands here, because
                // getDeclaredField throws NullPointerException for it.
                return null;
            }
        }
        return null;
    }
}
