/*
 * Shows a two-column grid of images with an upgrade button, plus a static dialog helper for ad
 * messages. initView wires the button click, builds the grid and applies the VIP state, then
 * listens on the event bus, where an UpdatePro message redraws the grid and reapplies the VIP
 * state. The static fields are shared across the class. isIn follows whether the fragment is
 * resumed, and adTipsAnyLayer and iv_rote hold the most recently shown dialog and its spinning
 * image until the dialog is dismissed or the fragment is destroyed.
 */
package com.raldator.wallpaper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.adapter.ImageListAdapter;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.base.BaseFragment;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.wallpaper.view.FreePlayView;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class FreeFragment extends BaseFragment {
    /**
     * Set true in onResume and false in onPause; it starts true before the first resume.
     */
    public static boolean isIn = true;
    /**
     * Set when the dialog binds, so code outside the dialog can reach it; cleared in onDestroy.
     */
    public static AnyLayer adTipsAnyLayer;
    /**
     * Spinning image of the open dialog; its animation is cleared when the dialog is dismissed.
     */
    public static ImageView iv_rote;
    @BindView(R.id.rv_free_img)
    RecyclerView rv_free_img;
    @BindView(R.id.iv_free_up_vip)
    ImageView iv_free_up_vip;
    @BindView(R.id.free_play_view)
    FreePlayView free_play_view;
    private ImageListAdapter imageListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_free;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        createClick();
        createRecycleView();
        setVip();
        createEventBus(it -> {
            if (it.getMessage() == MessageEvent.UpdatePro) {
                imageListAdapter.notifyDataSetChanged();
                setVip();
            }
        });
    }

    private void createClick() {
        addClick(new int[]{R.id.iv_free_up_vip}, v -> {
            // Ignores taps that come too soon after the previous one, as judged by isFastClick.
            if (isFastClick()) {
                return;
            }
            if (v.getId() == R.id.iv_free_up_vip) {
                DialogUtil.showStartTaskFirst((BaseActivity) requireActivity(), "013");
            }
        });
    }

    private void createRecycleView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 2);
        rv_free_img.setLayoutManager(gridLayoutManager);
        // requireActivity is cast to BaseActivity here, so the host must be one.
        imageListAdapter = new ImageListAdapter((BaseActivity) requireActivity(), "", "限时免费/", 1);
        rv_free_img.setAdapter(imageListAdapter);
    }

    /**
     * Non-VIP users see the upgrade button. VIP users have it hidden and free_play_view switched
     * to its VIP look. The non-VIP branch leaves free_play_view as it is.
     */
    private void setVip() {
        if (app.getVip()) {
            free_play_view.setVip();
            iv_free_up_vip.setVisibility(View.GONE);
        } else {
            iv_free_up_vip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Neither an outside tap nor the back key closes this dialog, so other code must dismiss it,
     * for example through adTipsAnyLayer. Binding stores the layer and image in the static fields,
     * sets the message and starts the rotation animation.
     */
    public static void showAdTipsDialog(Context context, String msg) {
        AnyLayer.with(context)
                .contentView(R.layout.dialog_ad_tips)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .onLayerDismissListener(new LayerManager.OnLayerDismissListener() {
                    @Override
                    public void onDismissing(AnyLayer anyLayer) {

                    }

                    @Override
                    public void onDismissed(AnyLayer anyLayer) {
                        // The null check covers the case where onDestroy has already cleared the
                        // field.
                        if (iv_rote != null)
                            iv_rote.clearAnimation();
                    }
                })
                .bindData(new LayerManager.IDataBinder() {
                    @Override
                    public void bind(AnyLayer anyLayer) {
                        adTipsAnyLayer = anyLayer;
                        iv_rote = anyLayer.getView(R.id.iv_rote);
                        ((TextView) anyLayer.getView(R.id.tv_message)).setText(msg);
                        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                        //停留在最后一帧
                        rotate.setFillAfter(true);
                        iv_rote.startAnimation(rotate);
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static references so the dialog views are not held after the fragment is gone.
        adTipsAnyLayer = null;
        iv_rote = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isIn = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isIn = false;
    }
}
