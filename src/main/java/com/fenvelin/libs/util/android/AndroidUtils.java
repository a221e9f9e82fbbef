package com.fenvelin.libs.util.android;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Lookups in the generated R classes (R.drawable, R.raw, R.id, ...) by reflection.
 */
public class AndroidUtils {

    /** The id of the resource named name in the given R class; IllegalArgumentException if none. */
    public static int getResourceIdFromResourceName(String name, Class<?> rClass) {
        try {
            Field field = rClass.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("No resource " + name + " in " + rClass.getName(), e);
        }
    }

    /** The name of the resource with the given id in the given R class; IllegalArgumentException if none. */
    public static String getResourceNameFromResourceId(Class<?> rClass, int resourceId) {
        for (Field field : rClass.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    if (field.getInt(null) == resourceId) {
                        return field.getName();
                    }
                } catch (IllegalAccessException e) {
                    // public fields only: not reached
                }
            }
        }
        throw new IllegalArgumentException("No resource " + resourceId + " in " + rClass.getName());
    }
}
