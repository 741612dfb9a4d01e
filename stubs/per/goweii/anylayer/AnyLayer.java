// Stand-in for the outside library per.goweii.anylayer (AnyLayer): a dialog-like layer laid over
// the activity's content view.
package per.goweii.anylayer;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AnyLayer {

    private final Activity activity;
    private int layoutId;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnClickKeyBack = true;
    private int backgroundColor = Color.TRANSPARENT;
    private int gravity = Gravity.CENTER;
    private long animDuration = -1;
    private LayerManager.IAnim contentAnim;
    private LayerManager.IDataBinder dataBinder;
    private LayerManager.OnLayerDismissListener dismissListener;
    private final List<Object[]> clicks = new ArrayList<>();
    private FrameLayout root;
    private View content;

    private AnyLayer(Activity activity) {
        this.activity = activity;
    }

    public static AnyLayer with(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("AnyLayer needs an Activity context");
        }
        return new AnyLayer((Activity) context);
    }

    public AnyLayer contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public AnyLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public AnyLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public AnyLayer backgroundColorInt(int color) {
        backgroundColor = color;
        return this;
    }

    /** Blurring what lies below is not done; the background colour alone dims it. */
    public AnyLayer backgroundBlurPercent(float percent) {
        return this;
    }

    public AnyLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public AnyLayer defaultContentAnimDuration(long duration) {
        animDuration = duration;
        return this;
    }

    public AnyLayer contentAnim(LayerManager.IAnim anim) {
        contentAnim = anim;
        return this;
    }

    public AnyLayer bindData(LayerManager.IDataBinder binder) {
        dataBinder = binder;
        return this;
    }

    public AnyLayer onClick(LayerManager.OnLayerClickListener listener, int... viewIds) {
        for (int id : viewIds) clicks.add(new Object[]{id, listener, false});
        return this;
    }

    public AnyLayer onClick(int viewId, LayerManager.OnLayerClickListener listener) {
        return onClick(listener, viewId);
    }

    public AnyLayer onClickToDismiss(int viewId) {
        return onClickToDismiss(viewId, null);
    }

    /** The view dismisses the layer, then the listener (if any) is told of the click. */
    public AnyLayer onClickToDismiss(int viewId, LayerManager.OnLayerClickListener listener) {
        clicks.add(new Object[]{viewId, listener, true});
        return this;
    }

    public AnyLayer onLayerDismissListener(LayerManager.OnLayerDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public void show() {
        if (isShow()) return;
        ViewGroup parent = activity.findViewById(android.R.id.content);
        root = new FrameLayout(activity);
        root.setBackgroundColor(backgroundColor);
        root.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) dismiss();
        });
        // The layer takes focus so that it hears the back key before the activity does.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP && cancelableOnClickKeyBack) dismiss();
            return true;
        });
        content = LayoutInflater.from(activity).inflate(layoutId, root, false);
        // Taps on the content itself must not count as taps outside it.
        content.setClickable(true);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = gravity;
        root.addView(content, lp);
        parent.addView(root, new ViewGroup.LayoutParams(-1, -1));
        root.requestFocus();
        for (Object[] click : clicks) {
            View view = content.findViewById((Integer) click[0]);
            if (view == null) continue;
            LayerManager.OnLayerClickListener listener = (LayerManager.OnLayerClickListener) click[1];
            boolean toDismiss = (Boolean) click[2];
            view.setOnClickListener(v -> {
                if (toDismiss) dismiss();
                if (listener != null) listener.onClick(this, v);
            });
        }
        if (dataBinder != null) dataBinder.bind(this);
        if (contentAnim != null) {
            Animator in = contentAnim.inAnim(content);
            if (in != null) {
                if (animDuration >= 0) in.setDuration(animDuration);
                in.start();
            }
        }
    }

    /**
     * Removes the layer at once (no out animation), so the views of a layer shown next are the
     * only ones on screen.
     */
    public void dismiss() {
        if (!isShow()) return;
        // onDismissing and onDismissed fire one after the other with no animation between them,
        // unlike AnyLayer, where onDismissing comes before the out animation and onDismissed after
        // it.
        if (dismissListener != null) dismissListener.onDismissing(this);
        ((ViewGroup) root.getParent()).removeView(root);
        root = null;
        if (dismissListener != null) dismissListener.onDismissed(this);
    }

    public boolean isShow() {
        return root != null && root.getParent() != null;
    }

    public <V extends View> V getView(int viewId) {
        return content == null ? null : content.findViewById(viewId);
    }
}
