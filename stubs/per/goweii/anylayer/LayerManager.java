// Stand-in for the outside library per.goweii.anylayer (AnyLayer): the callback interfaces of a layer.
package per.goweii.anylayer;

import android.animation.Animator;
import android.view.View;

public interface LayerManager {

    /** Builds the content's show and dismiss animations. */
    interface IAnim {
        Animator inAnim(View target);

        Animator outAnim(View target);
    }

    /** Fills the content once it is inflated. */
    interface IDataBinder {
        void bind(AnyLayer anyLayer);
    }

    interface OnLayerClickListener {
        void onClick(AnyLayer anyLayer, View view);
    }

    interface OnLayerDismissListener {
        void onDismissing(AnyLayer anyLayer);

        void onDismissed(AnyLayer anyLayer);
    }
}
