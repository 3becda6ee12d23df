/*
 * A singly linked list whose nodes walk the chain recursively to append, read, replace and remove
 * values. The outer list keeps the head and the size, while inner nodes change that size directly
 * when they unlink themselves. Positional operations first reset the shared cursor to zero, and
 * then each visited node post-increments it until it equals the target position. A static list of
 * Parcelable values is exposed through getInstance.
 */
package app.team.share;

import android.os.Parcelable;

public class ChainList<T> {

    // index counter advanced while walking the nodes
    public int cursor ;

    public int size;

    public ChainNode head;

    public ChainList() {
    }


    /**
     * Created eagerly here, so the null checks in getInstance only run if this public field is
     * later set to null.
     */
    public static  ChainList<Parcelable> sInstance = new ChainList<Parcelable>();

    public static synchronized ChainList getInstance() {
        if(sInstance == null ){
            synchronized (ChainList.class){
                if(sInstance == null){
                    sInstance = new ChainList<Parcelable>();
                }
            }
        }
        return sInstance ;
    }

    public int getSize() {
        return size;
    }

    public Object[] toArray() {
        if (isEmpty()) {
            return null;
        }

        int size = this.size;
        Object[] data = new Object[size];
        // Each get call restarts at the head, so copying n elements visits 1+2+…+n nodes, for
        // example 6 visits for 3 elements.
        for (int i = 0; i < size; i++) {
            data[i] = get(i);
        }

        return data;
    }

    public void add(T t) {
        if (isEmpty()) {
            head = new ChainNode(t);
        } else {
            head.append(t);
        }
        size++;
    }

    public boolean isEmpty() {
        // The list counts as empty if either the size is zero or there is no head.
        return size == 0 || head == null;
    }

    public void remove(T value) {
        if (isEmpty()) {
            return;
        }

        // The head is handled here because nodes can only unlink themselves through a parent, and
        // the head has none.
        if (head.value.equals(value)) {
            ChainNode temp = head;
            head = temp.next;
            temp.next = null;
            size--;
            return;
        }
        // Only the first match after the head is unlinked; if none matches, the size stays
        // unchanged.
        head.removeValue(head, value);
    }

    public void removeAt(int pos) {
        if (isEmpty()) {
            return;
        }

        if (pos < 0 || size <= pos) {
            return;
        }

        if (pos == 0) {
            ChainNode temp = head;
            head = temp.next;
            temp.next = null;
            size--;
            return;
        }

        // Example for pos 2: the head moves the cursor from 0 to 1, node 1 moves it from 1 to 2,
        // and node 2 matches and is unlinked from node 1.
        cursor = 0;
        head.removeAt(head, pos);
    }

    public void setAt(int pos, T value) {
        if (isEmpty()) {
            return;
        }
        if (pos < 0 || size <= pos) {
            return;
        }
        cursor = 0;
        head.setAt(pos, value);
    }

    public void replace(T src, T des) {
        if (isEmpty()) {
            return;
        }
        // Only the first match is replaced; if src is absent the list stays the same.
        head.replaceValue(src, des);
    }

    public boolean contains(T value) {
        if (isEmpty()) {
            return false;
        }
        return head.contains(value);
    }

    public T get(int pos) {
        if (isEmpty()) {
            return null;
        }
        cursor = 0;
        return head.getAt(pos);
    }

    public void clear(){
        head = null;
        size = 0;
    }

    /**
     * This is a non-static inner class, so every node shares the enclosing list's cursor and size.
     */
    public class ChainNode {

        public ChainNode next;

        public T value;

        public ChainNode(T value) {
            this.value = value;
        }

        private void append(T t) {
            if (next == null) {
                next = new ChainNode(t);
            } else {
                next.append(t);
            }
        }

        public void removeAt(ChainNode parent, int pos) {
            // The post-increment compares the old cursor value, so the node reached after k steps
            // matches pos k.
            if (cursor++ == pos) {
                parent.next = next;
                next = null;
                size--;
            } else {
                next.removeAt(this, pos);
            }
        }

        public void removeValue(ChainNode parent, T value) {
            if (this.value.equals(value)) {
                // This bypasses the node in its parent, clears its own link and decrements the
                // outer list's size.
                parent.next = next;
                next = null;
                size--;
                return;
            } else {
                if (next != null) {
                    next.removeValue(this, value);
                }
            }
        }

        public void replaceValue(T src, T des) {
            if (value.equals(src)) {
                value = des;
            }else if (next != null) {
                next.replaceValue(src,des);
            }
        }

        public void setAt(int pos, T value) {
            if (cursor++ == pos) {
                this.value = value;
            } else {
                next.setAt(pos, value);
            }
        }

        public T getAt(int pos) {
            if (cursor++ == pos) {
                return value;
            } else {
                return next.getAt(pos);
            }
        }

        public boolean contains(T value) {
            if (this.value.equals(value)) {
                return true;
            } else {
                if (next == null) {
                    return false;
                }
                return next.contains(value);
            }
        }
    }


}
