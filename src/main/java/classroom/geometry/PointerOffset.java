/*
 * Mutable holder for an integer X and Y offset, available both as public fields and through plain
 * getters and setters.
 */
package classroom.geometry;

public class PointerOffset {

    public int offsetX;
    public int offsetY;

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
