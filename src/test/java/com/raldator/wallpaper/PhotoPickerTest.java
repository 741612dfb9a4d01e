/*
 * Drives the image picker screen under Robolectric against an in-memory media store. Before each
 * test a ContentProvider registered under the MediaStore authority is filled with three generated
 * PNG paths. Each test then opens the picker the way a caller would, through the SImagePicker
 * builder and the intent that builder starts. Helpers reach grid cells by adapter position and
 * read the selection number each cell's check box shows. The tests cover album switching, the
 * minimum count and ordered numbering in pick mode 1, the direct hand-off to the splitter in mode
 * 2, and round trips through the preview screen and its result intent.
 */
package com.raldator.wallpaper;

import static com.raldator.wallpaper.LineSplicingTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.view.picker.SImagePicker;
import com.raldator.wallpaper.widget.picker.SquareRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /** The media store of the test: the rows inserted through the ContentResolver, newest first. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Index 0 is always the latest insert because insert prepends, and query ignores
         * selection, arguments and sort order. Every query therefore returns all rows, newest
         * first, which is the order the tests expect in the grid.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the requested columns; a column a row never stored comes back
            // as null from ContentValues.get.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(0, values);
            // The id appended is the row count after the insert, so the three inserts in
            // insertPictures get ids 1, 2 and 3.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        /**
         * Only insert and query are used; onCreate reports the provider ready and the other
         * operations change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Newest first, as the picker lists them. */
    private final List<String> pics = new ArrayList<>();

    @Before
    public void insertPictures() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the picker's EXTERNAL_CONTENT_URI queries
        // to MediaProvider, and the read permission granted next lets the picker load them.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The names lie in two folders, which listsPicturesAndSwitchesAlbums expects as the albums
        // Camera (a, b) and Shots (c).
        for (String name : new String[]{"Camera/a.png", "Camera/b.png", "Shots/c.png"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, LineSplicingTest.png(name, 40, 60));
            app.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Prepending mirrors the provider's order: after the loop pics holds the paths of c,
            // b, a, so pics.get(0) is Shots/c and pics.get(1) is Camera/b.
            pics.add(0, values.getAsString(MediaStore.Images.Media.DATA));
        }
    }

    private static void idle() {
        // Runs main-looper work due within the next 100 ms of simulated time, letting the picker's
        // posted loading finish before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * maxCount is fixed at 9. The intent the builder started on the throwaway caller is replayed
     * to build the picker, so the picker sees exactly the extras the builder wrote.
     */
    private PhotoPickerActivity open(int mode, int minCount) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SImagePicker.from(caller).pickMode(mode).maxCount(9).minCount(minCount).forResult(0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    private static SquareRelativeLayout cell(PhotoPickerActivity picker, int position) {
        // findViewByPosition returns null for a position that is not laid out; all three cells are
        // laid out here.
        return (SquareRelativeLayout) picker.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    private static String mark(PhotoPickerActivity picker, int position) {
        // The check box text is the cell's place in the selection order, or empty when the cell is
        // not selected.
        return cell(picker, position).checkBox.getText().toString();
    }

    @Test
    public void listsPicturesAndSwitchesAlbums() throws Exception {
        PhotoPickerActivity picker = open(1, 2);
        assertEquals(3, picker.recyclerView.getAdapter().getItemCount());
        // Cell 0 holds the newest picture, so its tag is the path of Shots/c.
        assertEquals(pics.get(0), cell(picker, 0).getTag());

        click(picker.tv_title);
        PopupWindow popup = shadowOf(app.getInstance()).getLatestPopupWindow();
        ListView albums = popup.getContentView().findViewById(R.id.listView);
        // all pictures, Shots, Camera
        assertEquals(3, albums.getCount());
        // Item 2 is Camera in the order all, Shots, Camera. Its grid holds b and a, so cell 0
        // becomes pics.get(1) and the popup closes.
        albums.performItemClick(null, 2, 2);
        idle();
        assertEquals("Camera", picker.tv_title.getText().toString());
        assertEquals(2, picker.recyclerView.getAdapter().getItemCount());
        assertEquals(pics.get(1), cell(picker, 0).getTag());
        assertFalse(popup.isShowing());
    }

    @Test
    public void spliceModeNeedsTheMinimumThenHandsTheOrderedSelectionOn() throws Exception {
        PhotoPickerActivity picker = open(1, 2);
        cell(picker, 0).checkBox.performClick();
        // With one picture chosen and minCount 2, next starts nothing and shows the least_num
        // message formatted with 2.
        click(picker.tv_next);
        assertNull(shadowOf(picker).getNextStartedActivity());
        // utilcode's ToastUtils shows its text in its own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(picker.getString(R.string.least_num, 2), toast.getText().toString());

        // Cells are c, b, a. Choosing a then dropping c moves a from "2" to "1", and b then takes
        // "2". The hand-off list follows selection order: a, b, which is pics.get(2), pics.get(1).
        cell(picker, 2).checkBox.performClick();
        cell(picker, 0).checkBox.performClick();
        // deselecting renumbers the rest
        assertEquals("", mark(picker, 0));
        assertEquals("1", mark(picker, 2));
        cell(picker, 1).checkBox.performClick();
        assertEquals("2", mark(picker, 1));

        click(picker.tv_next);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(LineSplicingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(pics.get(2), pics.get(1)),
                next.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION));
    }

    @Test
    public void cutModeOpensTheSplitterWithTheTappedFile() throws Exception {
        PhotoPickerActivity picker = open(2, 1);
        // In mode 2 there is no multi-selection: the next button and the check boxes are hidden,
        // and a tap on a picture goes straight to the splitter.
        assertEquals(View.GONE, picker.tv_next.getVisibility());
        assertEquals(View.GONE, cell(picker, 1).checkBox.getVisibility());
        click(cell(picker, 1).imageView);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageSplitterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pics.get(1), next.getStringExtra(ImageSplitterActivity.FILEPATH));
    }

    @Test
    public void previewChangesTheSelectionAndReturnsIt() throws Exception {
        // minCount 1 and cell 0 (c) selected. Tapping the picture of cell 1 opens the preview for
        // a result, titled "2/3" because it shows index 1 of 3, counted from 1.
        PhotoPickerActivity picker = open(1, 1);
        cell(picker, 0).checkBox.performClick();
        click(cell(picker, 1).imageView);
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(PickerPreviewActivity.class.getName(), request.getComponent().getClassName());

        // back after selecting the shown picture: the grid takes the new selection
        PickerPreviewActivity preview = Robolectric.buildActivity(PickerPreviewActivity.class, request).setup().get();
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        preview.findViewById(R.id.checkBox).performClick();
        preview.onBackPressed();
        // The selection is taken from the result data even when the code is RESULT_CANCELED, so b,
        // added in the preview, becomes number 2 in the grid.
        shadowOf(picker).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(preview).getResultIntent());
        idle();
        assertEquals("2", mark(picker, 1));

        // next returns the selection through the picker to its caller
        preview = Robolectric.buildActivity(PickerPreviewActivity.class, request).setup().get();
        preview.findViewById(R.id.tv_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(pics.get(0), shadowOf(picker).getResultIntent()
                .getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION).get(0));
    }
}
