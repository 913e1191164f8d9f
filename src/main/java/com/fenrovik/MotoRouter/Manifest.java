/*
 * Holds the map-receive permission name as a constant for code to reference.
 */
package com.fenrovik.MotoRouter;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.fenrovik.MotoRouter.permission.MAPS_RECEIVE";
    }
}
