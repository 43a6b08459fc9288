/*
 * Reads a field of an object by name through reflection, and lists two StrictMode policy class
 * names paired by index with their setter names.
 */
package com.bribeza.base.util;

import java.lang.reflect.Field;

public final class ReflectUtils {

    public static final String[] strictModePolicyClasses = {
            "android.os.StrictMode$ThreadPolicy",
            "android.os.StrictMode$VmPolicy"
    };

    public static final String[] strictModePolicySetters = {
            "setThreadPolicy",
            "setVmPolicy"
    };

    /**
     * Looks only at fields declared on the object's runtime class, not inherited ones, and returns
     * null when the field is missing or unreadable. The object must be non-null, since getClass
     * runs outside the try.
     */
    public static Object getPrivateField(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        Object fieldValue = null;
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = field.get(object);
        } catch (NoSuchFieldException e) {
            ExceptionUtils.logException(e);
        } catch (Exception e) {
            ExceptionUtils.logException(e);
        }
        return fieldValue;
    }
}
