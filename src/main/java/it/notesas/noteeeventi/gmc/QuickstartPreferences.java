/*
 * Declares two public string constants that other classes can reference instead of repeating the
 * literals.
 */
package it.notesas.noteeeventi.gmc;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
