/*
 * Holds the app's custom permission name as a constant.
 */
package com.cybevik.hailreports;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cybevik.hailreports.permission.C2D_MESSAGE";
    }
}
