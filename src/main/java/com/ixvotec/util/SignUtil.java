package com.ixvotec.util;

import com.ixvotec.sign.RequestSigner;

import java.net.URLEncoder;

/**
 * Computes the "sig" parameter of the share server's requests over the request method and the
 * whole string to sign (the URL, and for a body the URL plus "&__entity=" and the body).
 */
public class SignUtil {
    private static final String SIGN_KEY = "YOUR_SHARE_SIGN_KEY&";

    public enum SignType {
        GET("GET"), PUT("PUT");

        private final String requestMethod;

        SignType(String requestMethod) {
            this.requestMethod = requestMethod;
        }

        public String getRequestMethod() {
            return requestMethod;
        }
    }

    /** Returns the signature ready to append to a query, or "" when it cannot be computed. */
    public static String sign(SignType type, String url) {
        try {
            return URLEncoder.encode(RequestSigner.sign(type.getRequestMethod(), url, null, SIGN_KEY), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
