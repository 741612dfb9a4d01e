// Stand-in for the outside library com.lky.toucheffectsmodule: the effect applied to every clickable view.
package com.lky.toucheffectsmodule.types;

public enum TouchEffectsWholeType {
    /** No press effect. */
    NONE
}
