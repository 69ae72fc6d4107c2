/*
 * Turns the server's login response into a User: identity fields first, then optional recovery
 * codes and a JSON login-info string, both taken from the response's extend-info map. The login
 * info can supply the contact and username and replace the channel fields. The extend-info map is
 * finally stored on the user as it is.
 */
package com.belrevex.overseas.sdk.service.global.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.global.bean.LoginInfo;
import com.belrevex.overseas.sdk.service.global.bean.UserLoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginResponseToUserConverter implements TypeConverter<UserLoginResponse,User> {
    /**
     * 将UserLoginResponse对象转化为User对象
     *
     * @param u 服务器返回的response对象
     * @return 转换结果
     */
    @Override
    public User convert(UserLoginResponse u) {
        // A response without a uid yields a blank User, so none of the later getters run on a
        // partial response.
        if (u.getUid() == null) {
            return new User();
        }
        User user = new User(u.getUid(), u.getAccessToken(), u.getNickName());
        user.setChannel(u.getChannel());
        user.setChannelUid(u.getChannelUid());
        // Both keys are read with getString, which throws when either is absent; the empty catch
        // absorbs that, so the recovery fields stay unset instead of the conversion failing.
        JSONObject jsonObject = new JSONObject(u.getExtendInfo());
        try {
            String codeId = jsonObject.getString("codeId");
            String codeValue = jsonObject.getString("codeValue");
            if (!TextUtils.isEmpty(codeId) && !TextUtils.isEmpty(codeValue)) {
                user.setRecovery_id(codeId);
                user.setRecovery_code(codeValue);
            }
        } catch (JSONException e) {
        }
        //判断一下是否需要从logininfo去取出默认登录账号的手机或邮箱
        String logininfo = (String) u.getExtendInfo().get("logininfo");
        if (!TextUtils.isEmpty(logininfo)) {
            LoginInfo loginInfo = new Gson().fromJson(logininfo, LoginInfo.class);
            // Phone is checked after email, so when both are present the phone value wins.
            if (!TextUtils.isEmpty(loginInfo.getEmail())) {
                user.setEmailOrPhone(loginInfo.getEmail());
            }
            if (!TextUtils.isEmpty(loginInfo.getPhone())) {
                user.setEmailOrPhone(loginInfo.getPhone());
            }
            if (TextUtils.isEmpty(loginInfo.getAccount())) {
                user.setUsername("");
            } else {
                user.setUsername(loginInfo.getAccount());
            }
            // Non-empty channel values from the login info replace those copied from the response
            // above.
            if (!TextUtils.isEmpty(loginInfo.getChannel())) {
                user.setChannel(loginInfo.getChannel());
            }
            if (!TextUtils.isEmpty(loginInfo.getChannelUid())) {
                user.setChannelUid(loginInfo.getChannelUid());
            }
        }
        user.setExtendInfo(u.getExtendInfo());
        return user;
    }
}
