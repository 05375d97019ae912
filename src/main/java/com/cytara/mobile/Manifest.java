/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.cytara.mobile;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.cytara.mobile.permission.C2D_MESSAGE";
    }

}
