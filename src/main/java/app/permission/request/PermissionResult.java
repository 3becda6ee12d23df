package app.permission.request;

/**
 * The answer for one requested permission: its name and whether it is granted.
 */
public class PermissionResult {
    public final String name;
    public final boolean granted;

    public PermissionResult(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
