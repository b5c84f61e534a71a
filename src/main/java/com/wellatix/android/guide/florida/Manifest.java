/*
 * Holds the name of this package's C2D_MESSAGE permission as a constant.
 */
package com.wellatix.android.guide.florida;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.wellatix.android.guide.florida.permission.C2D_MESSAGE";
    }
}
