package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Part of the stand-in for the number-auth SDK: hears clicks on the sign-in page's own controls,
 * with the control's code and details as JSON.
 */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
