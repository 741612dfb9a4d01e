/*
 * Draws a crop overlay: a frame whose height is the content width divided by the ratio, centred
 * vertically in the content height and split into a rows by columns grid. onLayout stores the size
 * inside the padding, and onDraw uses it in three passes: outer frame and grid lines, then
 * (rounded mode only) one bitmap tile per cell that paints black wedges over inner corners, then
 * stroked per-cell borders when the border width is non-zero. Setters only change fields and
 * paints, and update() asks for the redraw. setBorderWidth reads the laid-out width, so it gives a
 * non-zero border only after layout.
 */
package com.raldator.wallpaper.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldator.wallpaper.R;
import com.blankj.utilcode.util.SizeUtils;

public class CropFrameView extends View {
    private int columnCount;
    private Context mContext;
    private int borderColor;
    private boolean isRound;
    /**
     * lineWidth is kept in dp and converted with dp2px at every use, while borderWidth is kept in
     * pixels.
     */
    private int lineColor, lineWidth;
    /**
     * Content size inside the padding, written by onLayout; the frame height is recomputed from it
     * by each draw pass.
     */
    private int mThisWidth, mThisHeight, mThisFrameHeight;
    private float ratio;
    private Paint borderPaint, linePaint, sidePaint;
    private int rowCount;
    private int borderWidth;
    /**
     * Eight corner radii as x,y pairs in Path order: top-left, top-right, bottom-right,
     * bottom-left. Each tile gets a fresh all-zero array.
     */
    private float[] radiusArray = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Used as a divisor, so corner radii scale with width: 900px wide gives 900 / 30 = 30px.
     */
    private final float MaxRadius = 30;
    /**
     * Extra pixel added to the right and bottom of every border cell; drawCropFrame clears it
     * unless there are exactly two columns.
     */
    private int mOffset;

    public CropFrameView(@NonNull Context context) {
        this(context, null);
    }

