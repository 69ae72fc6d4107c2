package com.belrevex.overseas.sdk.model;

/**
 * Events of the deprecated reportData. The value is the key of the event token in third info,
 * before the parameter values are appended.
 */
public enum EventReportType {
    ADJUST_REPORT_ENTERSERVER("ADJUST_REPORT_ENTERSERVER", EventReportChannel.ADJUST),
    ADJUST_REPORT_CURRENTLEVEL("ADJUST_REPORT_CURRENTLEVEL", EventReportChannel.ADJUST),
    ADJUST_REPORT_BEGINNERGUIDE("ADJUST_REPORT_BEGINNERGUIDE", EventReportChannel.ADJUST),
    ADJUST_REPORT_TOPURCHASE("ADJUST_REPORT_TOPURCHASE", EventReportChannel.ADJUST);

    private final String value;
    private final EventReportChannel channel;

    EventReportType(String value, EventReportChannel channel) {
        this.value = value;
        this.channel = channel;
    }

    public String getValue() {
        return value;
    }

    public boolean isAdjust() {
        return channel == EventReportChannel.ADJUST;
    }

    public boolean isFacebook() {
        return channel == EventReportChannel.FACEBOOK;
    }
}
