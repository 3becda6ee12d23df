/*
 * Holds a label string together with its occurrence count; both fields are public and also
 * reachable through plain getters and setters, with no validation.
 */
package app.forward.model;

/**
 * 标签、出现次数
 */
public class LabelCount {
    public String label;
    public int count;

    public LabelCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
