/*
 * Lets the user pick device photos from a grid, in a mode chosen by PARAM_MODE. In mode 1 a tap
 * opens a preview and the next button sends the selection to LineSplicingActivity. In mode 2 the
 * next button is hidden and a tap opens ImageSplitterActivity on that file. PhotoController owns
 * the grid and the selection, and AlbumController fills a list in a drop-down popup that reloads
 * the grid. A preview confirmed with RESULT_OK is returned to the caller once an optional
 * FileChooseInterceptor allows it.
 */
package com.raldator.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raldator.wallpaper.adapter.PhotoAdapter;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.AlbumBean;
import com.raldator.wallpaper.bean.AnchorInfo;
import com.raldator.wallpaper.bean.PhotoBean;
import com.raldator.wallpaper.bean.PickerBean;
import com.raldator.wallpaper.view.picker.AlbumController;
import com.raldator.wallpaper.view.picker.FileChooseInterceptor;
import com.raldator.wallpaper.view.picker.PhotoController;
import com.raldator.wallpaper.view.picker.PhotoLoadListener;
import com.raldator.wallpaper.view.picker.PickerAction;
import com.raldator.wallpaper.widget.picker.GridInsetDecoration;
import com.raldator.wallpaper.widget.picker.SquareRelativeLayout;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 图片选择页面
 */
public class PhotoPickerActivity extends BaseActivity implements PickerAction {

