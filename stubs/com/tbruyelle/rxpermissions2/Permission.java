// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2), which Maven Central does not serve:
// the members this app calls, written from its callers.
package com.tbruyelle.rxpermissions2;

/**
 * The answer for one permission: its name, whether it is granted, and whether the app should
 * explain why it asks (the user refused without "don't ask again").
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
