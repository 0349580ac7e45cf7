/*
 * Stores one music track in Realm, with plain accessors. App seeds the tracks with a name, a sound
 * URI, an int icon from Constants.MUSIC_PIC and two image URLs, all locked except the first. The
 * lock drives ShopMusicAdapter's badge together with the global VIP state.
 */
package com.sydarex.pwc.hwbj4.bean;

import io.realm.RealmObject;

/**
 * A music track; isVipUnlock mirrors the user's VIP state, which unlocks every track.
 */
public class Music extends RealmObject {
    private String name;
    private String musicUrl;
    private int icon;
    private String imageUrl;
    private String bannerImage;
    private boolean isLock;
    private boolean isVipUnlock;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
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

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    /**
     * The accessors are named isVip and setVip, but the stored field is isVipUnlock, and Realm
     * queries must use the field name.
     */
    public boolean isVip() {
        return isVipUnlock;
    }

    public void setVip(boolean vip) {
        isVipUnlock = vip;
    }
}
