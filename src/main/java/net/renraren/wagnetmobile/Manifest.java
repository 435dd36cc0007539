/*
 * Exposes a permission name as a compile-time string constant, nested under permission.
 */
package net.renraren.wagnetmobile;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "example.fieldapp.permission.MAPS_RECEIVE";
    }
}
