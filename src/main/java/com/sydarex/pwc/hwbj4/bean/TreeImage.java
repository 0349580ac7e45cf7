/*
 * One growth-stage picture of a tree, held as a string in the images list of a TreeItem.
 */
package com.sydarex.pwc.hwbj4.bean;

import io.realm.RealmObject;

public class TreeImage extends RealmObject {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
