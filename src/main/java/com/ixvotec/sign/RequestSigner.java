/*
 * Builds one signature per call from the method, uri and parameters, and keeps no state between
 * calls. Every failure on the way reaches the caller as SignException.
 */
package com.ixvotec.sign;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a server request: HMAC-SHA1 with the key over "METHOD&uri&params", the uri and the
 * parameters sorted by name ("a=1&b=2") each URL-encoded, the result in Base64.
 */
public class RequestSigner {

    public static String sign(String method, String uri, Map<String, String> params, String key)
            throws SignException {
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                // The TreeMap copy orders entries by name, so the same parameters sign alike
                // whatever the map order: {b=2, a=1} gives a=1&b=2. Null params leave the query
                // empty.
                for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(e.getKey()).append('=').append(e.getValue());
                }
            }
            // The method is upper-cased, so "get" and "GET" give the same signature.
            String base = method.toUpperCase() + "&" + URLEncoder.encode(uri, "UTF-8") + "&"
                    + URLEncoder.encode(query.toString(), "UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Exception is caught broadly, so a null method, uri or key and a missing algorithm
            // all end up here.
            throw new SignException(e);
        }
    }
}
