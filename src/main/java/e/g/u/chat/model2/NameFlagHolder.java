/*
 * Pairs a name string with a boolean flag, both set at construction and exposed through public
 * fields and getters.
 */
package e.g.u.chat.model2;

public class NameFlagHolder {

    public String name;
    public boolean flag;

    // Holder constructor
    public NameFlagHolder(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    // Public methods
    public String getName() {
        return name;
    }

    public boolean isFlag() {
        return flag;
    }
}
