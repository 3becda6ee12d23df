/*
 * Carries four int values, id, orders, type and _id, each with a plain getter and setter; all four
 * read 0 until they are set.
 */
package com.elnoren.mobile.group;

public class TopicReplyOrder {

    private int id;
    private int orders;
    private int type;
    /**
     * _id is a separate field from id, so setting one leaves the other unchanged.
     */
    private int _id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
