package com.belrevex.overseas.sdk.util;

public class ThrowableUtil {
    /**
     * The class and message of a failure and of each cause, e.g.
     * "BelrevexException: timeout <- SocketTimeoutException: timeout".
     */
    public static String toClassAndMessage(Throwable e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (sb.length() > 0) {
                sb.append(" <- ");
            }
            sb.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
        }
        return sb.toString();
    }
}
