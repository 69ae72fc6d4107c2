package com.belrevex.overseas.sdk.model;

/**
 * A goods entry of the oversea server's catalogue (finance/goods).
 */
public class ProductInfo {
}
