/*
 * Holds up to two ClassPPT values. The one-argument constructor leaves the second null, and both
 * slots stay mutable through public fields and setters.
 */
package e.g.u.chat.model2;

import com.elnoren.mobile.misavio.ClassPPT;

public class ClassPptPair {

    public ClassPPT first;
    public ClassPPT second;

    // Holder constructor
    public ClassPptPair(ClassPPT first) {
        this.first = first;
    }


    // Public methods
    public ClassPPT getFirst() {
        return first;
    }

    public ClassPPT getSecond() {
        return second;
    }

    public void setFirst(ClassPPT first) {
        this.first = first;
    }

    public void setSecond(ClassPPT second) {
        this.second = second;
    }
    /**
     * Fills both slots at once.
     */
    public ClassPptPair(ClassPPT first, ClassPPT second) {
        this.first = first;
        this.second = second;
    }

}
