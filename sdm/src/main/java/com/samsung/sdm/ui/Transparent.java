/*
 * Declares a CustomActivity subclass that adds only a log tag.
 */
package com.samsung.sdm.ui;

public class Transparent extends CustomActivity {
    private static final String LOG_TAG = "Transparent";
}
