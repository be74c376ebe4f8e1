/*
 * Host glue (Robolectric is the Android host here): makes a stand-in DM service the service that
 * an app's bind of com.samsung.syncservice reaches. Call it before the Application's onCreate.
 */
package com.samsung.syncservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

public final class StandInHost {

    /** The service the last bind() made. */
    public static StandInDMService service;

    private StandInHost() {
    }

    public static StandInDMService bind(Application app) {
        service = new StandInDMService();
        Intent intent = new Intent("com.samsung.syncservice.dm.ISyncmlDMService")
                .setPackage("com.samsung.syncservice");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.samsung.syncservice", StandInDMService.class.getName()),
                service);
        return service;
    }

    /**
     * Puts a static field of the app back to its first value, as a new process has it; null
     * stands for the field type's first value (0, false or null).
     */
    public static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Class<?> t = f.getType();
            f.set(null, value != null || !t.isPrimitive() ? value
                    : t == boolean.class ? (Object) false : (Object) 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setStatic(String className, String name, Object value) {
        try {
            setStatic(Class.forName(className), name, value);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
