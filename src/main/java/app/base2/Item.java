/*
 * Plain mutable holder pairing an integer code with a text label.
 */
package app.base2;

public class Item {
    public int code;
    public String label;

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public Item(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Leaves code at 0 and label null until the setters run.
     */
    public Item() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
