/*
 * Display states a Subject hands to observers with each remaining-percentage update.
 */
package com.quaviren.pushmodels.views.recaps.customcells.Observer;

public enum ProcentsStates {
    SHOWALL,
    SHOW,
    LAST,
    RESET
}