    public static final String TAG = "PhotoPickerActivity";
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_next)
    TextView tv_next;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Request code for the preview; onActivityResult matches it to read back the edited selection.
     */
    public static final int REQUEST_CODE_PICKER_PREVIEW = 100;              //图片预览

    public static final String PARAM_MODE = "PARAM_MODE";                   //模式: 1-拼接 2-切图
    public static final String SHOW_VIP = "SHOW_VIP";
    public static final String PARAM_MAX_COUNT = "PARAM_MAX_COUNT";         //可选图片的最大数量
    public static final String PARAM_ROW_COUNT = "PARAM_ROW_COUNT";         //列数
    public static final String PARAM_FILE_CHOOSE_INTERCEPTOR = "PARAM_FILE_CHOOSE_INTERCEPTOR";
    public static final String PARAM_SELECTED = "PARAM_SELECTED";           //已选图片,编辑状态
    public static final String PARAM_MIN_COUNT = "PARAM_MIN_COUNT";        // 图片最小的选择数量
    public static final String PARAM_SCALE_TYPE = "SCALE_TYPE";             // 切图的比例



    // result
    public static final String FILEPATH = "FILE_PATH";
    /**
     * Result extra for the selected paths; jumpNext also uses this key to hand the selection to
     * LineSplicingActivity.
     */
    public static final String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";
    public static final String EXTRA_RESULT_ORIGINAL = "EXTRA_RESULT_ORIGINAL";


    private final PhotoController photoController = new PhotoController();
    private final AlbumController albumController = new AlbumController();
    /**
     * Selection cap given to photoController; set to 999 in initView and again by vipUpdate.
     */
    private int maxCount;
    /**
     * Fewest photos the next button accepts; it is also forwarded to the preview.
     */
    private int minCount;
    private int rowCount;
    private int mode;// 1拼接  2切图
    private GridLayoutManager layoutManager;
    private FileChooseInterceptor fileChooseInterceptor;
    private ListView albumSpinner;

    private PopupWindow mPopupWindow;
    /**
     * Content of the album popup, inflated once in initUI and reused each time the popup shows.
     */
    private View view;


    @Override
    protected int getLayout() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // maxCount is fixed here rather than read from PARAM_MAX_COUNT. rowCount defaults to 3
        // columns, and minCount and mode both default to 1.
        maxCount = 999;
        rowCount = getIntent().getIntExtra(PARAM_ROW_COUNT,3);
        minCount = getIntent().getIntExtra(PARAM_MIN_COUNT, 1);
        mode = getIntent().getIntExtra(PARAM_MODE,1);
        fileChooseInterceptor = getIntent().getParcelableExtra(PARAM_FILE_CHOOSE_INTERCEPTOR);
        // The fields above must be set first, since initUI passes them to
        // photoController.onCreate.
        initUI();
        // A "scrollShot_vip_update" broadcast arrives in handleReceiver and reapplies the VIP cap.
        registerReceiver(new String[]{"scrollShot_vip_update"});
        onClick();
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        layoutManager = new GridLayoutManager(this,rowCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridInsetDecoration());
        photoController.onCreate(this, recyclerView, selectionChangeListener,maxCount,rowCount,mode);
        photoController.loadAllPhoto(this);

        // Paths passed in PARAM_SELECTED restore an earlier selection; a missing or empty list
        // leaves nothing selected.
        ArrayList<String> selected = getIntent().getStringArrayListExtra(PARAM_SELECTED);
        if (!CollectionUtils.isEmpty(selected)) {
            photoController.setSelectedPhoto(selected);
        }
        view = View.inflate(this, R.layout.dialog_system_album, null);
        albumSpinner = view.findViewById(R.id.listView);
        albumController.onCreate(this, albumSpinner, directorySelectListener);
        albumController.loadAlbums();

        // In mode 2 a single tap does the whole job, so the next button is hidden and the VIP cap
        // is not applied.
        if (mode == 2) {
            tv_next.setVisibility(View.GONE);
        }else{
         vipUpdate();
        }
    }

    public void onClick() {
        addClick(new int[]{R.id.back_icon,R.id.tv_title,R.id.tv_next},view -> {

            // Rapid repeat clicks are dropped.
            if(isFastClick()){
                return;
            }
            switch (view.getId()){
                case R.id.back_icon://返回
                    finish();
                    break;
                case R.id.tv_title://切换相册
                    // While the popup is showing, a title click only turns the arrow back down and
                    // returns, without reopening the popup.
                    if(mPopupWindow != null && mPopupWindow.isShowing()){
                        updateAlbum(null);
                        return;
                    }
                    showSystemAlbumDialog();
                    break;
                case R.id.tv_next://下一步
                    // With minCount 2 and one photo selected, 1 < 2, so a toast shows least_num
                    // with 2 and the activity stays open.
                    if(photoController.getSelectedPhoto().size()< minCount){
                        showDialog(getResources().getString(R.string.least_num,minCount));
                        return;
                    }
                    jumpNext();
                    break;
            }
        });
    }

    //刷新复选框
    private void refreshCheckbox() {
        // Renumbers the visible checkboxes so they keep showing 1-based selection order. With [a,
        // b, c] selected and a removed, b shows 1 and c shows 2. Only cells that are
        // SquareRelativeLayout and whose tagged path is still selected are updated.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View view = layoutManager.findViewByPosition(i);
            if (view instanceof SquareRelativeLayout) {
                SquareRelativeLayout relativeLayout = (SquareRelativeLayout) view;
                if( relativeLayout != null){
                    String path = (String) relativeLayout.getTag();
                    if (photoController.getSelectedPhoto().contains(path)) {
                        int index = photoController.getSelectedPhoto().indexOf(path) + 1;
                        relativeLayout.checkBox.setText(String.valueOf(index));
                        relativeLayout.checkBox.refresh(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICKER_PREVIEW && data != null) {
            ArrayList<String> selection = data.getStringArrayListExtra("picture_selected");
            boolean original = data.getBooleanExtra("select_original", false);
            // Cancel keeps the user in the picker but adopts the selection as edited in the
            // preview; OK returns that selection to the caller. A null data intent is ignored.
            if (resultCode == RESULT_CANCELED) {
                photoController.setSelectedPhoto(selection);
            } else if (resultCode == RESULT_OK) {
                setResultAndFinish(selection, original, RESULT_OK);
            }
        }
    }

    private final PhotoAdapter.OnPhotoActionListener selectionChangeListener = new PhotoAdapter.OnPhotoActionListener() {
        @Override
        public void onDeselect(String file) {
            // A deselect leaves gaps in the numbering, so the remaining visible selections are
            // renumbered; a select needs no renumbering here.
            refreshCheckbox();
        }

        @Override
        public void onSelect(String file) {

        }

        @Override
        public void onPreview(int position, PhotoBean item, View anchor) {
            if (isFastClick()) {
                return;
            }
            // Mode 1 fetches every photo URI and opens the preview at the tapped position with
            // original set to true. An empty list or a load error opens nothing.
            if (mode == 1) {
                photoController.getAllPhoto(new PhotoLoadListener() {
                    @Override
                    public void onLoadComplete(ArrayList<Uri> allPhoto) {

                        if (!CollectionUtils.isEmpty(allPhoto)) {
                            startPickerPreview(PhotoPickerActivity.this,allPhoto,
                                    photoController.getSelectedPhoto(),position,true,maxCount,rowCount,fileChooseInterceptor,
                                    AnchorInfo.newInstance(anchor),REQUEST_CODE_PICKER_PREVIEW);
                        }
                    }

                    @Override
                    public void onLoadError() {

                    }
                });
            }else if (mode == 2) {
                // Mode 2 opens the splitter on the tapped file, passing its path under FILEPATH.
                Intent intent = new Intent(PhotoPickerActivity.this, ImageSplitterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(FILEPATH,item.getFilePath());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    public void startPickerPreview(Activity activity, ArrayList<Uri> allPhoto, ArrayList<String> selectedImages, int position, boolean original,
                                          int maxCount, int rowCount, FileChooseInterceptor fileChooseInterceptor,
                                          AnchorInfo anchorInfo, int requestCode) {
        // The full URI list and the interceptor go to the preview as Gson JSON stored under
        // "long_image", not as intent extras. The remaining values go as extras, and minCount here
        // is this activity's field.
        PickerBean pickerBean = new PickerBean();
        pickerBean.setImageUri(allPhoto);
        pickerBean.fileChooseInterceptor = fileChooseInterceptor;
        SPUtils.getInstance().put("long_image",new Gson().toJson(pickerBean));

        Intent intent = new Intent(activity, PickerPreviewActivity.class);
        intent.putExtra("current_position", position);
        intent.putStringArrayListExtra("picture_selected", selectedImages);
        intent.putExtra("select_original", original);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("min_count", minCount);
        intent.putExtra("row_count", rowCount);
        intent.putExtra("anchor_info", anchorInfo);
        // Starting from the given activity means that activity's onActivityResult receives
        // requestCode.
        activity.startActivityForResult(intent,requestCode);
    }

    private final AlbumController.OnDirectorySelectListener directorySelectListener = new AlbumController.OnDirectorySelectListener() {
        @Override
        public void onSelect(AlbumBean directory) {
            updateAlbum(directory);
        }

        @Override
        public void onReset(AlbumBean directory) {
            // onReset reloads with load. onSelect goes through updateAlbum, which uses resetLoad
            // and also sets the title and closes the popup.
            photoController.load(directory);
        }
    };

    private void setResultAndFinish(ArrayList<String> selection, boolean original, int resultCode) {
        // With no interceptor the result is returned at once. With one, the result is returned
        // only when onFileChosen returns true. The interceptor also receives this activity as the
        // PickerAction, whose proceedResultAndFinish finishes the same step.
        if (fileChooseInterceptor == null || fileChooseInterceptor.onFileChosen(this, selection, original, resultCode, this)) {
            proceedResultAndFinish(selection, original, resultCode);
        }
    }

    @Override
    public void proceedResultAndFinish(ArrayList<String> selection, boolean original, int resultCode) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT_SELECTION, selection);
        intent.putExtra(EXTRA_RESULT_ORIGINAL, original);
        setResult(resultCode, intent);
        finish();
    }


    private void showSystemAlbumDialog() {
       // The popup is built once. It is focusable and outside-touchable, so a touch outside it or
       // back closes it, and each dismissal turns the title arrow down through updateAlbum(null).
       if(mPopupWindow == null){
           mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
           mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
           mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
               @Override
               public void onDismiss() {
                   updateAlbum(null);
               }
           });
           mPopupWindow.setOutsideTouchable(true);
           mPopupWindow.setTouchable(true);
           mPopupWindow.setFocusable(true);
       }
        openAlbum();
        // The popup drops down below the navigationView.
        mPopupWindow.showAsDropDown(findViewById(R.id.navigationView));
    }

    private void openAlbum() {
        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.icon_title_arrow_top,0);
    }

    private void updateAlbum(AlbumBean albumEntry) {
        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.icon_title_arrow_down,0);
        // A null entry only turns the arrow down, which is all the dismiss listener and the title
        // toggle need.
        if (albumEntry == null) {
            return;
        }
        tv_title.setText(albumEntry.getDisplayName());
        photoController.resetLoad(albumEntry);
        // Dismissing fires the listener, which calls updateAlbum(null) once more. This path needs
        // mPopupWindow to exist, which holds because albums are chosen inside it.
        mPopupWindow.dismiss();
    }

    private void showDialog(String text){
        ToastUtils.showShort(text);
    }

    private void jumpNext(){
        Intent intent = new Intent(this,LineSplicingActivity.class);
        intent.putStringArrayListExtra(EXTRA_RESULT_SELECTION, photoController.getSelectedPhoto());
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is up, the activity's own views get no touch events.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length <= 0 && grantResults.length <= 0) {

        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("scrollShot_vip_update".equals(intent.getAction())) {
            vipUpdate();
        }
    }

    private void vipUpdate() {
        // The cap is raised only for VIP users in mode 1; mode 2 handles one file per tap.
        if(app.getVip() && mode == 1){
            maxCount = 999;
            photoController.setMaxCount(maxCount);
        }
    }
}
