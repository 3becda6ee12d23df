/*
 * Holds an item's type, title and selected state, all changeable through setters or public fields.
 * The TYPE_0 to TYPE_2 constants name the values 0 to 2, but neither the constructor nor setType
 * checks that a type is one of them.
 */
package notice.model;

public class ItemState {

    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public int type;

    public String title;

    public boolean selected;

    public ItemState(int type, String title, boolean selected) {
        this.type = type;
        this.title = title;
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
