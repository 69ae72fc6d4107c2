package com.belrevex.overseas.sdk.model;

/**
 * An SMS pay product. AgentActivity declares a field of this type and never fills it.
 */
public class SMSPayProductInfo {
}
