/*
 * Keeps a list of saved login accounts (name, password, uid, login type) in memory and mirrors it
 * as one JSON string in the "userInfo" preferences. The same preferences also hold the last login
 * type as an int. init must run first: it loads the guest label, opens the preferences and
 * restores the list, and methods that write or save through sp need it. Every change rewrites the
 * whole JSON and commits it, and index 0 holds the account stored most recently. A separate
 * "bindInfo" preferences file, opened lazily, keeps a display string per uid and channel.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.overseas.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    /**
     * Filled from a string resource in init; null before that.
     */
    public static String SP_GUEST_CN;
    /**
     * 游客账号
     */
    public static final String SP_GUEST = "guest";

    private static final String SP_LOGIN_ACCOUNT_JSON = "jsonAccounts";
    private static final String SP_LOGIN_TYPE = "type";
    private static SharedPreferences sp = null;

    /**
     * Newest first; replaced as a whole when stored JSON is restored.
     */
    private static List<AccountInfo> saveAccounts = new ArrayList<AccountInfo>();
    private static SharedPreferences bind = null;

    /**
     * Gson turns these fields into the stored JSON keys, so renaming a field stops old saved data
     * from loading into it.
     */
    public static class AccountInfo {
        private String account;
        private String password;
        private Long uid;
        private int loginType;

        public AccountInfo() {

        }

        public AccountInfo(Long uid, String account, String password, int loginType) {
            this.uid = uid;
            this.password = password;
            this.account = account;
            this.loginType = loginType;
        }

        /**
         * Stores a null uid and login type -1.
         */
        public AccountInfo(String account, String password) {
            this(null, account, password, -1);
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }


    }

    public static void init(Context context) {
        SP_GUEST_CN = context.getString(R.string.hl_account_guest);
        // sp must be set before restoreAccounts, which reads from it.
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        restoreAccounts();
    }

    public static void replacePhone(String oldName, String newPhone) {
        // The lookup goes by oldName; the uid argument matters only when oldName is empty. Nothing
        // changes if no account matches.
        AccountInfo accountInfo = getAccountInfoByAccount(oldName, 1l);
        if (accountInfo != null) {
            accountInfo.setAccount(newPhone);
            doSaveAccounts();
        }
    }

    public static int getmCount() {
        return saveAccounts.size();
    }

    public static List<String> getmUserNames() {
        List<String> names = new ArrayList<>();
        for (AccountInfo ai : saveAccounts) {
            names.add(ai.getAccount());

        }
        return names;
    }

    private static void restoreAccounts() {
        try {
            // Missing or empty JSON keeps the current list; a parse error is logged and the list
            // is also kept.
            String jstr = sp.getString(SP_LOGIN_ACCOUNT_JSON, "");
            if (!TextUtils.isEmpty(jstr)) {
                saveAccounts = new Gson().fromJson(jstr, new TypeToken<List<AccountInfo>>() {
                }.getType());
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    private static void doSaveAccounts() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_LOGIN_ACCOUNT_JSON, new Gson().toJson(saveAccounts));
        // commit writes synchronously and blocks until the file is saved.
        editor.commit();
    }

    /**
     * A non-empty username matches on account name only and ignores uid; an empty one matches on
     * uid. The first match in list order wins. If the scan throws, for example on an entry whose
     * account or uid is null, the whole list is cleared and saved empty.
     */
    private static AccountInfo getAccountInfoByAccount(String username, Long uid) {
        try {
            if (!TextUtils.isEmpty(username)) {
                for (AccountInfo ai : saveAccounts) {
                    if (ai.getAccount().equals(username)) {
                        return ai;
                    }
                }
            } else {
                for (AccountInfo ai : saveAccounts) {
                    if (ai.getUid().equals(uid)) {
                        return ai;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            saveAccounts.clear();
            doSaveAccounts();
        }
        return null;
    }

    // 通过uid返回本地存储的账号信息
    public static AccountInfo getAccountInfoByUid(Long uid) {
        try {
             for (AccountInfo ai : saveAccounts) {
                // A null uid returns null, and entries with a null uid are skipped, because
                // uid.equals(null) is false.
                if (uid!=null&&uid.equals(ai.getUid())) {
                    return ai;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            saveAccounts.clear();
            doSaveAccounts();
        }
        return null;
    }

    // 通过uid返回本地存储的密码
    public static String getPassWordByUid(final Long uid) {
        try {
            AccountInfo ai = getAccountInfoByUid(uid);
            if (ai == null) return null;
            return ai.getPassword();
        } catch (Exception e) {
            LogUtil.e(e);
            saveAccounts.clear();
            doSaveAccounts();
        }
        return null;
    }

    public static AccountInfo getAccountByIndex(int index) {
        // An index outside the list throws; there is no bounds check.
        return saveAccounts.get(index);
    }

    public static void removeAccountByIndex(int index) {
        saveAccounts.remove(index);
        doSaveAccounts();
    }

    /**
     * 删除该uid下指定登录类型的账号记录，再保存新账号。
     */
    public static void removeGuestRecoveryAndStoreNew(Long uid, String name, String pwd, int loginType) {
        // Removes this uid's guest entries and those of the other listed types, then stores the
        // new account, so the JSON is saved twice.
        removeByUidAndLoginType(uid, LoginTypeConstants.GUEST, -3, 2, 1);
        storeAccount(uid, name, pwd, loginType);
    }

    private static void removeByUidAndLoginType(Long uid, int... loginTypes) {
        // Walks backwards so each removal does not shift entries still to be visited.
        for (int i = saveAccounts.size() - 1; i >= 0; i--) {
            AccountInfo ai = saveAccounts.get(i);
            if (ai.getUid().equals(uid)) {
                for (int loginType : loginTypes) {
                    if (ai.getLoginType() == loginType) {
                        saveAccounts.remove(ai);
                    }
                }
            }
        }
        doSaveAccounts();
    }

    /**
     * 删除游客账号
     */
    public static void removeGuestByUid(Long uid) {
        removeByUidAndLoginType(uid, LoginTypeConstants.GUEST);
    }

    public static void storeAccount(Long uid, String username, String password, int loginType) {
        AccountManager.storeLoginType(loginType);
        // A null or empty password is stored as "".
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        // Example: with [A, B, C], storing B moves it to the front as [B, A, C] and then updates
        // its fields; an account not found is inserted at index 0.
        AccountInfo ai = getAccountInfoByAccount(username, uid);
        if (ai == null) {
            saveAccounts.add(0, new AccountInfo(uid, username, password, loginType));
        } else {
            // The identity check skips the move when the account is already first.
            if (ai != saveAccounts.get(0)) {
                saveAccounts.remove(ai);
                saveAccounts.add(0, ai);
            }
            ai.setPassword(password);
            ai.setAccount(username);
            ai.setUid(uid);
            ai.setLoginType(loginType);
        }
        doSaveAccounts();
    }

    /**
     * 更新密码
     */
    public static void updatePwdByUid(Long uid, String pwd, int loginType) {
        AccountManager.storeLoginType(loginType);
        // uid must be non-null here. Every entry with that uid gets the new password, not just the
        // first.
        for (AccountInfo ai : saveAccounts) {
            if (uid.equals(ai.getUid())) {
                ai.setPassword(pwd);
            }
        }
        doSaveAccounts();
    }

    public static void storeLoginType(int loginType) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_LOGIN_TYPE, loginType);
        editor.commit();
    }

    public static void clearLoginType() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SP_LOGIN_TYPE);
        editor.commit();
    }

    public static int getLoginType() {
        // Returns -1 when nothing is saved, sp is not initialised, or the read fails.
        int type = -1;
        try {
            if (sp != null && SP_LOGIN_TYPE != null) {
                type = sp.getInt(SP_LOGIN_TYPE, -1);
            }
        } catch (Exception e) {
            LogUtil.e("get AccountLoginType Exception:" + e.getMessage());
        }
        return type;
    }

    public static boolean isThirdLogin() {
        return LoginTypeConstants.isFacebookLogin(AccountManager.getLoginType())
                || LoginTypeConstants.isGoogleLogin(AccountManager.getLoginType());
    }

    public static void saveBindInfo(Context context, long uid, String channel, String show) {
        if (show == null) show = "";
        try {
            if (bind == null) {
                bind = context.getSharedPreferences("bindInfo", Context.MODE_PRIVATE);
            }
            // The key is the uid followed directly by the channel, e.g. uid 42 and channel "x"
            // give "42x". apply saves in the background, and a null show is stored as "".
            bind.edit().putString(uid + channel, show).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取绑定账号的显示
     */
    public static String getBindShow(Context context, long uid, String channel) {
        try {
            if (bind == null) {
                bind = context.getSharedPreferences("bindInfo", Context.MODE_PRIVATE);
            }
            // Returns "" when nothing is saved for that key or the read fails.
            return bind.getString(uid + channel, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
