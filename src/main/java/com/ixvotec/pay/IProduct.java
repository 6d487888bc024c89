package com.ixvotec.pay;

/**
 * The product a pay result is about, as the agents report it.
 */
public interface IProduct {

  String getProductId();
}
