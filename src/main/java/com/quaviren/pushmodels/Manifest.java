/*
 * Permission name strings kept as constants: one platform permission and the package's own
 * C2D_MESSAGE permission.
 */
package com.quaviren.pushmodels;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String C2D_MESSAGE = "com.quaviren.pushmodels.permission.C2D_MESSAGE";
    }
}
