package com.aliyun.player;

import android.content.Context;

/**
 * Stand-in for the Aliyun player SDK's factory: hands out the plain WAV player of this stand-in.
 */
public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new WavAliPlayer();
    }
}
