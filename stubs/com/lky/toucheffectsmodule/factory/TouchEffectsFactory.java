// Stand-in for the outside library com.lky.toucheffectsmodule: installs a screen-wide touch effect.
package com.lky.toucheffectsmodule.factory;

import android.app.Activity;

import com.lky.toucheffectsmodule.types.TouchEffectsWholeType;

public final class TouchEffectsFactory {

    private TouchEffectsFactory() {
    }

    /** NONE, the only type there is, means the views keep their own press feedback: nothing to install. */
    public static void initTouchEffects(Activity activity, TouchEffectsWholeType type) {
    }
}
