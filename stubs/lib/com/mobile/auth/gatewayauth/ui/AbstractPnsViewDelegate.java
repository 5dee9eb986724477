package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Part of the stand-in for the number-auth SDK: the app's own part of the sign-in page, told when
 * its layout has been made.
 */
public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    /**
     * No sign-in page is ever made by this stand-in, so there is no view to search: always null.
     */
    public <T extends View> T findViewById(int id) {
        return null;
    }
}
