/*
 * Declares the custom C2D_MESSAGE permission name as a string constant.
 */
package com.jaldatix.tat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.vistara.tat.permission.C2D_MESSAGE";
    }
}
