/*
 * Shows a two-column grid of images for the title and address passed in the launching intent, with
 * a back button that closes the screen. initView reads both extras before building the adapter,
 * because the adapter receives them when it is constructed. An event-bus listener redraws the
 * whole grid when an UpdatePro message arrives.
 */
package com.raldator.wallpaper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raldator.wallpaper.adapter.ImageListAdapter;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.util.MessageEvent;

public class ImageListActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.rv_img)
    RecyclerView rv_img;

    private ImageListAdapter imageListAdapter;
    /**
     * Static, so every ImageListActivity instance shares this value, and each initView overwrites
     * it with its own extra.
     */
    private static String addr;
    private String title;


    @Override
    protected void initView(Bundle savedInstanceState) {
        // The extras must be read before createRecycleView, since the adapter takes title and addr
        // at construction.
        title = getIntent().getStringExtra("title");
        addr = getIntent().getStringExtra("addr");
        tv_title.setText(title);
        createClick();
        createRecycleView();
        createEventBus(event -> {
            if (event.getMessage() == MessageEvent.UpdatePro) {
                imageListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void createClick() {
        addClick(new int[]{R.id.iv_back}, view -> {
            // Taps that isFastClick rejects are dropped before the id is checked.
            if (isFastClick()) return;
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }
        });
    }

    private void createRecycleView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rv_img.setLayoutManager(gridLayoutManager);
        imageListAdapter = new ImageListAdapter(this, title, addr, 0);
        rv_img.setAdapter(imageListAdapter);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_image_list;
    }
}
