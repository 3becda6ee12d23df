/*
 * Wraps one name string set at construction and returned by getName.
 */
package e.g.u.chat.model2;

public class NameHolder {

    public String name;

    // Holder constructor
    public NameHolder(String name) {
        this.name = name;
    }

    // Public methods
    public String getName() {
        return name;
    }
}
