/*
 * Compares and copies objects field by field through reflection. It walks the fields declared by
 * the runtime class and then by each superclass up to Object. isChanged reports whether any
 * non-static, non-transient field differs by equals. copy makes a shallow copy that shares every
 * referenced value with the original.
 */
package org.selranix.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class GameObjectReflector {

    /**
     * Examples: a null original gives true; an Integer against a Long gives true because the
     * classes differ; two objects of one class that differ only in a transient field give false.
     */
    public static boolean isChanged(Object originalVersion, Object newVersion) {

        if (originalVersion == null) {
            return true;
        }
        Class<? extends Object> currentType = originalVersion.getClass();
        if (!originalVersion.getClass().equals(newVersion.getClass())) {
            //those actually represent different objects
            return true;
        }
        return checkIsChanged(originalVersion, newVersion, currentType);
    }

    public static boolean checkIsChanged(Object originalVersion, Object newVersion, Class<? extends Object> currentType) {
        for (Field field : currentType.getDeclaredFields()) {

            // Transient and static fields play no part in the comparison.
            if (Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            try {

                field.setAccessible(true);
                // Fields are compared with equals, so array fields are compared by identity.
                if (!isEqual(field.get(originalVersion), field.get(newVersion))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The recursion ends after Object, whose superclass is null.
        if (currentType.getSuperclass() != null) {
            return checkIsChanged(originalVersion, newVersion, currentType.getSuperclass());
        }
        return false;
    }

    private static boolean isEqual(Object originalValue, Object newValue) {

        if (originalValue == null) {
            return newValue == null;
        }
        return originalValue.equals(newValue);
    }

    /**
     * Needs an accessible no-argument constructor; if creation or copying fails, null is returned.
     */
    public static <T> T copy(T originalObject) {

        try {
            T newObject = (T) originalObject.getClass().newInstance();
            copyValues(originalObject, newObject, originalObject.getClass());
            return newObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copyValues(Object originalObject, Object newObject, Class<?> type) {

        for (Field field : type.getDeclaredFields()) {

            // Unlike the comparison, this copies transient fields as well.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            try {

                field.setAccessible(true);
                // Only the reference is copied, so the original and the copy share mutable field
                // values.
                field.set(newObject, field.get(originalObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (type.getSuperclass() != null) {
            copyValues(originalObject, newObject, type.getSuperclass());
        }
    }

}
