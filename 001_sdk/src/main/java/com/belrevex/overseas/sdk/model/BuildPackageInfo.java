/*
 * Holds the SDK package configuration as one shared instance, which Gson fills from a JSON asset.
 * init reads the whole asset and parses it. It then copies the snake_case fields into their
 * camelCase twins and passes both URLs through their setters. In global mode it also overrides the
 * channel, product id and third-party map with values from the nested ChannelInfo and its JSON
 * extendInfo string. getInstance runs init itself, with the application context, if no instance
 * exists yet.
 */
package com.belrevex.overseas.sdk.model;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrevex.overseas.sdk.Application.HLApplication;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildPackageInfo {
    /**
     * Gson fills the object through its no-argument constructor, so these initial values remain
     * whenever the JSON lacks the key.
     */
    private String accessOpenApiUrl = "http://oversea.example/api";
    private String chargeOpenApiUrl = "";
    /**
     * Unlike the other two URLs, this one never passes through removeLastSeparator.
     */
    private String biCollectUrl = "http://overseascollect.example/";
    //sdk版本号
    private String version = "2.05";
    /**
     * The snake_case fields match the JSON keys by name; each has a camelCase twin (productId,
     * channelId, thirdInfo, channelName) that other code reads.
     */
    private Integer product_id;
    private Integer channel_id;
    private String channel;
    private String channel_name;
    private String description;
    private Map<String, String> third_info;
    private Integer productId;
    private Integer channelId;
    private Map<String, String> thirdInfo;
    private Map<String, Object> extendInfo;
    private String channelName;
    private ChannelInfo channelInfo;

    /**
     * volatile so the double-checked null test in getInstance sees a fully built instance.
     */
    private static volatile BuildPackageInfo mInstance;
    /**
     * 0 means the target is unknown, and removeLastSeparator then treats the app as targeting a
     * newer level.
     */
    private static int targetSdkVersion = 0;

    private BuildPackageInfo() {
    }

    public static BuildPackageInfo getInstance() {
        if (mInstance == null) {
            // Reaching this branch means init was never called, so the instance is built here from
            // HLApplication.appContext and Util.isGlobal().
            LogUtil.e("这里不应该为null了");
            synchronized (BuildPackageInfo.class) {
                if (mInstance == null) {
                    init(HLApplication.appContext, Util.isGlobal());
                }
            }
        }
        return mInstance;
    }

    public static BuildPackageInfo init(Context context, boolean isGlobal) {
        // Without a readable asset (or context) the field defaults apply.
        String jsonStr = "{}";
        try {
            if (context != null) {
                // Recorded before the URL setters run further down, because removeLastSeparator
                // reads it.
                targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            }

            String fileName = "channel_config.json";
            if(!isGlobal) {
                fileName = "hoolaioverseas_channel_config.json";
            }

            // A null context throws here and the catch leaves jsonStr at "{}"; lines are joined
            // without newlines, which JSON parsing does not need.
            InputStream is = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            jsonStr = sb.toString();
            is.close();
            bufferedReader.close();
        }
        catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
        mInstance = new Gson().fromJson(jsonStr, BuildPackageInfo.class);
        if (mInstance.getProduct_id() != null) {
            mInstance.setProductId(mInstance.getProduct_id());
        }
        if (mInstance.getChannel_id() != null) {
            mInstance.setChannelId(mInstance.getChannel_id());
        }
        if (mInstance.getThird_info() != null) {
            mInstance.setThirdInfo(mInstance.getThird_info());
        }
        if (mInstance.getChannel_name() != null) {
            mInstance.setChannelName(mInstance.getChannel_name());
        }

        if (mInstance.getAccessOpenApiUrl() != null) {
            mInstance.setAccessOpenApiUrl(mInstance.getAccessOpenApiUrl());
        }

        if (mInstance.getChargeOpenApiUrl() != null) {
            mInstance.setChargeOpenApiUrl(mInstance.getChargeOpenApiUrl());
        }
        //overseas sdk init
        if(isGlobal){
            // Global mode needs a channelInfo object in the JSON; if it is absent, this line
            // throws NullPointerException, which init does not catch.
            mInstance.setChannel(mInstance.getChannelInfo().getChannel());
            mInstance.setChannelId(mInstance.getChannelInfo().getId());
            mInstance.setChannel_id(mInstance.getChannelInfo().getId());
            mInstance.setProductId(mInstance.getChannelInfo().getProductId());
            mInstance.setProduct_id(mInstance.getChannelInfo().getProductId());
            String extendInfo = mInstance.getChannelInfo().getExtendInfo();
            // The extendInfo string becomes a Map that is stored as extendInfo, thirdInfo and
            // third_info, so ADHandler's token keys are read from it.
            Map map = new Gson().fromJson(extendInfo, Map.class);
            mInstance.setExtendInfo(map);
            mInstance.setThirdInfo(map);
            mInstance.setThird_info(map);
        }
        return mInstance;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public static boolean isNumber(String str) {
        // Accepts text that starts with at least one digit, whatever follows: "1" and "1abc"
        // match, while "abc1" and "" do not.
        Pattern pattern = Pattern.compile("[0-9]+.*");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    public String getAccessOpenApiUrl() {
        return accessOpenApiUrl;
    }

    public void setAccessOpenApiUrl(String accessOpenApiUrl) {
        this.accessOpenApiUrl = removeLastSeparator(accessOpenApiUrl);
    }

    public String getChargeOpenApiUrl() {
        return chargeOpenApiUrl;
    }

    public void setChargeOpenApiUrl(String chargeOpenApiUrl) {
        this.chargeOpenApiUrl = removeLastSeparator(chargeOpenApiUrl);
    }

    public String getBiCollectUrl() {
        return biCollectUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Round-trips a BuildPackageInfo through Gson. setThird_info fills both map fields, so the
     * JSON carries both keys, and the parsed thirdInfo returns "abc" for "test".
     */
    public static void main(String[] args) {
        System.out.println(isNumber("1"));
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        Map<String, String> test = new HashMap<String, String>();
        test.put("googleClientId", "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com");
        test.put("test", "abc");
        BuildPackageInfo testInfo = new BuildPackageInfo();
        testInfo.setThird_info(test);
        String testJson = gson.toJson(testInfo);
        System.out.println(testJson);

        BuildPackageInfo parsedInfo = new Gson().fromJson(testJson, BuildPackageInfo.class);
        System.out.print(parsedInfo.getThirdInfo().get("test"));
    }

    private String removeLastSeparator(String url) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
                && (targetSdkVersion == 0 || targetSdkVersion > Build.VERSION_CODES.O_MR1)
                && !url.startsWith("http://10")
                && !url.startsWith("http://111")
                && !url.startsWith("http://gloplatform")
                && !url.startsWith("http://accesstest")
                && !url.startsWith("http://sdk")) {
            url = url.replaceFirst("http:", "https:");
        }
        return url;
    }

    public Integer getProduct_id() {
        return product_id;
    }

    /**
     * Also updates productId; setProductId on its own leaves product_id unchanged, and the channel
     * id, channel name and third-party map setters pair up in the same way.
     */
    public void setProduct_id(Integer product_id) {
        this.product_id = product_id;
        this.productId = product_id;
    }

    public Integer getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(Integer channel_id) {
        this.channel_id = channel_id;
        this.channelId = channel_id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
        this.channelName = channel_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getThird_info() {
        return third_info;
    }

    public void setThird_info(Map<String, String> third_info) {
        this.third_info = third_info;
        this.thirdInfo = third_info;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public Map<String, String> getThirdInfo() {
        return thirdInfo;
    }

    public void setThirdInfo(Map<String, String> thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }
}
