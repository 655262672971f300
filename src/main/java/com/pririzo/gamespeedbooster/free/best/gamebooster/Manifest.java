/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.pririzo.gamespeedbooster.free.best.gamebooster.permission.C2D_MESSAGE";
    }
}
