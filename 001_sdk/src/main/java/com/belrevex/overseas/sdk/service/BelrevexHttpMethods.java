package com.belrevex.overseas.sdk.service;

import com.belrevex.overseas.sdk.service.global.BelrevexHttpMethodsGlobal;
import com.belrevex.overseas.sdk.service.oversea.BelrevexHttpMethodsOversea;

/**
 * Holds the server API of this build: the global one or the oversea one.
 */
public class BelrevexHttpMethods {

    private static AbstractBelrevexHttpMethods instance;

    public static void init(boolean isGlobal) {
        instance = isGlobal ? new BelrevexHttpMethodsGlobal() : new BelrevexHttpMethodsOversea();
    }

    public static AbstractBelrevexHttpMethods getInstance() {
        return instance;
    }
}
