/*
 * A tree row in the tree Realm, looked up by its name field, as CommonUtil.getDialogPic and the
 * setup tests do. imageUrl is the full-grown picture, bannerImage a separate picture, and isLock
 * marks a tree that the setup tests see as locked until a watched ad unlocks it.
 */
package com.sydarex.pwc.hwbj4.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A tree: images holds its four growth stages, the last of which is imageUrl.
 */
public class TreeItem extends RealmObject {
    private String name;
    private String imageUrl;
    private String bannerImage;
    /**
     * Starts as an empty list, so getImages never returns null on a new object; with no setter,
     * callers fill the list they get back.
     */
    private RealmList<TreeImage> images = new RealmList<>();
    private boolean isLock;
    private boolean isVip;
    private int plantCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public RealmList<TreeImage> getImages() {
        return images;
    }

    public boolean isLock() {
        return isLock;
    }

    /**
     * The stored field is isLock, so Realm queries must name it that way rather than lock.
     */
    public void setLock(boolean lock) {
        isLock = lock;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public int getPlantCount() {
        return plantCount;
    }

    public void setPlantCount(int plantCount) {
        this.plantCount = plantCount;
    }
}
