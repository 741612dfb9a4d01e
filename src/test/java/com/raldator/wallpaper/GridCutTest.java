/*
 * Tests the grid splitter end to end through ImageSplitterActivity, and its cutting and bordering
 * directly through ImageSplitterUtil. open writes a PNG with LineSplicingTest.png, then reads the
 * activity's crop output file through reflection and gives Robolectric's BitmapFactory that file's
 * size, so the decoded crop has real dimensions. save taps save and polls on real time, because
 * cutting runs off the main thread; it then checks that the single recorded work has type 2 and
 * that its piece list is in the result intent. The direct tests colour each cell with cell(), so
 * the origin of every pixel in a piece can be traced.
 */
package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.ImagePieceBean;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.util.FileUtil;
import com.raldator.wallpaper.util.ImageSplitterUtil;
import com.raldator.wallpaper.util.RealmPhotoUtil;
import com.raldator.wallpaper.widget.range.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GridCutTest {
    private static final int RED = 0xFFC80000, BLUE = 0xFF0000FF;

    /** The colour of cell (row, column) of the test pictures. */
    private static int cell(int row, int column) {
        // Multiplication binds before the shifts and the shifts before the ORs, so row * 100 fills
        // red, column * 100 fills green, and blue is 0x50. For example, cell(1, 2) = 0xFF64C850.
        return 0xFF000000 | row * 100 << 16 | column * 100 << 8 | 0x50;
    }

    private static void idle() {
        // Runs everything already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The splitter on a w x h picture; Robolectric's MediaStore hands the crop back blank, at w x h. */
    private static ImageSplitterActivity open(int w, int h) throws Exception {
        shadowOf(app.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageSplitterActivity activity = Robolectric.buildActivity(ImageSplitterActivity.class, new Intent()
                .putExtra(ImageSplitterActivity.FILEPATH, LineSplicingTest.png("grid.png", w, h))).setup().get();
        // Lets setup's posted work run, so outFile is set before it is read.
        idle();
        File crop = ReflectionHelpers.getField(activity, "outFile");
        // Hints are keyed by URI, so decoding the crop file yields a blank bitmap of exactly w x
        // h.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(crop), w, h);
        return activity;
    }

    /** Saves, waits for the pieces, and returns the work it recorded. */
    private static PhotoRealmBean save(ImageSplitterActivity activity) throws Exception {
        LineSplicingTest.click(activity.findViewById(R.id.tv_save));
        Intent next = null;
        // Up to 200 rounds of 50 ms, about 10 s, on the real clock, because the pieces are cut on
        // other threads; each idle delivers results they post back.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("result screen started", next);
        assertEquals(PictureSaveCropActivity.class.getName(), next.getComponent().getClassName());
        List<PhotoRealmBean> works = RealmPhotoUtil.getInstance().getRealmDatabase();
        assertEquals(1, works.size());
        assertEquals(2, works.get(0).realmGet$createType());
        // The result screen gets the same piece list that was recorded.
        assertTrue(next.getStringExtra("DATA").contains(works.get(0).realmGet$urls()));
        return works.get(0);
    }

    @Test
    public void threeByThreeCutWithBorderWritesWholeAndNinePiecesAndOpensResult() throws Exception {
        ImageSplitterActivity activity = open(300, 300);
        // the red swatch, then the thickest border (step 4, ratio 8)
        RecyclerView colors = activity.findViewById(R.id.color_recyclerView);
        // The swatch at position 3 is clicked here, and the seek bar is then set to step 4 before
        // idling.
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        ((RangeSeekBar) activity.findViewById(R.id.seekBar)).setProgress(4);
        idle();
        // without storage permission nothing is cut, and the save stays open for the next tap
        shadowOf(app.getInstance()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LineSplicingTest.click(activity.findViewById(R.id.tv_save));
        // Nothing starts, and the save is expected to remain tappable once access is granted
        // again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoRealmBean work = save(activity);

        BufferedImage whole = ImageIO.read(new File(FileUtil.getAbsolutePath(work.realmGet$url())));
        assertEquals(300, whole.getWidth());
        // a 300 * 8 / 600 = 4 px border inside every piece, round at the corners (radius 10)
        assertEquals(RED, whole.getRGB(102, 150));
        assertTrue(whole.getRGB(105, 150) != RED);
        // y = 101 is inside the top border of the middle row's pieces, away from the rounded
        // corner.
        assertEquals(RED, whole.getRGB(110, 101));
        // >>> 24 takes the alpha byte; 0 means the rounded corner left that pixel fully
        // transparent.
        assertEquals(0, whole.getRGB(100, 100) >>> 24);
        String[] pieces = work.realmGet$urls().split(",");
        assertEquals(9, pieces.length);
        for (String piece : pieces) {
            BufferedImage image = ImageIO.read(new File(FileUtil.getAbsoluteChildPath(piece)));
            assertEquals(100, image.getWidth());
            // Row 1 is inside each piece's 4 px top border.
            assertEquals(RED, image.getRGB(50, 1));
        }
    }

    @Test
    public void failedPieceSaveIsToldAndTheNextTapCutsAgain() throws Exception {
        ImageSplitterActivity activity = open(300, 300);
        // a plain file where the pieces' folder goes: no piece can be written
        File pieces = new File(app.getInstance().getPath(), "Crop");
        // A plain file named "Crop" in the works folder blocks the pieces' folder.
        assertTrue(pieces.createNewFile());
        LineSplicingTest.click(activity.findViewById(R.id.tv_save));
        // The failure toast comes from a worker, so it is polled rather than read right away.
        LineSplicingTest.awaitToast(activity.getString(R.string.toast_save_fail));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(pieces.delete());
        // After the blocking file is removed, the next save cuts all nine pieces again.
        assertEquals(9, save(activity).realmGet$urls().split(",").length);
    }

    @Test
    public void gridStyleSetsTheCropRatioAndPieceCount() throws Exception {
        ImageSplitterActivity activity = open(300, 200);
        // the plain 2 x 3 rectangle style: ratio 1.5, square corners
        RecyclerView styles = activity.findViewById(R.id.style_recyclerView);
        // RecyclerView only binds the rows it lays out, so the list is scrolled first to give
        // position 11 a view holder.
        styles.scrollToPosition(11);
        idle();
        styles.findViewHolderForAdapterPosition(11).itemView.performClick();
        ((RangeSeekBar) activity.findViewById(R.id.seekBar)).setProgress(1);
        idle();
        PhotoRealmBean work = save(activity);
        BufferedImage crop = ImageIO.read((File) ReflectionHelpers.getField(activity, "outFile"));
        assertEquals(300, crop.getWidth());
        // A 300 x 200 crop matches the 1.5 ratio the style sets.
        assertEquals(200, crop.getHeight());
        String[] names = work.realmGet$urls().split(",");
        assertEquals(6, names.length);
        // 2 rows of 3, as the frame shows them: square pieces
        BufferedImage piece = ImageIO.read(new File(FileUtil.getAbsoluteChildPath(names[0])));
        assertEquals(100, piece.getWidth());
        // 300 / 3 columns and 200 / 2 rows both give 100, so each piece is square.
        assertEquals(100, piece.getHeight());
        BufferedImage whole = ImageIO.read(new File(FileUtil.getAbsolutePath(work.realmGet$url())));
        // the default white border reaches into the square corner
        assertEquals(0xFFFFFFFF, whole.getRGB(0, 0));
    }

    @Test
    public void splitTakesColumnsBeforeRowsAndGoesRowByRow() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // 20 px cells: x / 20 picks the column (0 to 2) and y / 20 the row (0 to 1).
        for (int y = 0; y < 40; y++) for (int x = 0; x < 60; x++) bitmap.setPixel(x, y, cell(y / 20, x / 20));
        // The column count is passed before the row count; pieces come back row by row, so index 2
        // is row 0, column 2, and index 3 is row 1, column 0.
        List<ImagePieceBean> pieces = ImageSplitterUtil.getInstance().split(bitmap, 3, 2, false);
        assertEquals(6, pieces.size());
        assertEquals(20, pieces.get(0).bitmap.getWidth());
        assertEquals(20, pieces.get(0).bitmap.getHeight());
        assertEquals(cell(0, 2), pieces.get(2).bitmap.getPixel(10, 10));
        assertEquals(cell(1, 0), pieces.get(3).bitmap.getPixel(0, 0));
        // laid back: numX rows of numY pieces
        Bitmap back = ImageSplitterUtil.getInstance().getBigBitmap(pieces, 60, 40, 2, 3);
        // x = 25 falls in the second 20 px column of the first row.
        assertEquals(cell(0, 1), back.getPixel(25, 5));
        // The last pixel belongs to the last piece laid back.
        assertEquals(cell(1, 2), back.getPixel(59, 39));
        // round pieces lose their corners (radius 60 / 30 = 2)
        Bitmap round = ImageSplitterUtil.getInstance().split(bitmap, 3, 2, true).get(4).bitmap;
        assertEquals(0, round.getPixel(0, 0));
        // Two pixels in, past the 2 px radius, the piece's own colour remains.
        assertEquals(cell(1, 1), round.getPixel(2, 0));
    }

    @Test
    public void borderScalesWithTheWholeWidthAndFollowsRoundCorners() {
        Bitmap piece = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        piece.eraseColor(BLUE);
        ImageSplitterUtil util = ImageSplitterUtil.getInstance();
        // A 6 px border at a whole width of 600: x = 0 to 5 are red and x = 6 is blue.
        Bitmap square = util.newBitmap(piece, 600, 6, false, RED);
        assertEquals(RED, square.getPixel(5, 30));
        assertEquals(BLUE, square.getPixel(6, 30));
        // The bottom 6 rows (54 to 59) are border too.
        assertEquals(RED, square.getPixel(59, 54));
        // twice the whole width, twice the border
        Bitmap wide = util.newBitmap(piece, 1200, 6, false, RED);
        assertEquals(RED, wide.getPixel(30, 11));
        // At width 1200 the same setting gives 12 px, so the border is setting * whole width /
        // 600, the same rule that gives 4 px in the 300-wide cut.
        assertEquals(BLUE, wide.getPixel(30, 12));
        // radius 600 / 30 = 20: the corner is cut, the border follows the curve
        Bitmap round = util.newBitmap(piece, 600, 6, true, RED);
        assertEquals(0, round.getPixel(3, 3));
        assertEquals(RED, round.getPixel(8, 8));
        // Well inside the curved border band the piece stays blue.
        assertEquals(BLUE, round.getPixel(14, 14));
    }
}
