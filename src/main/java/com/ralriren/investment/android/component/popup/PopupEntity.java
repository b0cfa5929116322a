/*
 * Queued request for one popup: a factory key, a priority and an optional payload handed to the
 * dialog. Equality and hash use name and priority only, so entries that differ just in data count
 * as the same for the manager's duplicate check and removal.
 */
package com.ralriren.investment.android.component.popup;

public class PopupEntity {
    private String name;
    private int priority;
    private Object data;

    public PopupEntity(String name, int priority, Object data) {
        this.name = name;
        this.priority = priority;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PopupEntity that = (PopupEntity) o;

        if (priority != that.priority) return false;
        return name.equals(that.name);
    }

    /**
     * Consistent with equals; a null name makes both this and equals throw.
     */
    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + priority;
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Caps at 100, so 150 becomes 100; lower values, including negatives, are stored unchanged,
     * and the constructor stores its value without this cap.
     */
    public void setPriority(int priority) {
        if (priority > 100) {
            this.priority = 100;
        } else {
            this.priority = priority;
        }
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PopupEntity{" +
                "name='" + name + '\'' +
                ", priority=" + priority +
                ", data=" + data +
                '}';
    }
}
