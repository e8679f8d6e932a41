/*
 * Event names passed to the Facebook and custom-event loggers in SdkPlatform.
 */
package com.dortavio.imp;

public class AFConstants {
    public static final String APP_OPEN = "Firstopen";

    public static final String APP_INSTALL = "App Installs";
}
