/*
 * A tag row in the tag Realm: its name, a colour resource and whether it is the one chosen. Realm
 * queries go by field name, so they must use tagName even though the accessors say Name.
 */
package com.sydarex.pwc.hwbj4.bean;

import io.realm.RealmObject;

public class TagItem extends RealmObject {
    private String tagName;
    private int colorRes;
    private boolean selected;

    public String getName() {
        return tagName;
    }

    public void setName(String name) {
        tagName = name;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
