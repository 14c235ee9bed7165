/*
 * Declares the app's own permission names as string constants in a nested class, for code to refer
 * to.
 */
package com.belrolix.logdisreservas;

public final class Manifest {
    /**
     * Both values start with this app's package name.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="com.belrolix.logdisreservas.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.belrolix.logdisreservas.permission.C2D_MESSAGE";
    }
}
