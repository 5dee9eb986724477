/*
 * Works out once whether the build is a test channel: an empty channel or "test" in any case
 * counts, and the result is cached in sTestChannel.
 */
package com.hq.tutor.preference;

import android.text.TextUtils;

import com.hq.tutor.App;
import com.mcxiaoke.packer.helper.PackerNg;

public class GlobalUrl {
    private static Boolean sTestChannel;
    public static boolean isTestChannel(){
        if (sTestChannel == null){
            String channel = PackerNg.getChannel(App.sApp);
            sTestChannel = TextUtils.isEmpty(channel) || channel.equalsIgnoreCase("test");
        }
        return sTestChannel;
    }
}
