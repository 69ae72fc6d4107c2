/*
 * Holds a set of boolean switches and string settings that other code reads and changes through
 * getters and setters, together with the current login and its bind details, all shared through
 * one static instance that init installs and getInstance returns. Login state lives in two fields:
 * userLoginInfo, set by setUserLoginInfo, and loginInfo, a BindLoginInfo that getBindLoginInfo
 * builds once from the user's username, email and phone. Whenever a non-null LoginInfo is set, the
 * code checks whether that account belongs to this device and already has a username or email
 * bound, and if so remembers that name in currentDeviceBindAccount. Because the bind info is
 * cached on first read, setUserLoginInfo has to run before anything reads getBindLoginInfo, or the
 * bind info has to be replaced with setBindLoginInfo.
 */
package com.belrevex.overseas.sdk.model;

import com.belrevex.overseas.sdk.util.AccessHttpService;

public class BelrevexChannelInfo {
	/**
	 * Defaults to "belrevex" until setUitype changes it.
	 */
	private String uitype = "belrevex";
	/**
	 * Never handed out as null: getUserLoginInfo replaces a null value with a placeholder whose
	 * User has no uid and whose login type is -1, and isCurrentDeviceAccount treats that
	 * placeholder as not belonging to this device.
	 */
	private LoginInfo userLoginInfo;
	/**
	 * Built lazily by getBindLoginInfo and not rebuilt afterwards; setBindLoginInfo and
	 * setLoginInfo are the only ways to replace it, and both do exactly the same thing.
	 */
	private BindLoginInfo loginInfo;
	private String biGameId;
	/**
	 * Written only by updateCurrentDeviceBindAccount, and only when the new login is bound, so a
	 * later unbound login leaves the earlier value in place.
	 */
	private String currentDeviceBindAccount;
	/**
	 * isShowLoginView, clientShow, useGooglePay, showFBLogin, showGoogleLogin and showTwitterLogin
	 * start as true; every other boolean field starts false until its setter is called.
	 */
	private boolean isShowLoginView = true;
	private boolean openForum;
	private boolean clientShow = true;
	private boolean debug;
	private boolean useGooglePay = true;
	private boolean useThirdPay;
    private boolean useBluePay;
    private boolean useMolPay;
    private boolean useCodaPay;
    private boolean useMycard;
    private boolean useIgamePay;
    private boolean useUnipinPay;
    private boolean useXsolla;
    private boolean useCatAppult;
    private boolean usePaypal;
    private boolean usePayermaxH5;
    private boolean usePagsmile;

    private boolean useAliPay;

	private boolean showFBLogin = true;
	private boolean useFBWebLogin;
	private boolean showGoogleLogin = true;
	private boolean showVKLogin;
	private boolean facebookNeedEmail;
	private boolean useGoogleGame;
	private String captchaAppId;
	private boolean showTwitterLogin = true;
	private boolean showYJM;
    private boolean enablePgs;

	private String clientIp;

    private boolean useLinkPay;
    private boolean useAiHelp;
    private String fbAppId;
    private String fbAppSecret;
    private String fbRedirectUrl;

	/**
	 * Stays null until init runs, so getInstance returns null before then; init stores the given
	 * object itself as the shared instance.
	 */
	private static BelrevexChannelInfo mInstance;

	public boolean isUseThirdPay() {
        return useThirdPay;
    }

    public static void init(BelrevexChannelInfo info){
		mInstance = info;
	}

	public static BelrevexChannelInfo getInstance() {
		return mInstance;
	}

	/**
	 * On the first call with nothing set, creates and keeps a placeholder so callers never get
	 * null; because it bypasses setUserLoginInfo, the placeholder never triggers
	 * updateCurrentDeviceBindAccount.
	 */
	public LoginInfo getUserLoginInfo() {
		if (userLoginInfo == null) {
			userLoginInfo = new LoginInfo(new User(),-1,null);
		}
		return userLoginInfo;
	}

