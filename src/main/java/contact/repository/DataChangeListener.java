/*
 * Callback that DepartmentManager calls after stored department counts change.
 */
package contact.repository;

public interface DataChangeListener {
    void onDataChanged();
}
