/*
 * Loads a native library through the class loader of a given class by reflectively calling
 * Runtime's non-public loading method, whose name and argument order depend on the platform
 * version. Returns true only if that call completes without the caught reflection exceptions.
 */
package com.dianping.archive;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LibUtil {

    public static boolean loadLibrary(String toLoad,Class<?> classInsideLib)  {
        boolean loadSuccess = false;
        try  {
            ClassLoader classLoader = classInsideLib.getClassLoader();
            Class<?> runtime = Runtime.getRuntime().getClass();
            // Above N the method is loadLibrary0(ClassLoader, String); on N and below it is
            // loadLibrary(String, ClassLoader), so the arguments are reversed.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Method load = runtime.getDeclaredMethod("loadLibrary0", new Class[]{
                        ClassLoader.class,String.class
                });
                load.setAccessible(true);
                load.invoke(Runtime.getRuntime(), new Object[]{
                        classLoader,toLoad
                });
            }
            else {
                Method load = runtime.getDeclaredMethod("loadLibrary", new Class[]{
                        String.class, ClassLoader.class
                });
                load.setAccessible(true);
                load.invoke(Runtime.getRuntime(), new Object[]{
                        toLoad, classLoader
                });
            }
            loadSuccess = true;
        } catch (IllegalAccessException e)  {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return loadSuccess;
    }
}
