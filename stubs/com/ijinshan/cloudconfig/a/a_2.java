/*
 * Stand-in for the cloud-config SDK's request-parameter interface (short, obfuscated name): the
 * app's version code, channel, locale and package name.
 */
package com.ijinshan.cloudconfig.a;

public interface a_2 {
    String a();

    String b();

    String c();

    String d();
}