	/**
	 * Username wins over email: with username "name1" and email "mail1@host" this returns "name1";
	 * with only the email it returns "mail1@host"; with neither it returns null. Phone is never
	 * returned.
	 */
	public String getBindPassport(){
		BindLoginInfo bindLoginInfo = getBindLoginInfo();
		if (bindLoginInfo!=null){
			if (bindLoginInfo.getUsername() != null){
				return bindLoginInfo.getUsername();
			}
			if (bindLoginInfo.getEmail()!=null){
				return bindLoginInfo.getEmail();
			}
		}
		return null;
	}

	/**
	 * True only for an account tied to this device whose bind info has neither a username nor an
	 * email; a bound phone alone still counts as not bound.
	 */
	public boolean isCurrentDeviceAccountAndNotBind(){
		return isCurrentDeviceAccount() && (getBindLoginInfo().getUsername() == null && getBindLoginInfo().getEmail() == null);
	}

	/**
	 * Passing null clears the login but skips the bind check, so currentDeviceBindAccount keeps
	 * its old value; the cached bind info is not refreshed here either way.
	 */
	public void setUserLoginInfo(LoginInfo loginInfo) {
		this.userLoginInfo = loginInfo;
		if (loginInfo!= null){
			updateCurrentDeviceBindAccount();
		}
	}

	/**
	 * Reads the field directly rather than getUserLoginInfo, so no placeholder is created. With a
	 * user set it copies username, email and phone; otherwise it leaves an empty BindLoginInfo.
	 * Either result is cached, so calling this before setUserLoginInfo pins an empty object.
	 */
	public BindLoginInfo getBindLoginInfo() {
		if (loginInfo == null) {
			loginInfo = new BindLoginInfo();

			if (userLoginInfo != null) {
				loginInfo.setUsername(userLoginInfo.getUser().getUsername());
				loginInfo.setEmail(userLoginInfo.getUser().getEmail());
                loginInfo.setPhone(userLoginInfo.getUser().getPhone());
			}
		}
		return loginInfo;
	}

	public void setBindLoginInfo(BindLoginInfo info) {
		this.loginInfo = info;
	}

	public void setLoginInfo(BindLoginInfo info) {
		this.loginInfo = info;
	}

	public String getUitype() {
		return uitype;
	}

	public void setUitype(String uitype) {
		this.uitype = uitype;
	}

	public String getCurrentDeviceBindAccount() {
		return currentDeviceBindAccount;
	}

	/**
	 * Returns the forum switch; there is no separate flag for the float window.
	 */
	public boolean isShowFloatWindow() {
		return isForum();
	}

	public boolean isForum() {
		return openForum;
	}

	public void setOpenForum(boolean openForum) {
		this.openForum = openForum;
	}

	public boolean isClientShow() {
		return clientShow;
	}

	public void setClientShow(boolean clientShow) {
		this.clientShow = clientShow;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}


	public boolean isShowTwitterLogin() {
		return showTwitterLogin;
	}

	public void setShowTwitterLogin(boolean showTwitterLogin) {
		this.showTwitterLogin = showTwitterLogin;
	}

	public void setUseThirdPay(boolean useThirdPay) {
		this.useThirdPay = useThirdPay;
	}

    public boolean isUseBluePay() {
        return useBluePay;
    }

    public void setUseBluePay(boolean useBluePay) {
        this.useBluePay = useBluePay;
    }

    public boolean isUseMolPay() {
        return useMolPay;
    }

    public void setUseMolPay(boolean useMolPay) {
        this.useMolPay = useMolPay;
    }

    public boolean isUseCodaPay() {
        return useCodaPay;
    }

    public boolean isUseMycard() {
        return useMycard;
    }

    public void setUseMycard(boolean useMycard) {
        this.useMycard = useMycard;
    }

    public void setUseCodaPay(boolean useCodaPay) {
        this.useCodaPay = useCodaPay;
    }

