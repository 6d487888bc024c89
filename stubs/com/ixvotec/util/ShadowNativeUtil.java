/*
 * Stand-in for the game's native library (libcocos2dcpp.so) under Robolectric: a shadow of
 * NativeUtil, registered in robolectric.properties. The native methods it does not implement do
 * nothing and return 0, false or null; it answers only what the Java side needs an answer to.
 */
package com.ixvotec.util;

import com.ixvotec.game.LanguageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUtil.class)
public class ShadowNativeUtil {

    /** The game's text table is the one LanguageManager reads (assets/res/DB/language.csv). */
    @Implementation
    protected static String getLanguageTextByKey(String key) {
        return LanguageManager.getInstance().getString(key);
    }
}
