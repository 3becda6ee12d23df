/*
 * Holds one name string, set by the constructor.
 */
package e.g.u.b1.livemodel;

public class NameBean {
    public String name;

    public NameBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
