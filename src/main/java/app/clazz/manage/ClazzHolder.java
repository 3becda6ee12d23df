/*
 * Wraps one Clazz so it can be passed around and read back unchanged.
 */
package app.clazz.manage;

import com.elnoren.misavio.common.model.Clazz;

public class ClazzHolder {

    private Clazz clazz;

    public ClazzHolder(Clazz clazz) {
        super();
        this.clazz = clazz;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
