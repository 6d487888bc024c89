/*
 * Stand-in for the cloud-config SDK's initialiser under its short (obfuscated) name: a(context)
 * is com.ijinshan.cloudconfig.init.CloudConfigInitializer.init(context).
 */
package com.ijinshan.cloudconfig.c;

import android.content.Context;

import com.ijinshan.cloudconfig.init.CloudConfigInitializer;

public class a_2 {
    public static void a(Context context) {
        CloudConfigInitializer.init(context);
    }
}
