/*
 * Describes a class for native code as a tree of nodes. Each node holds the class name in slash
 * form and, keyed by field name, a child node for each public field's type. Dotted keys walk that
 * tree to find the type of a nested field.
 */
package com.elnoren.util;

import app.core.cloud.CloudManager;

import java.lang.reflect.Field;
import java.util.HashMap;

public class JniParm {

    public Class<?> parmClass;

    public HashMap<String, JniParm> parms = new HashMap<String, JniParm>();

    public String className;

    public JniParm(Class<?> cls) {
        this.parmClass = cls;
        init();
    }

    public JniParm getSubParm(String key) {
        if (key == null)
            return null;
        // Each dot-separated segment goes down one level. A missing segment returns null, and so
        // does an empty key.
        String[] arr = key.split("\\.");
        JniParm jniParm = this;
        for (String k : arr) {

            jniParm = jniParm.parms.get(k);
            if (jniParm == null)
                return null;

        }

        return jniParm;
    }

    public String getSubParmType(String key) {
        JniParm jniParm = getSubParm(key);
        if (jniParm == null)
            return "";
        return jniParm.className;
    }

    public void init() {
        className = parmClass.getName().replaceAll("\\.", "/");

        // String and nested classes (names containing '$') stay leaves, which also stops the
        // recursion there.
        if (!(String.class.equals(parmClass))
                && !parmClass.getName().contains("$")) {
            Field[] fields = parmClass.getFields();

            for (Field field : fields) {
                Class<?> type = field.getType();
                // Arrays are described by their element type, so an int[] field becomes a leaf
                // named int.
                if (type.isArray())
                    type = type.getComponentType();
                if (!CloudManager.isSkipType(type)) {
                    String fieldName = field.getName();
                    JniParm subJniParm = new JniParm(type);
                    parms.put(fieldName, subJniParm);

                }

            }
        }

    }

}
