/*
 * Linked queue whose nodes hang off head. Index-based operations reset a shared cursor and walk
 * recursively through Node2, matching when cursor++ reaches the index. Value operations use equals
 * on the stored element and stop at the first hit. Node2 is non-static, so its removals update the
 * enclosing queue's size. The static sharedQueue holds Parcelable elements for callers that need
 * one common instance.
 */
package app.cache.queue;

import android.os.Parcelable;

/**
 * 用链表实现的队列
 * 不考虑线程安全问题, 若要线程安全, 请外部同步
 */
public class ParcelableQueue<T> {

    /**
     * Created at class load, so the null check in getShared only matters if this field is later
     * set to null.
     */
    public static ParcelableQueue<Parcelable> sharedQueue = new ParcelableQueue<>();

    public static synchronized ParcelableQueue getShared() {
        if(sharedQueue == null) {
            synchronized (ParcelableQueue.class) {
                if(sharedQueue == null) {
                    sharedQueue = new ParcelableQueue<>();
                }
            }
        }
        return sharedQueue;
    }

    public int getSize() {
        return size;
    }

    public int size() {
        return size;
    }

    /** The shared queue (the same as getShared). */
    public static ParcelableQueue getInstance() {
        return getShared();
    }

    /**
     * An empty queue yields null. Otherwise the array is filled through get, which walks from head
     * for every index.
     */
    public Object[] toArray() {
        if(isEmpty()) {
            return null;
        }
        Object[] array = new Object[size];
        for(int i = 0; i < size; i++) {
            array[i] = get(i);
        }
        return array;
    }

    public Node2 head;//头指针
    public int size;
    /**
     * Shared position counter for recursive index walks. get, set and removeAt each zero it before
     * starting.
     */
    public int cursor;//遍历指针

    /**
     * When empty, the element becomes the new head. Otherwise append recurses to the last node, so
     * adding costs one hop per existing element.
     */
    public void add(T obj) {
        if(isEmpty()) {
            head = new Node2(obj);
        } else {
            head.append(obj);
        }
        size++;
    }

    public boolean isEmpty() {
        return size == 0 || head == null;
    }

    /**
     * The head case is handled here because Node2.remove needs a previous node to relink. Further
     * matches are handled by recursion, which passes each node along as pre. When nothing equals
     * obj, nothing changes.
     */
    public void remove(T obj) {
        if(isEmpty()) {
            return;
        }
        if(head.value.equals(obj)) {
            Node2 tmp = head;
            head = head.next;
            tmp.next = null;
            size--;
            return;
        } else {
            head.remove(head, obj);
        }
    }

    public void removeAt(int index) {
        if(isEmpty()) return;
        if(index < 0 || size <= index) {
            return;
        }
        // Index 0 is removed by advancing head, since it has no predecessor node.
        if(index == 0) {
            Node2 tmp = head;
            head = head.next;
            tmp.next = null;
            size--;
            return;
        }
        cursor = 0;
        // For index 3, the cursor reaches 3 at the fourth node, which is unlinked from the third
        // node passed in as pre.
        head.removeAt(head, index);
    }

    public void set(int index, T obj) {
        if(isEmpty()) return;
        if(index < 0 || size <= index) {
            return;
        }
        cursor = 0;
        // After a successful range check, the node whose cursor value equals index has its value
        // overwritten. With index 0, head matches at once.
        head.set(index, obj);
    }

    public void replace(T from, T to) {
        if(isEmpty()) return;
        head.replace(from, to);
    }

    /**
     * 因为使用了equals方法进行比较, 因此obj需要复写equals()方法
     * 另外, 因为是线性遍历, 所以效率方面不大高效
     */
    public boolean contains(T obj) {
        if(isEmpty()) return false;
        return head.contains(obj);
    }

    public T get(int index) {
        if(isEmpty()) return null;
        cursor = 0;
        return head.get(index);
    }

    public void clear() {
        head = null;
        size = 0;
    }

    /**
     * Inner class, so --size in remove and removeAt changes the enclosing queue's count.
     */
    public class Node2 {
        public T value;//当前元素
        public Node2 next;//指向下一元素的指针

        public Node2(T obj) {
            value = obj;
        }

        /**
         * 追加一个节点
         */
        private void append(T obj) {
            if(this.next == null) {
                this.next = new Node2(obj);
            } else {
                this.next.append(obj);
            }
        }

        /**
         * 删除节点, 用于外部remove()方法调用
         * @param pre 要删除节点的前一节点, 这是个循环调用,调用一次传递一个, 因此pre只可能是递归中的前一个节点
         * @param obj 要删除的节点的值
         */
        public void remove(Node2 pre, T obj) {
            // The first equal value is unlinked by pointing pre at this node's successor, and the
            // chain is then cut from this node.
            if(value.equals(obj)) {
                pre.next = next;
                next = null;
                --size;
                return;
            }

            if(next != null) {
                next.remove(this, obj);
            }
        }

        /**
         * 删除某一位置的节点
         * @param pre 被删除节点的前一个节点
         * @param index 被删除节点的脚标
         */
        public void removeAt(Node2 pre, int index) {
            // cursor++ compares first and then advances, so node k in the chain sees cursor value
            // k.
            if(cursor++ == index) {
                pre.next = next;
                next = null;
                --size;
            } else {
                next.removeAt(this, index);
            }
        }

        public void replace(T from, T to) {
            if(value.equals(from)) {
                value = to;
            } else {
                next.replace(from, to);
            }
        }

        public void set(int index, T obj) {
            if(cursor++ == index) {
                value = obj;
            } else {
                next.set(index, obj);
            }
        }

        /**
         * 获取第index个节点的值
         */
        public T get(int index) {
            if(cursor++ == index) {
                return value;
            }
            return next.get(index);
        }

        /**
         * 判断从该节点起是否包含了value值
         */
        public boolean contains(T value) {
            // this.value is the receiver of equals, so the stored element's equals decides the
            // match.
            if(this.value.equals(value)) {
                return true;
            }
            if(next == null) {
                return false;
            }
            return next.contains(value);
        }
    }
}
