/*
 * Grid cut over bitmaps. split cuts a picture into equal cells row by row, newBitmap repaints one
 * cell pixel by pixel to add a border and clear round corners, and getBigBitmap copies the cells
 * back into one picture at their grid offsets. One lazily created instance serves all callers and
 * keeps no state between calls. The same column and row counts must be passed to split and
 * getBigBitmap, with numY as the column count, so each piece returns to where it was cut from.
 */
package com.raldator.wallpaper.util;

import android.graphics.Bitmap;

import com.raldator.wallpaper.bean.ImagePieceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cut: splits a picture into pieces, gives each its border and round corners, and lays the
 * pieces back into one picture. Works on pixel arrays.
 */
public class ImageSplitterUtil {
    private static ImageSplitterUtil instance;

    public static synchronized ImageSplitterUtil getInstance() {
        if (instance == null) instance = new ImageSplitterUtil();
        return instance;
    }

    /**
     * The pieces row by row, each width/columns by height/rows; with isRound every piece gets the
     * round corners that CropFrameView shows (radius width/30). Columns come first: the grid's
     * num_y; rows are its num_x, as CropFrameView draws them.
     */
    public List<ImagePieceBean> split(Bitmap bitmap, int columns, int rows, boolean isRound) {
        List<ImagePieceBean> pieces = new ArrayList<>();
        // Integer division drops the remainder. A 1000-pixel-wide picture in 3 columns gives
        // 333-pixel pieces, and the last pixel column is left out.
        int pieceWidth = bitmap.getWidth() / columns;
        int pieceHeight = bitmap.getHeight() / rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                ImagePieceBean piece = new ImagePieceBean();
                piece.bitmap = Bitmap.createBitmap(bitmap, column * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight);
                // The radius comes from the whole picture's width, not the piece's, so all pieces
                // share one corner size. A borderRatio of 0 leaves only the rounding.
                if (isRound) piece.bitmap = newBitmap(piece.bitmap, bitmap.getWidth(), 0, true, 0);
                pieces.add(piece);
            }
        }
        return pieces;
    }

    /**
     * The piece with a border of borderColor inside its edges and, with isRound, transparent round
     * corners. The border follows CropFrameView's scale: borderRatio hundredths of half a cell of a
     * three-column grid of fullWidth, so fullWidth * borderRatio / 600 pixels.
     */
    public Bitmap newBitmap(Bitmap piece, int fullWidth, int borderRatio, boolean isRound, int borderColor) {
        int width = piece.getWidth();
        int height = piece.getHeight();
        // Example: fullWidth 1080 and borderRatio 10 give 1080 * 10 / 600 = 18 pixels. Integer
        // arithmetic rounds down, so small ratios can give 0 and no border at all.
        int border = fullWidth * borderRatio / 600;
        // Example: fullWidth 1080 gives a radius of 1080 / 30 = 36 pixels.
        float radius = isRound ? fullWidth / 30f : 0;
        // The border's inner edge follows a matching curve. With radius 36 and border 18 the inner
        // corners have radius 18; a thicker border clamps the inner radius at 0.
        float innerRadius = Math.max(radius - border, 0);
        int[] pixels = new int[width * height];
        piece.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!inside(x, y, 0, width, height, radius)) {
                    // Outside the rounded outline the pixel becomes 0, fully transparent.
                    pixels[y * width + x] = 0;
                } else if (border > 0 && !inside(x, y, border, width, height, innerRadius)) {
                    pixels[y * width + x] = borderColor;
                }
            }
        }
        // Always returns a new ARGB_8888 bitmap built from the edited array; the piece passed in
        // is only read.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Whether the centre of pixel (x, y) lies in the rectangle inset by inset, its corners rounded by radius. */
    private boolean inside(int x, int y, int inset, int width, int height, float radius) {
        // Pixel centres are tested, so pixel 0 spans 0 to 1 and is checked at 0.5.
        float px = x + 0.5f, py = y + 0.5f;
        if (px < inset || py < inset || px > width - inset || py > height - inset) return false;
        // dx and dy measure how far the point reaches into a corner zone past the straight edges.
        // Near a corner both are positive, and the point must then lie within radius of the corner
        // circle's centre. With radius 0 both are 0, and the test reduces to the rectangle check.
        float dx = Math.max(Math.max(inset + radius - px, px - (width - inset - radius)), 0);
        float dy = Math.max(Math.max(inset + radius - py, py - (height - inset - radius)), 0);
        return dx * dx + dy * dy <= radius * radius;
    }

    /** The pieces (row by row, numY a row, numX rows) laid back into one width x height picture. */
    public Bitmap getBigBitmap(List<ImagePieceBean> pieces, int width, int height, int numX, int numY) {
        Bitmap big = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < pieces.size(); i++) {
            Bitmap piece = pieces.get(i).bitmap;
            int w = piece.getWidth();
            int h = piece.getHeight();
            int[] pixels = new int[w * h];
            piece.getPixels(pixels, 0, w, 0, 0, w, h);
            // Piece i goes to column i % numY and row i / numY. With numY 3, piece 4 lands in
            // column 1, row 1, at x = width / 3 and y = height / numX. Every piece must fit inside
            // width x height, or setPixels throws.
            big.setPixels(pixels, 0, w, (i % numY) * (width / numY), (i / numY) * (height / numX), w, h);
        }
        return big;
    }
}
