package com.ixvotec.ad;

/**
 * Told of what an ad does; implementors override only what they need.
 */
public interface AdListener {
}