    public boolean isUseGooglePay() {
		return useGooglePay;
	}

	public void setUseGooglePay(boolean useGooglePay) {
		this.useGooglePay = useGooglePay;
	}

    public boolean isUseXsolla() {
        return useXsolla;
    }

    public void setUseXsolla(boolean useXsolla) {
        this.useXsolla = useXsolla;
    }

    public boolean isFacebookNeedEmail() {
		return facebookNeedEmail;
	}

	public void setFacebookNeedEmail(boolean facebookNeedEmail) {
		this.facebookNeedEmail = facebookNeedEmail;
	}

	public boolean isShowLoginView() {
		return isShowLoginView;
	}

	public void setShowLoginView(boolean showLoginView) {
		isShowLoginView = showLoginView;
	}

	/**
	 * showYJM is printed under the label showRepeatCodeLogin, and enablePgs is wrapped in quotes
	 * like a string although it is a boolean.
	 */
	@Override
	public String toString() {
		return "BelrevexChannelInfo{" +
				"uitype='" + uitype + '\'' +
				", userLoginInfo=" + userLoginInfo +
				", loginInfo=" + loginInfo +
				", biGameId='" + biGameId + '\'' +
				", currentDeviceBindAccount='" + currentDeviceBindAccount + '\'' +
				", isShowLoginView=" + isShowLoginView +
				", openForum=" + openForum +
				", clientShow=" + clientShow +
				", debug=" + debug +
				", useGooglePay=" + useGooglePay +
				", useThirdPay=" + useThirdPay +
				", useBluePay=" + useBluePay +
				", useMolPay=" + useMolPay +
				", useCodaPay=" + useCodaPay +
                ", useMycard=" + useMycard +
                ", useIgamePay=" + useIgamePay +
                ", useUnipinPay=" + useUnipinPay +
                ", useXsolla=" + useXsolla +
                ", useCatAppult=" + useCatAppult +
                ", usePaypal=" + usePaypal +
                ", usePayermaxH5=" + usePayermaxH5 +
                ", usePagsmile=" + usePagsmile +
                ", showFBLogin=" + showFBLogin +
                ", useFBWebLogin=" + useFBWebLogin +
                ", showGoogleLogin=" + showGoogleLogin +
                ", showVKLogin=" + showVKLogin +
				", facebookNeedEmail=" + facebookNeedEmail +
                ", useGoogleGame=" + useGoogleGame +
				", captchaAppId='" + captchaAppId + '\'' +
				", showTwitterLogin=" + showTwitterLogin +
				", showRepeatCodeLogin=" + showYJM +
				", clientIp='" + clientIp + '\'' +
                ", useAiHelp=" + useAiHelp +
                ", fbAppId='" + fbAppId + '\'' +
                ", fbAppSecret='" + fbAppSecret + '\'' +
                ", fbRedirectUrl='" + fbRedirectUrl + '\'' +
                ", enablePgs='" + enablePgs + '\'' +
				'}';
	}

	public String getBiGameId() {
		return biGameId;
	}

