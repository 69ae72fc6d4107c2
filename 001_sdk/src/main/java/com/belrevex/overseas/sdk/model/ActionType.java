package com.belrevex.overseas.sdk.model;

/**
 * Role data ACTION codes, as the reporters' event tables name them.
 */
public enum ActionType {
    CHOOSE_SERVER("6"),
    CHOOSE_ROLE("7"),
    TO_PURCHASE("8");

    private final String type;

    ActionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
