/*
 * Realm model of one saved work. It is read and written through the realmGet$/realmSet$ accessors
 * of the proxy interface, which here just read and write the plain fields.
 */
package com.raldator.wallpaper.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A saved work: the file name under the app's folder (url), for a grid cut its pieces (urls),
 * when it was made and how (createType, RealmPhotoUtil's *_TYPE).
 */
public class PhotoRealmBean extends RealmObject implements io.realm.com_raldator_wallpaper_bean_PhotoRealmBeanRealmProxyInterface {
    @PrimaryKey
    private String id;
    private String url;
    /**
     * For a grid cut, the piece file names joined by commas, which ShareUtil splits and resolves
     * under the Crop folder.
     */
    private String urls;
    private long timeStamp;
    private int createType;

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String value) {
        url = value;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public String realmGet$urls() {
        return urls;
    }

    @Override
    public void realmSet$urls(String value) {
        urls = value;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public void realmSet$timeStamp(long value) {
        timeStamp = value;
    }

    @Override
    public int realmGet$createType() {
        return createType;
    }

    @Override
    public void realmSet$createType(int value) {
        createType = value;
    }
}
