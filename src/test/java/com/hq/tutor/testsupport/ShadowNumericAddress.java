package com.hq.tutor.testsupport;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Robolectric takes any name it can resolve for a numeric address; a device reads the text.
 * The OSS SDK asks this of its endpoint, the stand-in server by name.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = Build.VERSION_CODES.Q)
public class ShadowNumericAddress {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        try {
            return address.matches("[0-9.]+|.*:.*") ? InetAddress.getByName(address) : null;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