    public CropFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(attrs);
        initPaint();
    }

    private void initAttrs(AttributeSet attrs) {
        try {
            @SuppressLint("Recycle")
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CropFrameView);
            // Defaults are a 1:1 ratio, a 3x3 grid, white borders of width 0 and black lines 4dp
            // wide. Widths are read as plain ints and then treated as dp; the border width is kept
            // in pixels, as setBorderWidth keeps it.
            ratio = array.getFloat(R.styleable.CropFrameView_ratio, 1f);
            rowCount = array.getInt(R.styleable.CropFrameView_rawCount, 3);
            columnCount = array.getInt(R.styleable.CropFrameView_columnCount, 3);
            isRound = array.getBoolean(R.styleable.CropFrameView_isRound, false);
            borderColor = array.getColor(R.styleable.CropFrameView_borderColor, Color.WHITE);
            borderWidth = SizeUtils.dp2px(array.getInt(R.styleable.CropFrameView_borderWidth, 0));
            lineColor = array.getColor(R.styleable.CropFrameView_lineColor, Color.BLACK);
            lineWidth = array.getInt(R.styleable.CropFrameView_lineWidth, 4);
            array.recycle();
        } catch (Exception e) {
            // If reading fails, fields not yet read keep Java defaults, so ratio and the counts
            // can stay 0.
            e.printStackTrace();
        }
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        //线
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(SizeUtils.dp2px(lineWidth));
        linePaint.setColor(lineColor);
        //圆角、四边框
        sidePaint = new Paint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are refreshed only when the bounds change, and are 0 until the first layout.
        if (changed) {
            int mLeftPadding = getPaddingLeft();
            int mTopPadding = getPaddingTop();
            int mRightPadding = getWidth() - getPaddingRight();
            int mBottomPadding = getHeight() - getPaddingBottom();
            mThisWidth = mRightPadding - mLeftPadding;
            mThisHeight = mBottomPadding - mTopPadding;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCropGrid(canvas);
        drawCropSlide(canvas);
        // Order matters: tiles cover the grid's inner corners, and borders are stroked last, on
        // top of both.
        drawCropFrame(canvas);
    }

    private void drawCropGrid(Canvas canvas) {
        // Example: width 900 and ratio 1.5 give a frame 600 high, starting 300 above the middle of
        // the content height.
        mThisFrameHeight = (int) (mThisWidth / ratio);
        //裁剪框顶部到控件顶部距离
        int mTopDistance = mThisHeight / 2 - mThisFrameHeight / 2;
        //裁剪框底部到控件顶部距离
        int mBottomDistance = mThisHeight / 2 + mThisFrameHeight / 2;
        //画双清框
        int inset = -SizeUtils.dp2px(lineWidth) / 2;
        // The inset is minus half the stroke, so the rectangle grows outward and the stroke's
        // inner edge lies on the frame edge. At 3px per dp a 4dp line is 12px, the inset is -6 and
        // the top stroke covers T-12 to T.
        Rect rect = new Rect(getPaddingLeft() + inset, mTopDistance + inset,
                getWidth() - getPaddingRight() - inset, mBottomDistance - inset);
        // The rounded outline uses width / 25 as its corner radius.
        if (isRound) {
            //画双清框
            canvas.drawRoundRect(new RectF(rect), mThisWidth / 25f, mThisWidth / 25f, linePaint);
        } else {
            //画双清框
            canvas.drawRect(rect, linePaint);
        }
        // 画横格子线
        for (int i = 1; i < rowCount; i++) {
            //格子间距
            int rowGap = mThisFrameHeight / rowCount;
            // The gap is integer-divided, so a 900-high frame with 3 rows gets lines at T+300 and
            // T+600; with one row or fewer no line is drawn.
            canvas.drawLine(getPaddingLeft(), rowGap * i + mTopDistance, getWidth() - getPaddingRight(), rowGap * i + mTopDistance, linePaint);
        }
        //画竖格子线
        for (int i = 1; i < columnCount; i++) {
            //格子间距
            int columnGap = mThisWidth / columnCount;
            // Vertical lines run only between the frame's top and bottom, not the whole view
            // height.
            canvas.drawLine(columnGap * i + getPaddingLeft(), mTopDistance, columnGap * i + getPaddingLeft(), mBottomDistance, linePaint);
        }
    }

    /**
     * 滑块
     */
    private void drawCropSlide(Canvas canvas) {
        if(!isRound){
            return;
        }
        int lineWidthPx = SizeUtils.dp2px(this.lineWidth);

        mThisFrameHeight = (int) (mThisWidth / ratio);
        //裁剪框顶部到控件顶部距离
        int mTopDistance = mThisHeight / 2 - mThisFrameHeight / 2;

        int top = 0;//临时值
        int bottom = 0;//临时值

        int left = 0;//临时值
        int right = 0;//临时值

        for (int row = 0; row < rowCount; row++) {
            // Each cell spans the space between grid strokes. With frame 900, 3 rows and a 12px
            // line: row 0 runs T to T+294, row 1 runs T+306 to T+594, row 2 starts at T+606.
            top = (mThisFrameHeight / rowCount) * row + mTopDistance + lineWidthPx / 2;
            if (row == 0) {
                top-= lineWidthPx / 2;
            }
            // The cell height is one gap minus a whole line; the half-line additions below extend
            // the outer rows. Row 2 ends at T+900, the frame edge.
            bottom = top + mThisFrameHeight / rowCount - lineWidthPx;
            if (rowCount == 1) {
                //如果只有一行，下冲一个线条值下
                bottom += lineWidthPx;
            } else {
                //否则按行来判断下冲一半上冲一半，或者不变
                if (row == rowCount - 1) {
                    bottom += lineWidthPx / 2;
                } else if (row == 0) {
                    bottom += lineWidthPx / 2;
                }
            }
            //横向，要增加 3*3 中的值。按 3*3 规则适配
            if (rowCount == 3 && row == rowCount - 1) {
                // The 3x3 case gets another half line on the last row only on screens where 1dp is
                // at least 3px. There the integer division by rowCount leaves enough height
                // uncovered to show a gap.
                if (SizeUtils.dp2px(1) >= 3) {
                    bottom += lineWidthPx / 2;
                }
            }
            //开始绘制
            for (int column = 0; column < columnCount; column++) {
                // Columns follow the same rule as rows, starting at the left padding instead of
                // the frame top.
                left = (mThisWidth / columnCount) * column + getPaddingLeft();
                if (column > 0) {
                    left += lineWidthPx / 2;
                }
                right = left + mThisWidth / columnCount - lineWidthPx;
                //只有一列，右冲一个线条值；否则按列来判断是否需要右冲左冲
                if (columnCount == 1) {
                    right += lineWidthPx;
                } else if (column == columnCount - 1) {
                    right += lineWidthPx / 2;
                } else if (column == 0) {
                    right += lineWidthPx / 2;
                }
                //纵向，补上3*3 中的值
                if (columnCount == 3 && column == columnCount - 1) {
                    if (SizeUtils.dp2px(1) >= 3) {
                        right += lineWidthPx / 2;
                    }
                }
                //逐格生成圆角瓦片并绘制
                final Rect r_src = new Rect(0, 0, right - left, bottom - top);
                // Only corners on the outside of the whole frame get a radius, so a middle cell's
                // tile path stays square.
                radiusArray = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

                // Each corner cell picks up one outer corner; a single-row, single-column grid
                // gets all four.
                if (row == 0 && column == 0) {
                    radiusArray[0] = mThisWidth / MaxRadius;
                    radiusArray[1] = mThisWidth / MaxRadius;
                }
                if (row == 0 && column == columnCount - 1) {
                    radiusArray[2] = mThisWidth / MaxRadius;
                    radiusArray[3] = mThisWidth / MaxRadius;
                }
                if (row == rowCount - 1 && column == 0) {
                    radiusArray[6] = mThisWidth / MaxRadius;
                    radiusArray[7] = mThisWidth / MaxRadius;
                }
                if (row == rowCount - 1 && column == columnCount - 1) {
                    radiusArray[4] = mThisWidth / MaxRadius;
                    radiusArray[5] = mThisWidth / MaxRadius;
                }
                // Each tile is a new bitmap drawn at the cell's own left/top, so every frame
                // allocates rowCount*columnCount bitmaps.
                canvas.drawBitmap(makeRoundRect(r_src, radiusArray), left, top, sidePaint);
            }
        }
    }

    /**
     * 剪切范围的瓦片，在给定的矩形中生成cornerRadius指定圆角的块
     *
     * @param bitmapBounds 给定矩形(只提供宽、高，不需要坐标)
     * @param radius       圆角大小
     * @return 裁剪好的瓦片
     */
    private Bitmap makeRoundRect(final Rect bitmapBounds, final float[] radius) {
        // The tile is opaque black only where the per-cell path covers and the uniformly rounded
        // rectangle (default opaque paint, radius width / 30) does not, as SRC_OUT keeps source
        // pixels where the destination is transparent. The outer corners use the same radius in
        // both shapes, so they stay empty, and the inner corners get black wedges.
        // Bitmap.createBitmap rejects a zero or negative size, so each cell must be larger than
        // the line width.
        final Bitmap bitmap = Bitmap.createBitmap(bitmapBounds.width(), bitmapBounds.height(), Bitmap.Config.ARGB_8888);
        final Bitmap src = makeSrc(bitmapBounds.width(), bitmapBounds.height(), radius);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        //背景图的矩形
        final RectF bitmapRect = new RectF(bitmapBounds);
        //重置透明色
        canvas.drawARGB(0, 0, 0, 0);
        //画内部底边框大小
        canvas.drawRoundRect(bitmapRect, mThisWidth / MaxRadius, mThisWidth / MaxRadius, paint);
        //图层合并的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        //画出圆角矩形图
        canvas.drawBitmap(src, bitmapBounds, bitmapBounds, paint);
        return bitmap;
    }

    private Bitmap makeSrc(final int width, final int height, final float[] radius) {
        // Corners with radius 0 in the array are drawn square, which is what leaves the wedges in
        // makeRoundRect.
        final Bitmap bitmapReal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmapReal);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path pathF = new Path();
        final RectF bitmapRectF = new RectF(0f, 0f, width, height);
        //按 radius 数组给四个角分别设置圆角，顺时针方向
        pathF.addRoundRect(bitmapRectF, radius, Path.Direction.CW);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawPath(pathF, paint);
        return bitmapReal;
    }

    private void drawCropFrame(Canvas canvas) {
        mThisFrameHeight = (int) (mThisWidth / ratio);
        int lineWidthPx = SizeUtils.dp2px(this.lineWidth);

        //裁剪框顶部到控件顶部距离
        int mTopDistance = mThisHeight / 2 - mThisFrameHeight / 2;
        // A zero border width draws no cell borders. This happens with the attribute default or
        // when setBorderWidth runs before layout.
        if (borderWidth == 0) return;

        //有两个，中间竖边会弯了，手动偏移一下
        if (columnCount != 2) {
            // Only the two-column case keeps the one-pixel offset from setBorderWidth.
            mOffset = 0;
        }
        if (!isRound) {
            //没有round
            for (int row = 0; row < rowCount; row++) {
                // The stroke is centred on the path, so the cell edges are moved in by half the
                // border to keep the stroke inside the cell. With border 72 the top is 36px lower
                // than the cell top in drawCropSlide.
                int top = (int) ((mThisFrameHeight / rowCount) * row + mTopDistance + borderWidth / 2f) + lineWidthPx / 2;
                if (row == 0) {
                    top-= lineWidthPx / 2;
                }
                // Subtracting the whole border puts the bottom half a border above the cell's
                // bottom, plus mOffset.
                int bottom = top + mThisFrameHeight / rowCount - lineWidthPx - borderWidth + mOffset;
                //只有一行，下冲一个线条值
                if (rowCount == 1) {
                    bottom += lineWidthPx;
                } else {//否则按行来判断下冲一半上冲一半，或者不变
                    if (row == rowCount - 1) {
                        bottom += lineWidthPx / 2;
                    } else if (row == 0) {
                        bottom += lineWidthPx / 2;
                    }
                }

                for (int column = 0; column < columnCount; column++) {
                    // The float half-border is truncated after the sum; the half-line shift for
                    // inner columns follows the same rule as the grid cells.
                    int left = (int) (getPaddingLeft() + (mThisWidth / columnCount) * column + borderWidth / 2f);
                    if (column > 0) {
                        left += lineWidthPx / 2;
                    }
                    // Mirrors the bottom: the right edge sits half a border inside the cell, plus
                    // mOffset.
                    int right = left + mThisWidth / columnCount - lineWidthPx - borderWidth + mOffset;
                    //只有一列，右冲一个线条值；否则按列来判断是否需要右冲左冲
                    if (columnCount == 1) {
                        right += lineWidthPx;
                    } else if (column == columnCount - 1) {
                        right += lineWidthPx / 2;
                    } else if (column == 0) {
                        right += lineWidthPx / 2;
                    }
                    //canvas.drawRect 是从某一个实心点，到结束点，大小
                    canvas.drawRect(left, top, right, bottom, borderPaint);
                }
            }
        } else {  //有round
            for (int row = 0; row < rowCount; row++) {
                int top = (int) ((mThisFrameHeight / rowCount) * row + mTopDistance + borderWidth / 2f) + lineWidthPx / 2;
                if (row == 0) {
                    top-= lineWidthPx / 2;
                }
                int bottom = top + mThisFrameHeight / rowCount - lineWidthPx - borderWidth + mOffset;
                //只有一行，下冲一个线条值
                if (rowCount == 1) {
                    bottom += lineWidthPx;
                } else {//否则按行来判断下冲一半上冲一半，或者不变
                    if (row == rowCount - 1) {
                        bottom += lineWidthPx / 2;
                    } else if (row == 0) {
                        bottom += lineWidthPx / 2;
                    }
                }
                for (int column = 0; column < columnCount; column++) {
                    int left = (int) (getPaddingLeft() + (mThisWidth / columnCount) * column + borderWidth / 2f);
                    if (column > 0) {
                        left += lineWidthPx / 2;
                    }
                    int right = left + mThisWidth / columnCount - lineWidthPx - borderWidth + mOffset;
                    //只有一列，右冲一个线条值；否则按列来判断是否需要右冲左冲
                    if (columnCount == 1) {
                        right += lineWidthPx;
                    } else if (column == columnCount - 1) {
                        right += lineWidthPx / 2;
                    } else if (column == 0) {
                        right += lineWidthPx / 2;
                    }
                    // Wider borders give smaller radii: border 72 gives 36 + 30 + 1 = 67, and a
                    // 900 width gives 900 / 67 = 13px using integer division.
                    int radiusDivisor = (int) (borderWidth / 2 + MaxRadius + 1);
                    canvas.drawRoundRect(left, top, right, bottom, mThisWidth / radiusDivisor, mThisWidth / radiusDivisor,
                            borderPaint);
                }
            }
        }
    }

    /**
     * Setters do not invalidate; call update() to redraw.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * With zero rows or columns the per-cell loops do nothing and only the outer frame is drawn. A
     * column count of 0 makes setBorderWidth throw ArithmeticException.
     */
    public void setRowAndColumn(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    public void setBorderWidth(int borderWidth) {
        // The argument is a percentage of half the inner cell width. Width 900, 3 columns and a
        // 12px line give a cell of 288, so 50 becomes 0.5 × 288 / 2 = 72px.
        int mThisGrid = mThisWidth / columnCount - SizeUtils.dp2px(lineWidth);
        // Gives 0 or 1 for non-negative input: 30 gives 15 % 2 = 1 and 20 gives 0.
        mOffset = (borderWidth / 2) % 2;
        this.borderWidth = (int) (borderWidth / 100f * mThisGrid / 2f);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    public void setRound(boolean round) {
        isRound = round;
    }

    /**
     * Stored settings take effect only on the next onDraw, which this schedules.
     */
    public void update() {
        invalidate();
    }
}
