package com.ixvotec.util;

/** The carrier pay requests' signer under this package's name: com.ixvotec.sign.RequestSigner. */
public class RequestSigner extends com.ixvotec.sign.RequestSigner {
}
