package it.notesas.noteeeventi;

/**
 * Permission name constants, used as Manifest.permission.C2D_MESSAGE.
 */
public final class Manifest {

    public static final class permission {

        /**
         * Permission to receive push notification messages from GCM.
         */
        public static final String C2D_MESSAGE = "it.notesas.noteventi" +
                ".permission" +
                ".C2D_MESSAGE";
    }

}
