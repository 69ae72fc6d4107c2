/*
 * Base for the SDK's HTTP method implementations. It reads the channel and product identifiers
 * from the BuildPackageInfo singleton when an instance is built, and takes its base URL from the
 * access open API address. It also classifies login names and holds the current User, which
 * callers set and read through final methods that subclasses cannot override.
 */
package com.belrevex.overseas.sdk.service;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.util.AccountType;
import com.belrevex.overseas.sdk.util.Util;

/**
 * 用户接口的抽象类，提供channelId,productId 这些公共接口参数
 */
public abstract class AbstractBelrevexHttpMethods extends AbstractHttpMethods implements BelrevexHttpMethodsInterface {

    protected User user;
    /**
     * These values are read once, when the instance is constructed, so later changes to
     * BuildPackageInfo are not seen by this instance.
     */
    protected int channelId = BuildPackageInfo.getInstance().getChannelId();
    protected int productId = BuildPackageInfo.getInstance().getProductId();
    protected String channel = BuildPackageInfo.getInstance().getChannel();

    protected String getBASE_URL() {
        return BuildPackageInfo.getInstance().getAccessOpenApiUrl()+ "/";
    }

    @Override
    public final AccountType checkLoginType(String loginName) {
        // The account check runs first, so a name that passes both checks is classified as
        // USERNAME; a null or empty name ends up as whatever the Util checks decide.
        if (Util.checkAccount(loginName)) {//验证用户名
            return AccountType.USERNAME;
        } else if (Util.checkEmail(loginName)) {//验证邮箱
            return AccountType.EMAIL;
        }
        return AccountType.UNKNOWN;
    }

    @Override
    public final User getUser() {
        return user;
    }

    @Override
    public final void setUser(User user) {
        this.user = user;
    }
}
