/*
 * Holds this package's custom permission names as string constants, one for each permission.
 */
package com.obdavel.cosecosi.model;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obdavel.cosecosi.model.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.obdavel.cosecosi.model.permission.MAPS_RECEIVE";
    }
}
