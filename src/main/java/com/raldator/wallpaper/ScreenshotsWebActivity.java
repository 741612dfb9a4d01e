/*
 * Loads a URL in an AgentWeb view and records the whole page as one long image. MediaProjection
 * mirrors the screen into an ImageReader while a handler scrolls the WebView one pixel at a time.
 * Each time the scroll offset reaches a multiple of scrollHeightCrop, SaveTask crops the latest
 * frame, stitches it onto finalImage and restarts scrolling. Once stopped, the next finished
 * capture appends a final partial strip and opens CropActivity with the stitched bitmap. startCrop
 * is refused until is_web_done shows the page has finished loading.
 */
package com.raldator.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.binder.ImageBinder;
import com.raldator.wallpaper.util.ImageUtils;
import com.raldator.wallpaper.util.SewUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.lky.toucheffectsmodule.factory.TouchEffectsFactory;
import com.lky.toucheffectsmodule.types.TouchEffectsWholeType;

import java.nio.ByteBuffer;

import per.goweii.anylayer.AnyLayer;

public class ScreenshotsWebActivity extends BaseActivity {
    @BindView(R.id.ll_web)
    LinearLayout ll_web;
    @BindView(R.id.tv_url)
    TextView tv_url;
    @BindView(R.id.cl_bottom)
    ConstraintLayout cl_bottom;
    @BindView(R.id.iv_reload)
    ImageView iv_reload;
    @BindView(R.id.rl_red_stroke)
    RelativeLayout rl_red_stroke;
    @BindView(R.id.cl_end)
    ConstraintLayout cl_end;
    @BindView(R.id.tv_web_title)
    TextView tv_web_title;
    @BindView(R.id.ll_url_show)
    LinearLayout ll_url_show;
    @BindView(R.id.back_icon)
    ImageView back_icon;

    private String mTitle;
    protected AgentWeb mAgentWeb;
    private String web_url;
    private ImageReader mImageReader;
    private MediaProjectionManager mediaProjectionManager;
    /**
     * Request code that onActivityResult matches to recognise the reply to the screen-capture
     * permission request.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 11;
    private VirtualDisplay mVirtualDisplay;
    /**
     * 每次滚动截取的高度
     */
    private int scrollHeightCrop = 500;
    /**
     * Replaced by the WebView's measured height after a page finishes or gets a title;
     * navigationHeight is derived from it.
     */
    private int firstHeightCrop = 700;
    /**
     * Current vertical scroll offset in pixels during a capture. startCrop resets it to 0 and each
     * scroll step raises it by one.
     */
    private int number;
    /**
     * Read by scrollRunnable to stop scrolling and take one last frame; isStopFlag below is the
     * matching flag that SaveTask reads.
     */
    private boolean isStop;
    /**
     * True only for the first scroll step after startCrop, so the top of the page is captured
     * before any scrolling happens.
     */
    private boolean isFirst;
    /**
     * contentHeight is the page height in screen pixels (content height times scale).
     * visibleBottom is the WebView height plus its scroll offset at measuring time. Scrolling
     * stops once visibleBottom + number exceeds contentHeight.
     */
    private float contentHeight, visibleBottom;
    /**
     * Screen height minus the WebView height and 92 dp plus 72 dp of bars, passed to
     * ImageUtils.screenShotBitmap for cropping. Example: a 2340 px screen, a 1500 px WebView and
     * density 3 give 2340 - 1500 - 276 - 216 = 348.
     */
    private int navigationHeight = 0;
    /**
     * Static, so a granted projection outlives this activity instance and a later startCrop reuses
     * it without requesting permission again.
     */
    private static MediaProjection mediaProjection;
    /**
     * Holds the first plane's buffer of the frame being converted; written from SaveTask's
     * background thread.
     */
    private ByteBuffer buffer;
    /**
     * 是否网页加载完成
     */
    private boolean is_web_done;


