/*
 * Keeps a singly linked list of values, and the nodes do the work recursively. The list holds the
 * head and the count, and each operation checks for emptiness or range before passing the call
 * down from the head node. Index-based walks share the outer modCount field as a position counter:
 * get, set and removeAt reset it to zero, and each node increments it as it is visited. Removing,
 * replacing and searching by value call equals on the stored values, so those values must not be
 * null. A single shared list of department info is exposed through getInstance.
 */
package app.contacts.model;

import com.elnoren.study.contacts.ContactsDepartmentInfo;

/**
 * 链表实现
 */
public class NodeChain<T> {

    /**
     * Created when the class loads, so getInstance finds it already set.
     */
    private static NodeChain<ContactsDepartmentInfo> instance = new NodeChain<>();
    private Node2 head;
    private int size;
    /**
     * Not a change counter: it is the running position used by the index walks in the node class,
     * and it is meaningful only during one walk started after a reset to zero.
     */
    private int modCount;

    public static NodeChain getInstance() {
        if (instance == null) {
            synchronized (NodeChain.class) {
                if (instance == null) {
                    instance = new NodeChain<>();
                }
            }
        }
        return instance;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns null, not an empty array, when the list is empty; each slot is filled through get,
     * so every element restarts a walk from the head.
     */
    public Object[] toArray() {
        if (isEmpty()) {
            return null;
        } else {
            Object[] array = new Object[size];
            for (int i = 0; i < size; i++)
                array[i] = get(i);
            return array;
        }
    }

    /**
     * Appends at the tail by recursing from the head, so each add walks the whole list.
     */
    public void add(T value) {
        if (isEmpty()) {

            head = new Node2(value);
        } else {
            head.append(value);
        }
        size++;
    }

    /**
     * Either a zero count or a missing head counts as empty, and clear resets both together.
     */
    public boolean isEmpty() {
        return size == 0 || head == null;
    }

    /**
     * Only the first node whose value equals the argument is unlinked, and nothing changes if the
     * value is absent. A match at the head is handled here because no node precedes it.
     */
    public void remove(T value) {
        if (isEmpty()) {

            return;
        }
        if (head.getValue().equals(value)) {
            Node2 oldHead = head;
            head = oldHead.next;
            oldHead.next = null;
            size--;
        } else {
            head.removeNode(head, value);
        }
    }

    public void removeAt(int index) {
        if (isEmpty()) {
            return;
        }
        if (index < 0 || size <= index) {
            return;
        }
        if (index == 0) {
            Node2 oldHead = head;
            head = oldHead.next;
            oldHead.next = null;
            size--;
        } else {
            // Example: removeAt(2) resets the counter. The head sees 0, the second node sees 1,
            // and the third node sees 2, matches, and is unlinked from the second.
            modCount = 0;
            head.removeAt(head, index);
        }
    }

    public void set(int index, T value) {
        if (isEmpty()) {
            return;
        }
        if (index < 0 || size <= index) {
            return;
        }
        // Example: set(0, v) matches at the head on the first visit because the counter starts at
        // zero.
        modCount = 0;
        head.setValue(index, value);
    }

    public void replace(T old, T value) {
        if (isEmpty()) {
            return;
        }
        head.replaceValue(old, value);
    }

    public boolean contains(T value) {
        if (isEmpty()) {
            return false;
        }
        return head.containsValue(value);
    }

    public T get(int index) {
        if (isEmpty()) {
            return null;
        }
        // No range check is made here, so the index must be below size for the walk to end on a
        // node.
        modCount = 0;
        return head.getValueAt(index);
    }

    public void clear() {
        head = null;
        size = 0;
    }

    private class Node2 {

        private T value;
        private Node2 next;

        public Node2(T value) {
            this.value = value;
        }

        private void append(T value) {
            if (next == null) {
                next = new Node2(value);
            } else {
                next.append(value);
            }
        }

        public T getValue() {
            return value;
        }

        /**
         * previous is the node before this one, so a match is spliced out by pointing previous
         * past this node and decrementing the outer size.
         */
        public void removeAt(Node2 previous, int index) {

            if (modCount++ == index) {
                previous.next = next;
                next = null;
                size--;
            } else {
                next.removeAt(this, index);
            }
        }

        /**
         * The head node is called with itself as previous. Its own value already failed the check
         * in remove, so the first real unlink can only happen from the second node on.
         */
        public void removeNode(Node2 head, T value) {
            if (this.value.equals(value)) {
                head.next = next;
                this.next = null;
                size--;
            } else if (next != null) {
                next.removeNode(this, value);
            }
        }

        /**
         * Does nothing if old is absent.
         */
        public void replaceValue(T old, T value) {
            if (this.value.equals(old)) {
                this.value = value;
            } else if (next != null) {
                next.replaceValue(old, value);
            }
        }

        public void setValue(int index, T value) {
            if (modCount++ == index) {
                this.value = value;
            } else {
                next.setValue(index, value);
            }
        }

        public T getValueAt(int index) {

            if (modCount++ == index) {
                return value;
            }
            return next.getValueAt(index);
        }

        public boolean containsValue(T value) {
            if (this.value.equals(value)) {
                return true;
            } else if (next == null) {
                return false;
            }
            return next.containsValue(value);
        }
    }
}