	public void setBiGameId(String biGameId) {
		this.biGameId = biGameId;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getCaptchaAppId() {
		return captchaAppId;
	}

	public void setCaptchaAppId(String captchaAppId) {
		this.captchaAppId = captchaAppId;
	}

	/**
	 * Counterpart of isCurrentDeviceAccountAndNotBind: either a username or an email is enough for
	 * the account to count as bound.
	 */
	private boolean isCurrentDeviceAccountAndHaveBind(){
		return isCurrentDeviceAccount() && (getBindLoginInfo().getEmail() != null || getBindLoginInfo().getUsername() != null);
	}

	/**
	 * Stores the name that getBindPassport picks, so a username is kept in preference to an email.
	 */
	private void updateCurrentDeviceBindAccount(){
		if (isCurrentDeviceAccountAndHaveBind()){
			currentDeviceBindAccount = getBindPassport();
		}
	}

	/**
	 * The placeholder from getUserLoginInfo has a null uid and fails here. A real login passes
	 * only when its device_id equals AccessHttpService.getUDID() exactly, since String.equals is
	 * case-sensitive.
	 */
	private boolean isCurrentDeviceAccount(){
		LoginInfo userLoginInfo = getUserLoginInfo();
		if (userLoginInfo != null && userLoginInfo.getUser().getUid()!=null && userLoginInfo.getDevice_id() != null){
			if (userLoginInfo.getDevice_id().equals(AccessHttpService.getUDID())){
				return true;
			}
		}
		return false;
	}

    public boolean isUseAiHelp() {
        return useAiHelp;
    }

    public void setUseAiHelp(boolean useAiHelp) {
        this.useAiHelp = useAiHelp;
    }

    public boolean isShowFBLogin() {
        return showFBLogin;
    }

    public void setShowFBLogin(boolean showFBLogin) {
        this.showFBLogin = showFBLogin;
    }


    public boolean isShowGoogleLogin() {
        return showGoogleLogin;
    }

    public void setShowGoogleLogin(boolean showGoogleLogin) {
        this.showGoogleLogin = showGoogleLogin;
    }

    public boolean isUseFBWebLogin() {
        return useFBWebLogin;
    }

    public void setUseFBWebLogin(boolean useFBWebLogin) {
        this.useFBWebLogin = useFBWebLogin;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public String getFbAppSecret() {
        return fbAppSecret;
    }

    public void setFbAppSecret(String fbAppSecret) {
        this.fbAppSecret = fbAppSecret;
    }

    public String getFbRedirectUrl() {
        return fbRedirectUrl;
    }

    public void setFbRedirectUrl(String fbRedirectUrl) {
        this.fbRedirectUrl = fbRedirectUrl;
    }

    public boolean isUseGoogleGame() {
        return useGoogleGame;
    }

    public void setUseGoogleGame(boolean useGoogleGame) {
        this.useGoogleGame = useGoogleGame;
    }

    public boolean isUseCatAppult() {
        return useCatAppult;
    }

    public void setUseCatAppult(boolean useCatAppult) {
        this.useCatAppult = useCatAppult;
    }

    public boolean isUsePaypal() {
        return usePaypal;
    }

    public void setUsePaypal(boolean usePaypal) {
        this.usePaypal = usePaypal;
    }

    public boolean isUsePayermaxH5() {
        return usePayermaxH5;
    }

    public void setUsePayermaxH5(boolean usePayermaxH5) {
        this.usePayermaxH5 = usePayermaxH5;
    }

    public boolean isUsePagsmile() {
        return usePagsmile;
    }

    public void setUsePagsmile(boolean usePagsmile) {
        this.usePagsmile = usePagsmile;
    }

    public boolean isUseIgamePay() {
        return useIgamePay;
    }

    public void setUseIgamePay(boolean useIgamePay) {
        this.useIgamePay = useIgamePay;
    }

    public boolean isUseUnipinPay() {
        return useUnipinPay;
    }

    public void setUseUnipinPay(boolean useUnipinPay) {
        this.useUnipinPay = useUnipinPay;
    }

	public boolean isShowYJM() {
		return showYJM;
	}

	public void setShowYJM(boolean showYJM) {
		this.showYJM = showYJM;
	}

    public boolean isEnablePgs() {
        return enablePgs;
    }

    public void setEnablePgs(boolean enablePgs) {
        this.enablePgs = enablePgs;
    }

    public boolean isUseAliPay() {
        return useAliPay;
    }

    public void setUseAliPay(boolean useAliPay) {
        this.useAliPay = useAliPay;
    }

	public boolean isUseLinkPay() {
		return useLinkPay;
	}

	public void setUseLinkPay(boolean useLinkPay) {
		this.useLinkPay = useLinkPay;
	}
}
