/*
 * Runs SDK jobs under Robolectric with no server, using the activity, recording callbacks and
 * cached init response inherited from SdkTestSupport. Most tests call initGlobalFromCache first,
 * then check what the SDK stored or shows: toasts through ShadowToast, dialogs through
 * ShadowDialog and started activities through shadowOf(activity). The role-data tests assert on
 * the caller's own map, because setUserExtData rewrites it in place.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.share.ShareUtils;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AdEventUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that need no server: init from a cached response, exit dialog, role-data rules,
 * language, system share and the ad event token.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest extends SdkTestSupport {

    @Test
    public void initFromCachedGlobalResponseGivesTheConfigsIdsWithoutARequest() {
        initGlobalFromCache();

        // Exactly one callback, onInitSuccess, means the cached response was accepted without any
        // failure call.
        assertEquals(Collections.singletonList("onInitSuccess"), callbacks);
        // 2001 and 301 are the channel and product ids carried by the cached response.
        assertEquals(Integer.valueOf(2001), initChannel.getId());
        assertEquals(Integer.valueOf(301), initChannel.getProductId());
        assertTrue(HLSdk.initSuccess);
        assertTrue(BelrevexChannelInfo.getInstance().isShowGoogleLogin());
        assertFalse(BelrevexChannelInfo.getInstance().isShowLoginView());
        assertEquals("190000001", BelrevexChannelInfo.getInstance().getCaptchaAppId());

        // The replace only takes effect if the cached JSON contains the exact text "loginInfo":{};
        // otherwise the user assertions below fail.
        HLSdk.init(activity, initCallback, loginCallback, true,
                CACHED_GLOBAL_INIT.replace("\"loginInfo\":{}", "\"loginInfo\":{\"uid\":10001,\"account\":\"Ann Lee\"}"));
        assertEquals("Ann Lee", BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUsername());
        // The uid arrives as the number 10001 and is read back as a Long.
        assertEquals(Long.valueOf(10001), BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid());
    }

    @Test
    public void exitButtonCallsOnExitSuccessAndCancelOnlyDismisses() {
        initGlobalFromCache();
        // An array lets the lambdas count, since they may only capture effectively final locals.
        final int[] exits = {0};

        HLSdk.getApi().exit(activity, () -> exits[0]++);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must close the dialog without running the exit callback.
        dialog.getWindow().findViewById(R.id.hl_cancel_btn).performClick();
        assertEquals(0, exits[0]);
        assertFalse(dialog.isShowing());

        HLSdk.getApi().exit(activity, () -> exits[0]++);
        // Each exit call shows a new dialog, so it is looked up again.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().findViewById(R.id.hl_exit_btn).performClick();
        assertEquals(1, exits[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void roleDataIsNormalisedByTheBiRules() {
        initGlobalFromCache();
        Map<String, String> role = new HashMap<>();
        // Trace with ACTION 3: "12a" is not an integer and becomes "0". "-3" is kept, so negatives
        // pass. Missing names and the empty ROLE_ID become "unknown". 3000000000 exceeds the int
        // maximum 2147483647 and becomes "0". CUSTOM_KEY gains a lower-case copy next to the
        // original.
        role.put("ACTION", "3");
        role.put("ZONE_ID", "12a");
        role.put("SERVER_ID", "-3");
        role.put("ROLE_ID", "");
        role.put("ROLE_LEVEL", "3000000000");
        role.put("VIP", "5");
        role.put("CUSTOM_KEY", "guild");

        HLSdk.getApi().setUserExtData(activity, role);

        assertEquals("0", role.get("ZONE_ID"));
        assertEquals("-3", role.get("SERVER_ID"));
        assertEquals("unknown", role.get("ZONE_NAME"));
        assertEquals("unknown", role.get("SERVER_NAME"));
        assertEquals("unknown", role.get("ROLE_ID"));
        assertEquals("unknown", role.get("ROLE_NAME"));
        assertEquals("0", role.get("ROLE_LEVEL"));
        assertEquals("5", role.get("VIP"));
        assertEquals("guild", role.get("custom_key"));
        assertEquals("guild", role.get("CUSTOM_KEY"));
        // The stored zone and server ids are the normalised values, not the raw ones.
        assertEquals("0", HLSdk.getZoneId());
        assertEquals("-3", HLSdk.getServerId());
    }

    @Test
    public void choosingAServerOnlyChecksTheServerId() {
        initGlobalFromCache();
        Map<String, String> role = new HashMap<>();
        // With ACTION 6 only SERVER_ID is checked: a missing one becomes "unknown", while the bad
        // ZONE_ID stays and no names are added.
        role.put("ACTION", "6");
        role.put("ZONE_ID", "12a");

        HLSdk.getApi().setUserExtData(activity, role);

        assertEquals("unknown", role.get("SERVER_ID"));
        assertEquals("12a", role.get("ZONE_ID"));
        assertFalse(role.containsKey("ROLE_NAME"));
    }

    @Test
    public void roleDataWithoutActionShowsTheToast() {
        initGlobalFromCache();
        Map<String, String> good = new HashMap<>();
        good.put("ACTION", "6");
        good.put("ZONE_ID", "7");
        good.put("SERVER_ID", "8");
        // A valid call first stores zone 7 and server 8, so the last two asserts show that the
        // rejected calls changed nothing.
        HLSdk.getApi().setUserExtData(activity, good);

        Map<String, String> role = new HashMap<>();
        role.put("ZONE_ID", "1");
        role.put("SERVER_ID", "2");
        HLSdk.getApi().setUserExtData(activity, role);
        assertEquals(activity.getString(R.string.hl_actiontype_null), ShadowToast.getTextOfLatestToast());

        // A null map is reported with the init error text rather than the missing-action text.
        HLSdk.getApi().setUserExtData(activity, null);
        assertEquals(activity.getString(R.string.hl_error_init), ShadowToast.getTextOfLatestToast());
        assertEquals("7", HLSdk.getZoneId());
        assertEquals("8", HLSdk.getServerId());
    }

    @Test
    public void savedLanguageIsAppliedAndSentAndTheRestartDialogRelaunches() {
        // commit writes synchronously, so the saved language is in place before init reads it.
        activity.getSharedPreferences("belrevexSPInfo", Context.MODE_PRIVATE).edit().putString("hl_language", "zh-tw").commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        ComponentName game = new ComponentName(activity.getPackageName(), "com.example.Game");
        // A launcher activity is registered so the restart has an activity to relaunch.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, filter);

        initGlobalFromCache();
        // Locale upper-cases the country, so this equals the zh_TW locale the SDK applied.
        assertEquals(new Locale("zh", "tw"), activity.getResources().getConfiguration().locale);
        // The same code is sent to the server as the Accept-Language header.
        assertEquals("zh-tw", AccessHttpService.getHeaders().get("Accept-Language"));
        assertTrue(HLSdk.getSupportLanguage(activity).containsKey("zh-tw"));

        HLSdk.showRestartDiog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, relaunch.getComponent());
        // CLEAR_TASK on the intent means the relaunch replaces the current task.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void systemShareStartsASendIntentAndMissingContentShowsAToast() throws Exception {
        installShareTarget(Intent.ACTION_SEND, "text/plain");

        new ShareUtils.Builder(activity).setContentType("text/plain").setShareTextContent("join my guild").setShareTitle("invite").build().shareBySystem();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("join my guild", started.getStringExtra(Intent.EXTRA_TEXT));

        new ShareUtils.Builder(activity).setContentType("text/plain").build().shareBySystem();
        // The toast text is the SDK's message for an empty shareTextContent.
        assertEquals("shareTextContent 分享内容不能为空", ShadowToast.getTextOfLatestToast());
        // The first share's intent was already taken above, so null here means the empty share
        // started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imagesAreSharedWithSendMultiple() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.parse("content://com.example.game/shot1.png"));
        images.add(Uri.parse("content://com.example.game/shot2.png"));
        installShareTarget(Intent.ACTION_SEND_MULTIPLE, "image/*");

        new ShareUtils.Builder(activity).setContentType("image/*").setShareUriList(images).build().shareBySystem();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started.getAction());
        // Both URIs travel in EXTRA_STREAM, in order.
        assertEquals(images, started.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** An app that takes shares of the type, as a device has one. */
    private void installShareTarget(String action, String type) throws Exception {
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        // CATEGORY_DEFAULT is required for an activity to receive implicit intents through
        // startActivity.
        IntentFilter filter = new IntentFilter(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    @Test
    public void adEventTokenFallsBackToTheArgSuffixedKey() {
        // A Facebook event with no args maps straight to its token key.
        assertEquals("fb_reg_token", AdEventUtil.getInstance().getToken("Facebook", "complete_registration", null));
        TreeMap<String, String> args = new TreeMap<>();
        args.put("level", "20");
        // With level=20 the key gets a lv20 suffix; with no args, the Adjust level event has no
        // token and gives null.
        assertEquals("adj_lv20_token", AdEventUtil.getInstance().getToken("Adjust", "level_achieved", args));
        assertEquals(null, AdEventUtil.getInstance().getToken("Adjust", "level_achieved", null));
    }
}
