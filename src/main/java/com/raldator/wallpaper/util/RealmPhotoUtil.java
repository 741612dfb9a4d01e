/*
 * Stores photo records in the default Realm and removes them together with their files on disk.
 * The singleton's methods are all synchronized, so inserts, queries and deletes through it run one
 * at a time. Each insert opens its own Realm instance and a transaction, then commits and closes.
 * Deleting by url or id also removes the file behind the first matching record. For scroll-crop
 * records it also removes sibling files whose names contain the url stem.
 */
package com.raldator.wallpaper.util;

import android.os.Environment;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.blankj.utilcode.util.FileUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class RealmPhotoUtil {
    private static RealmPhotoUtil instance;

    /**
     * Lazily creates the single instance on first call.
     */
    public static RealmPhotoUtil getInstance() {
        if (instance == null) {
            instance = new RealmPhotoUtil();
        }
        return instance;
    }

    private RealmPhotoUtil() {
    }

    public static final int LONG_TYPE = 0;
    public static final int WORD_TYPE = 1;
    public static final int CROP_TYPE = 2;// 滚动截图裁剪

    public synchronized void insertRealmDatabase(String url, int createType) {
        Realm realmOne = Realm.getDefaultInstance();
        realmOne.beginTransaction();
        // Each record gets a fresh random UUID as its primary key and the current time, which
        // `getRealmDatabase` sorts on.
        PhotoRealmBean photoRealmBean = realmOne.createObject(PhotoRealmBean.class, UUID.randomUUID().toString());
        photoRealmBean.realmSet$url(url);
        photoRealmBean.realmSet$createType(createType);
        photoRealmBean.realmSet$timeStamp(System.currentTimeMillis());
        realmOne.commitTransaction();
        realmOne.close();
    }

    /**
     * Same as the two-argument insert, but it also stores `urls`, the field that the migration
     * adds.
     */
    public synchronized void insertRealmDatabase(String url,String urls, int createType) {
        Realm realmOne = Realm.getDefaultInstance();
        realmOne.beginTransaction();
        PhotoRealmBean photoRealmBean = realmOne.createObject(PhotoRealmBean.class, UUID.randomUUID().toString());
        photoRealmBean.realmSet$url(url);
        photoRealmBean.realmSet$urls(urls);
        photoRealmBean.realmSet$createType(createType);
        photoRealmBean.realmSet$timeStamp(System.currentTimeMillis());
        realmOne.commitTransaction();
        realmOne.close();
    }

    // 获取Realm数据库
    public synchronized RealmResults<PhotoRealmBean> getRealmDatabase() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<PhotoRealmBean> query = realm.where(PhotoRealmBean.class);
        return query.sort("timeStamp", Sort.DESCENDING).findAll();
    }

    // 删除所有数据
    public synchronized void deleteAllFromRealm() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<PhotoRealmBean> realmResults = realm.where(PhotoRealmBean.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Skips the delete when the Realm holds no objects at all.
                if (realm.isEmpty()) {
                    return;
                }
                realmResults.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    // 删除指定Url的数据
    public synchronized void deleteUrl(String url) {
        Realm realm = Realm.getDefaultInstance();
        // Every row with this url is removed, but only the first row's files are deleted.
        RealmResults<PhotoRealmBean> realmResults = realm.where(PhotoRealmBean.class).equalTo("url", url).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (realm.isEmpty() || realmResults.isEmpty()) {
                    return;
                }
                delFile(realmResults.get(0).realmGet$url(), realmResults.get(0).realmGet$createType());
                realmResults.deleteAllFromRealm();
            }
        });
        realm.close();
    }
    /**
     * Each call runs its own transaction, so in `deleteData` ids deleted before a failure stay
     * deleted.
     */
    public synchronized void deleteId(String id) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PhotoRealmBean> realmResults = realm.where(PhotoRealmBean.class).equalTo("id", id).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (realm.isEmpty() || realmResults.isEmpty()) {
                    return;
                }
                delFile(realmResults.get(0).realmGet$url(), realmResults.get(0).realmGet$createType());
                realmResults.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    // 批量删除指定ID
    public synchronized void deleteData(List<String> deleteIdList) {
        for (String id : deleteIdList) {
            deleteId(id);
        }
    }


    /**
     * Deletes the file at the app path plus `url`. For `CROP_TYPE` it also deletes every file in
     * "滚动截屏/Crop" whose name contains `url` minus its last four characters; for example, "a.png"
     * matches names containing "a".
     */
    private void delFile(String url,int createType) {
        FileUtils.delete(app.getInstance().getPath() + url);
        if (createType == CROP_TYPE){
            File saveImgFile = new File(Environment.getExternalStorageDirectory(), "滚动截屏/Crop");
            if (!saveImgFile.exists() ) {
                return ;
            }
            File[] files = saveImgFile.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0;i < files.length;i++) {
                // `url` must have at least four characters here, or `substring` throws.
                if (files[i].getName().contains(url.substring(0, url.length()-4))){
                    FileUtils.delete(files[i]);
                }
            }
        }
    }

}
