package app.core.cloud;

/** Which field types a JNI parameter description (JniParm) does not expand. */
public class CloudManager {

    private CloudManager() {
    }

    /** Primitives and the platform's own classes (except String, which is a leaf anyway) are skipped. */
    public static boolean isSkipType(Class<?> type) {
        if (type.isPrimitive()) {
            return true;
        }
        String name = type.getName();
        return !String.class.equals(type) && (name.startsWith("java.") || name.startsWith("android."));
    }
}
