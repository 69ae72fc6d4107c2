/*
 * Names the third-party analytics SDK that an event report goes to.
 */
package com.belrevex.overseas.sdk.model;

public enum EventReportChannel {
    ADJUST,
    FACEBOOK,
    FIREBASE
}
