/*
 * Reads a view's vertical scroll extent, offset and range by calling the protected compute methods
 * reflectively, starting from the view's runtime class.
 */
package app.scroll.reflect;

import android.view.View;

import java.lang.reflect.Method;

public class ScrollReflect {

    public static int getVerticalScrollExtent(View view) throws Exception {
        Method method = findDeclaredMethod(view.getClass(), "computeVerticalScrollExtent");
        return (int) method.invoke(view);
    }

    public static int getVerticalScrollOffset(View view) throws Exception {
        Method method = findDeclaredMethod(view.getClass(), "computeVerticalScrollOffset");
        return (int) method.invoke(view);
    }

    public static int getVerticalScrollRange(View view) throws Exception {
        Method method = findDeclaredMethod(view.getClass(), "computeVerticalScrollRange");
        method.setAccessible(true);
        return (int) method.invoke(view);
    }


    /**
     * Searches the class, then each superclass in turn, for a method declared with this exact name
     * and parameter list. It makes the first match accessible and returns it, or returns null if
     * no class in the chain declares it.
     */
    public static Method findDeclaredMethod(Class<?> clazz, String name, Class<?>... parameters) {
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            // 当前类未声明，继续在父类中查找
        }
        if (method == null && clazz.getSuperclass() != null) {
            return findDeclaredMethod(clazz.getSuperclass(), name, parameters);
        } else {
            if (method != null) {
                method.setAccessible(true);
            }
            return method;
        }
    }


}
