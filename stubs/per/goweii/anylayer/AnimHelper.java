// Stand-in for the outside library per.goweii.anylayer (AnyLayer): ready-made content animations.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimHelper {

    private AnimHelper() {
    }

    public static Animator createAlphaInAnim(View target) {
        return ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f);
    }

    public static Animator createAlphaOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f);
    }
}
