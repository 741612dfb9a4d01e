/*
 * Exercises RealmPhotoUtil, the singleton store of PhotoRealmBean records. Records are inserted
 * with and without a urls list, then read back newest first through getRealmDatabase. The deletion
 * tests create real files at the FileUtil and app paths first, so they can check which files
 * deleteUrl and deleteId remove along with the records. The last test writes a version-1 store
 * file to check that reading it migrates old rows to a null urls field.
 */
package com.raldator.wallpaper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedWorksStoreTest {
    private final RealmPhotoUtil store = RealmPhotoUtil.getInstance();

    private List<String> urls() {
        List<String> urls = new ArrayList<>();
        // The realmGet$ accessors read the bean fields.
        for (PhotoRealmBean bean : store.getRealmDatabase()) urls.add(bean.realmGet$url());
        return urls;
    }

    private static File file(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // createNewFile must report a new file, so a leftover from elsewhere fails the test at
        // once.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void insertsBothFormsAndListsNewestFirst() throws Exception {
        store.insertRealmDatabase("shot.jpeg", RealmPhotoUtil.LONG_TYPE);
        // The short sleeps make the timestamps differ, so newest-first ordering is deterministic.
        Thread.sleep(5);
        store.insertRealmDatabase("u_2.png", "u_2_size_0.png,u_2_size_1.png", RealmPhotoUtil.CROP_TYPE);
        Thread.sleep(5);
        store.insertRealmDatabase("line.png", RealmPhotoUtil.WORD_TYPE);

        List<PhotoRealmBean> list = store.getRealmDatabase();
        assertEquals(Arrays.asList("line.png", "u_2.png", "shot.jpeg"), urls());
        PhotoRealmBean cut = list.get(1);
        assertEquals("u_2_size_0.png,u_2_size_1.png", cut.realmGet$urls());
        // CROP_TYPE records are stored with createType 2, and LONG_TYPE records, as on shot.jpeg,
        // with 0.
        assertEquals(2, cut.realmGet$createType());
        // The two-argument insert leaves urls null.
        assertNull(list.get(2).realmGet$urls());
        assertEquals(0, list.get(2).realmGet$createType());
        assertTrue(list.get(0).realmGet$timeStamp() > cut.realmGet$timeStamp());
        assertNotEquals(cut.realmGet$id(), list.get(0).realmGet$id());
    }

    @Test
    public void deleteUrlRemovesTheRecordItsFileAndAGridCutsPieces() throws Exception {
        // A crop's whole image sits at getAbsolutePath, its pieces at getAbsoluteChildPath, and
        // the WORD_TYPE file at the app path plus its name.
        File whole = file(FileUtil.getAbsolutePath("u_2.png"));
        File piece0 = file(FileUtil.getAbsoluteChildPath("u_2_size_0.png"));
        File piece1 = file(FileUtil.getAbsoluteChildPath("u_2_size_1.png"));
        File otherPiece = file(FileUtil.getAbsoluteChildPath("v_2_size_0.png"));
        File line = file(app.getInstance().getPath() + "line.png");
        store.insertRealmDatabase("u_2.png", "u_2_size_0.png,u_2_size_1.png", RealmPhotoUtil.CROP_TYPE);
        store.insertRealmDatabase("line.png", RealmPhotoUtil.WORD_TYPE);

        // Deleting the crop removes its record, its whole image and each piece named in its urls.
        // v_2_size_0.png is not listed, so it stays.
        store.deleteUrl("u_2.png");
        assertEquals(Arrays.asList("line.png"), urls());
        assertFalse(whole.exists() || piece0.exists() || piece1.exists());
        assertTrue(otherPiece.exists() && line.exists());

        // Unknown urls, and a url deleted twice, are ignored without an exception.
        store.deleteUrl("nothing.png");
        store.deleteUrl("line.png");
        assertTrue(urls().isEmpty());
        assertFalse(line.exists());
        assertTrue(otherPiece.exists());
        store.deleteUrl("line.png");
    }

    @Test
    public void aCropRecordIsDeletedWhenTheCropFolderCannotBeListed() throws Exception {
        // A plain file at the crop folder's path makes listing that folder fail, yet the record
        // must still be deleted.
        file(Environment.getExternalStorageDirectory() + "/滚动截屏/Crop"); // there, but no folder to list
        store.insertRealmDatabase("w_2.png", "w_2_size_0.png", RealmPhotoUtil.CROP_TYPE);
        store.deleteUrl("w_2.png");
        assertTrue(urls().isEmpty());
    }

    @Test
    public void deletesByIdByIdListAndAll() throws Exception {
        for (String url : new String[]{"a.png", "b.png", "c.png", "d.png"}) {
            store.insertRealmDatabase(url, RealmPhotoUtil.LONG_TYPE);
            Thread.sleep(2);
        }
        List<PhotoRealmBean> list = store.getRealmDatabase(); // d, c, b, a
        File b = file(FileUtil.getAbsolutePath("b.png"));

        // Newest first, index 2 is b.png, and deleting it by id also removes its file.
        store.deleteId(list.get(2).realmGet$id());
        assertEquals(Arrays.asList("d.png", "c.png", "a.png"), urls());
        assertFalse(b.exists());
        store.deleteId("no-such-id");
        // Unknown ids in the list are skipped, while d and a are removed, leaving c.
        store.deleteData(Arrays.asList(list.get(0).realmGet$id(), "no-such-id", list.get(3).realmGet$id()));
        assertEquals(Arrays.asList("c.png"), urls());

        store.deleteAllFromRealm();
        assertTrue(urls().isEmpty());
        // Clearing an empty store is harmless, and inserting afterwards works normally.
        store.deleteAllFromRealm();
        store.insertRealmDatabase("e.png", RealmPhotoUtil.LONG_TYPE);
        assertEquals(Arrays.asList("e.png"), urls());
    }

    @Test
    public void versionOneStoreGainsUrlsThroughMyMigration() throws Exception {
        // a store written by version 1 of the app (no "urls" field), in the app's files dir
        try (FileWriter out = new FileWriter(new File(app.getInstance().getFilesDir(), "photo.realm"))) {
            // The store reads this JSON layout from photo.realm in the files dir: schema version
            // 1, fields without urls, and one row.
            out.write("{\"version\":1,\"tables\":{\"PhotoRealmBean\":{\"fields\":[\"id\",\"url\",\"timeStamp\","
                    + "\"createType\"],\"rows\":[{\"id\":\"old\",\"url\":\"old.png\",\"timeStamp\":5,\"createType\":1}]}}}");
        }
        // Reading opens and migrates the old store: the row keeps its id and type, and it gains
        // urls as null.
        List<PhotoRealmBean> list = store.getRealmDatabase();
        assertEquals(1, list.size());
        assertEquals("old", list.get(0).realmGet$id());
        assertEquals(1, list.get(0).realmGet$createType());
        assertNull(list.get(0).realmGet$urls());

        // After migration, new records store their urls and sort ahead of the old row.
        store.insertRealmDatabase("new.png", "new_size_0.png", RealmPhotoUtil.CROP_TYPE);
        assertEquals(Arrays.asList("new.png", "old.png"), urls());
        assertEquals("new_size_0.png", store.getRealmDatabase().get(0).realmGet$urls());
    }
}
