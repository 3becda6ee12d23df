/*
 * A name with an integer count; of(name, count) builds the same object as the constructor.
 */
package e.g.u.course.model;

public class LabeledCount {
    public String name;
    public int count;

    public LabeledCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public static LabeledCount of(String name, int count) {
        return new LabeledCount(name, count);
    }
}
