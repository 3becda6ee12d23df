/*
 * Mutable holder for one public String, first set by the constructor.
 */
package app.course.model;

public class StringHolder {

    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
