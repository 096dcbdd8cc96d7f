/*
 * Reads Android system properties by loading android.os.SystemProperties through the context's
 * class loader and invoking its static get method by reflection. The class and method are looked
 * up again on every call, and failures turn into a fallback value instead of an exception.
 */
package brivaza.tnt.samsungdevicetest.testutil;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertiesReflection {
    private SystemPropertiesReflection() {}

    /**
     * Any failure, such as the class or method not being found, leaves the empty-string result.
     */
    public static String get(Context context, String propName) throws IllegalArgumentException {
        String property = "";
        try {
            ClassLoader classloader = context.getClassLoader();
            Class SystemProperties = classloader.loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[] { String.class });
            Object[] params = new Object[] { propName };
            // invoke ignores its first argument for a static method, so passing the Class object
            // as the receiver has no effect.
            property = ((String)method.invoke(SystemProperties, params));
        } catch (Exception ignored) { }

        return property;
    }

    public static String get(Context context, String propName, String defValue)
            throws IllegalArgumentException
    {
        String property = defValue;
        try {
            ClassLoader classloader = context.getClassLoader();
            Class SystemProperties = classloader.loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[] { String.class, String.class });
            Object[] params = new Object[] { propName, defValue };
            property = ((String)method.invoke(SystemProperties, params));
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception ignored) { }
        return property;
    }
}