    @Override
    protected int getLayout() {
        return R.layout.activity_screenshots_web;
    }

    @Override
    protected void onPrepareCreate() {
        TouchEffectsFactory.initTouchEffects(this, TouchEffectsWholeType.NONE);//设置全部的点击动画效果
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The page address comes from the "urlstr" extra. createImageReader must run before any
        // capture, because virtualDisplay uses the reader's surface.
        web_url = getIntent().getStringExtra("urlstr");
        set_url();
        set_web();
        onClick();
        createImageReader();
    }

    private void set_url() {
        tv_url.setText(web_url);
    }

    private void set_web() {
        is_web_done = false;
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll_web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Keeps the URL that actually finished loading, so the address bar and
                        // web_url follow redirects.
                        web_url = url;
                        tv_url.setText(url);
                        is_web_done = true;
                        iv_reload.setVisibility(View.VISIBLE);

                        // Scrolls to the top and defers measuring to a post, so the measurement
                        // runs after layout.
                        getWebView().scrollTo(0, 0);
                        getWebView().post(() -> {
                            //获取预览的高度
                            int measuredHeight = getWebView().getMeasuredHeight();
                            // scrollHeightCrop becomes the WebView height less 400 px. For a 1500
                            // px view it is 1100, so a frame is taken after every 1100 px of
                            // scrolling.
                            firstHeightCrop = measuredHeight;
                            navigationHeight = ScreenUtils.getScreenHeight() - firstHeightCrop - SizeUtils.dp2px(92) - SizeUtils.dp2px(72);
                            //对高度进行计算  获取精细的高度
                            scrollHeightCrop = measuredHeight - 200 - 200;
                            // Content height is in CSS pixels; multiplying by scale makes it
                            // comparable to scroll offsets in screen pixels.
                            contentHeight = getWebView().getContentHeight() * getWebView().getScale();
                            visibleBottom = getWebView().getHeight() + getWebView().getScrollY();
                        });
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }
                })
                //设置 WebChromeClient 对象
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        mTitle = title;
                        // An empty title, the listed error title or about:blank hides cl_bottom.
                        // Any other title shows it and remeasures the same way onPageFinished
                        // does.
                        if (TextUtils.isEmpty(mTitle) || "网页无法打开".equals(mTitle) || "about:blank".equals(mTitle)) {
                            cl_bottom.setVisibility(View.GONE);
                        } else {
                            cl_bottom.setVisibility(View.VISIBLE);
                            getWebView().post(() -> {
                                //获取预览的高度
                                int measuredHeight = getWebView().getMeasuredHeight();
                                firstHeightCrop = measuredHeight;
                                navigationHeight = ScreenUtils.getScreenHeight() - firstHeightCrop - SizeUtils.dp2px(92) - SizeUtils.dp2px(72);
                                //对高度进行计算  获取精细的高度
                                scrollHeightCrop = measuredHeight - 200 - 200;
                                contentHeight = getWebView().getContentHeight() * getWebView().getScale();
                                visibleBottom = getWebView().getHeight() + getWebView().getScrollY();
                            });
                        }
                        super.onReceivedTitle(view, title);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(web_url);

    }

    public void onClick() {
        addClick(new int[]{R.id.iv_increase, R.id.iv_toreduce, R.id.tv_start, R.id.back_icon, R.id.iv_reload, R.id.cl_end, R.id.rl_red_stroke}, v -> {
            if (isFastClick()) return;
            // Text zoom is a percentage with 100 as normal. iv_increase lowers it by 10 and
            // iv_toreduce raises it by 10. From 100, iv_increase steps through 90, 80, 70 and 60,
            // then is refused below 70. iv_toreduce climbs to 140, then is refused above 130.
            int size = mAgentWeb.getAgentWebSettings().getWebSettings().getTextZoom();
            switch (v.getId()) {
                case R.id.back_icon:
                    finish();
                    break;
                case R.id.iv_increase:
                    if (size < 70) {
                        ToastUtils.showLong(getString(R.string.toast_size_min));
                        return;
                    }
                    mAgentWeb.getAgentWebSettings().getWebSettings().setTextZoom(size - 10);
                    break;
                case R.id.iv_toreduce:
                    if (size > 130) {
                        ToastUtils.showLong(getString(R.string.toast_size_max));
                        return;
                    }
                    mAgentWeb.getAgentWebSettings().getWebSettings().setTextZoom(size + 10);
                    break;
                case R.id.iv_reload:
                    // Reloading clears is_web_done and hides this button until onPageFinished runs
                    // again, so capture cannot start on a half-loaded page. Zoom goes back to 100.
                    is_web_done = false;
                    iv_reload.setVisibility(View.GONE);
                    getWebView().reload();
                    mAgentWeb.getAgentWebSettings().getWebSettings().setTextZoom(100);
                    break;
                case R.id.tv_start:
                    if (!is_web_done) {
                        ToastUtils.showLong(getString(R.string.toast_url_loading));
                        return;
                    }
                    startCrop();
                    break;
                case R.id.cl_end:
                    stopCrop();
                    break;
            }
        });
    }

    //开始滚动截屏
    private void startCrop() {
        // Cancels any pending scroll or capture and drops the previous result, because SaveTask
        // treats a null finalImage as the start of a new image.
        mHandle.removeCallbacks(scrollRunnable);
        handler.removeCallbacks(captureRunnable);
        if (finalImage != null) {
            finalImage.recycle();
            finalImage = null;
        }
        // Resets offset and flags, then switches the screen to capture mode: the red frame, end
        // button and title are shown, and the back icon and URL bar are hidden.
        number = 0;
        isStop = false;
        isFirst = true;
        rl_red_stroke.setVisibility(View.VISIBLE);
        cl_end.setVisibility(View.VISIBLE);
        tv_web_title.setVisibility(View.VISIBLE);
        back_icon.setVisibility(View.GONE);
        ll_url_show.setVisibility(View.GONE);
        getWebView().scrollTo(0, 0);
        // The text zoom may have changed the page's height since it loaded.
        contentHeight = getWebView().getContentHeight() * getWebView().getScale();
        // Without a projection, permission is requested and scrolling starts from
        // onActivityResult. Otherwise the existing projection is reused and scrolling starts after
        // 200 ms.
        if (mediaProjection == null) {
            initMediaProjectionManager();
        } else {
            isStopFlag = false;
            virtualDisplay();
            //开始滚动
            mHandle.postDelayed(scrollRunnable, 200L);
        }
    }

    private void initMediaProjectionManager() {
        // While a manager is held, no second permission prompt is started.
        if (mediaProjectionManager != null) return;
        mediaProjectionManager = (MediaProjectionManager) ScreenshotsWebActivity.this.getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA_PROJECTION) return;
        // On a grant, the virtual display is created and scrolling begins. On a denial, the
        // manager is cleared so the next start asks again, and the screen leaves capture mode.
        if (resultCode == RESULT_OK && data != null) {
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            virtualDisplay();  // create virtual display depending on device width / height
            isStopFlag = false;
            //开始滚动
            mHandle.postDelayed(scrollRunnable, 200);
        } else {
            mediaProjectionManager = null;
            stopCrop();
        }
    }

    //结束滚动截屏
    private boolean isStopFlag = false;

    private void stopCrop() {
        // Only sets the flags and restores the normal screen; the final frame is taken by the next
        // scrollRunnable or SaveTask pass.
        isStop = true;
        rl_red_stroke.setVisibility(View.GONE);
        cl_end.setVisibility(View.GONE);
        tv_web_title.setVisibility(View.GONE);
        back_icon.setVisibility(View.VISIBLE);
        ll_url_show.setVisibility(View.VISIBLE);
        isStopFlag = true;
    }

    //跳转到截图编辑界面
    private void jumpCrop(Bitmap bitmap) {
        Intent intent = new Intent(this, CropActivity.class);
        Bundle bundle = new Bundle();
        // Bundle.putBinder needs API 18, so on older devices the extras carry no bitmap. The
        // bitmap is passed inside an ImageBinder object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder("bitmap", new ImageBinder(bitmap));
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //开启滚动处理
    Handler mHandle = new Handler();
    /**
     * Each run advances the scroll by one pixel and re-posts itself every 2 ms. It pauses at each
     * multiple of scrollHeightCrop until SaveTask re-posts it after stitching that frame.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Pages can grow while they scroll, so here contentHeight is only ever raised.
            if (contentHeight < getWebView().getContentHeight() * getWebView().getScale()) {
                contentHeight = getWebView().getContentHeight() * getWebView().getScale();
            }
            // Content within 10 px of the view height leaves nothing to scroll, so the dialog is
            // shown and capture ends.
            if (Math.abs(contentHeight - getWebView().getHeight()) < 10) {
                showWebNoticeDialog(ScreenshotsWebActivity.this);
                mHandle.removeCallbacks(this);
                stopCrop();
                return;
            }
            // The first pass captures the unscrolled top and runs again after 300 ms. SaveTask
            // does not re-post for this first frame, so this re-post keeps scrolling going.
            if (isFirst) {
                isFirst = false;
                startScreenShot();
                mHandle.removeCallbacks(this);
                mHandle.postDelayed(this, 300);
                return;
            }
            number++;
            getWebView().scrollTo(0, number);
            // After stopCrop, the runnable stops posting itself and takes one last frame, which
            // SaveTask crops to the remainder.
            if (isStop) {
                mHandle.removeCallbacks(this);
                startScreenShot();
                return;
            }
            // With scrollHeightCrop 1100, offsets 1100, 2200 and so on each trigger a capture;
            // every other offset schedules the next step in 2 ms.
            if (number % scrollHeightCrop == 0) {
                getWebView().setVerticalScrollBarEnabled(false);
                mHandle.removeCallbacks(this);  //开始截屏
                startScreenShot();
            } else {
                mHandle.postDelayed(this, 2);
            }
            // If this step also triggered a capture, SaveTask sees the stop flag and treats that
            // frame as the last. Otherwise the run posted 2 ms ahead takes the last frame.
            if (contentHeight < visibleBottom + number) {
                //当高度达到底部时  自动停止
                stopCrop();
            }
        }
    };

    /**
     * Shown when the page cannot be scrolled. tvOpen closes the activity, view_web_notify and
     * ivDismiss only dismiss the dialog, and touches outside are ignored.
     */
    public void showWebNoticeDialog(Context context) {
        AnyLayer.with(context)
                .contentView(R.layout.dialog_web_notify)
                .cancelableOnTouchOutside(false)
                .backgroundColorInt(ContextCompat.getColor(context, R.color.color_4d000000))
                .onClick(R.id.view_web_notify, (layer, v) -> {
                    layer.dismiss();
                })
                .onClick(R.id.tvOpen, (layer, v) -> {
                    finish();
                })
                .onClickToDismiss(R.id.ivDismiss).show();
    }

    private void createImageReader() {
        // A screen-sized RGBA reader that holds at most one image, so acquireLatestImage returns
        // the newest mirrored frame.
        mImageReader = ImageReader.newInstance(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), PixelFormat.RGBA_8888, 1);
    }

    private Handler handler = new Handler();
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            startCapture();
        }
    };

    private void virtualDisplay() {
        // Created once and kept until stopVirtual; it mirrors the whole screen, at its size and
        // density, onto the reader's surface.
        if (mVirtualDisplay != null) return;
        mVirtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), ScreenUtils.getScreenDensityDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);
    }

    private void startScreenShot() {
        // The capture runs 100 ms after the request, and a newer request replaces a pending one.
        handler.removeCallbacks(captureRunnable);
        handler.postDelayed(captureRunnable, 100);
    }

    private Bitmap finalImage = null;

    private void startCapture() {
        try {
            Image image = mImageReader.acquireLatestImage();
            // With no frame available yet, the capture retries after another 100 ms and repeats
            // until a frame arrives.
            if (image == null) {
                //暂无图像，稍后重新截屏
                startScreenShot();
            } else {
                new SaveTask().execute(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a frame into a bitmap off the main thread and stitches it into finalImage. It returns
     * finalImage, which may be null.
     */
    public class SaveTask extends AsyncTask<Image, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Image... params) {
            if (params == null || params.length < 1 || params[0] == null) {
                return null;
            }
            Image image = params[0];
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            buffer = planes[0].getBuffer();
            //每个像素的间距
            int pixelStride = planes[0].getPixelStride();
            //总的间距
            int rowStride = planes[0].getRowStride();
            // Rows may be padded beyond width * pixelStride bytes, so the bitmap is made wide
            // enough to take the buffer as is. Example: width 1080, pixelStride 4 and rowStride
            // 4352 give 32 bytes of padding and a bitmap 1088 px wide.
            int rowPadding = rowStride - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            if (!isStopFlag) {
                //未停止
                if (finalImage == null) {
                    bitmap = ImageUtils.screenShotBitmap(getApplicationContext(), bitmap, 0, 0, navigationHeight);
                    finalImage = bitmap;
                }
                // Later frames are cropped in mode 1 and appended, and scrolling resumes from the
                // paused offset.
                if (finalImage != bitmap) {
                    //截图
                    bitmap = ImageUtils.screenShotBitmap(getApplicationContext(), bitmap, 1, 0, navigationHeight);
                    finalImage = SewUtils.merge(finalImage, bitmap);
                    mHandle.removeCallbacks(scrollRunnable);
                    mHandle.post(scrollRunnable);
                }
            } else {
                //停止时  获取最后一随的长度
                int endheight = number % scrollHeightCrop;
                // After a stop, only the part scrolled since the last capture is new. With number
                // 2500 and scrollHeightCrop 1100, endheight is 300, which mode 2 crops before the
                // final append.
                bitmap = ImageUtils.screenShotBitmap(getApplicationContext(), bitmap, 2, endheight, navigationHeight);
                finalImage = SewUtils.merge(finalImage, bitmap);
            }
            // The reader holds one image, so this one must be closed before the next acquire can
            // return a frame.
            image.close();
            if (finalImage != null) {
                return finalImage;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap mBitmap) {
            super.onPostExecute(mBitmap);
            // Only a stopped capture opens the editor; intermediate results just re-enable the
            // scroll bar that was hidden during capture.
            if (isStopFlag) {
                jumpCrop(mBitmap);
            }
            getWebView().setVerticalScrollBarEnabled(true);
        }
    }


    @Override
    protected void onPause() {
        // Forwards the lifecycle so the WebView pauses and resumes with the activity.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the display and the reader, then drops pending scroll steps on mHandle and
        // frees the stitched bitmap.
        stopVirtual();

        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
            mHandle = null;
        }

        if (finalImage != null) {
            finalImage.recycle();
            finalImage = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the activity discards the last stitched image, so the next capture starts
        // from nothing.
        if (finalImage != null) {
            finalImage.recycle();
            finalImage = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels pending scroll steps and ends capture mode.
        if (mHandle != null) mHandle.removeCallbacksAndMessages(null);
        stopCrop();
    }

    /**
     * 释放虚拟屏幕
     */
    private void stopVirtual() {
        // The reader made in initView is closed whether or not a display was made.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
        }
    }

    /**
     * AgentWeb creates the WebView, so it is fetched through the web creator on each call; it is
     * valid only after set_web.
     */
    private WebView getWebView() {
        return mAgentWeb.getWebCreator().getWebView();
    }
}
