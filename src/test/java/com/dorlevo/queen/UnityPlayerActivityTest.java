/*
 * Checks the game activity end to end under Robolectric against the SQwanCore and UnityPlayer
 * stubs. Each test drives call_by_game, a key or a lifecycle step. It then inspects what reached
 * the SDK stub (its calls log, kept listeners and recorded fields) and what was sent to the game
 * (UnityPlayer.messages). SDK answers are simulated by taking a kept listener out of sdk.listeners
 * and calling onSuccess or onFailture by hand. Both stubs keep static state, so launch replaces
 * the SDK singleton and clears the message list before building a fresh activity. Work the
 * activity posts to the main thread runs only when a test idles the main looper.
 */
package com.dorlevo.queen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Level, balance, vipLevel and the three times are JSON numbers here. The role test expects
     * all of them to reach the SDK as text.
     */
    private static final String ROLE = "{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r9\",\"roleName\":\"Ann\","
            + "\"roleLevel\":12,\"balance\":0,\"partyName\":\"P\",\"vipLevel\":2,\"roleCTime\":1700000000,"
            + "\"roleLevelMTime\":1700000100,\"serverTime\":1700000200}";
    /**
     * The exact text the game must receive after a login answered with account(). Tests compare
     * whole strings, so key order matters: type comes first here.
     */
    private static final String LOGIN = "{\"type\":\"login_success\",\"token\":\"t1\",\"gid\":\"7\",\"pid\":\"3\"}";
    /**
     * Reassigned whenever SQwanCore.reset runs, because a reference taken earlier would still
     * point at the old instance.
     */
    private SQwanCore sdk;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        // Resetting before the activity is built sends its init to the new instance. The static
        // message list would otherwise carry over messages from earlier tests.
        SQwanCore.reset();
        sdk = SQwanCore.getInstance();
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs only tasks already due on the main looper; it does not advance the clock past delayed
     * tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the call so that posted work, such as kept listeners and sent messages, is in
     * place before the test asserts.
     */
    private static String call(String name, String data) {
        String returned = UnityPlayerActivity.call_by_game(name, data);
        idle();
        return returned;
    }

    /**
     * Returns null while nothing is kept under the name. An entry that is not an SQResultListener
     * fails the cast.
     */
    private SQResultListener listener(String name) {
        return (SQResultListener) sdk.listeners.get(name);
    }

    /**
     * The three account fields that produce LOGIN and the switch_account message.
     */
    private static Bundle account() {
        Bundle bundle = new Bundle();
        bundle.putString("token", "t1");
        bundle.putString("gid", "7");
        bundle.putString("pid", "3");
        return bundle;
    }

    /** The messages the game received, and clears them. */
    private static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            // The UnityPlayer stub records "object.method message". Stripping
            // "Game.DispatchMessage " leaves just the JSON for messages sent to that target.
            messages.add(message.replace("Game.DispatchMessage ", ""));
        }
        // Clearing means each call returns only messages sent since the previous call.
        UnityPlayer.messages.clear();
        return messages;
    }

    @Test
    public void launchesFromManifestWithUnityPlayerThemeAndSdkInit() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).isFocused());
        assertEquals(R.style.UnityThemeSelector, activity.getApplicationInfo().theme);
        assertTrue(activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowFullscreen})
                .getBoolean(0, false));
        assertEquals("Queen", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        // The stub's init stores the key, so this shows that launch called init with it.
        assertEquals("YOUR_APP_KEY", sdk.appKey);
    }

    @Test
    public void loginWaitsForInitThenSendsLoginSuccessOrToastsFailure() {
        // A second, fresh SDK and an activity that is only created. Its init success is posted but
        // has not run yet.
        SQwanCore.reset();
        sdk = SQwanCore.getInstance();
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        UnityPlayerActivity.call_by_game("login", null);
        // No login listener is kept before the looper runs, which shows that login waits for
        // init's success.
        assertNull(listener("login"));
        idle();
        // After idling, login reached the SDK exactly once.
        assertEquals(1, Collections.frequency(sdk.calls, "login"));
        listener("login").onSuccess(account());
        assertEquals(Arrays.asList(LOGIN), received());
        // A login failure is shown as a toast holding just the SDK's message.
        listener("login").onFailture(1, "密码错误");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeAccountSendsLoginSuccessOrToastsFailure() {
        call("changeAccount", null);
        listener("changeAccount").onSuccess(account());
        assertEquals(Arrays.asList(LOGIN), received());
        listener("changeAccount").onFailture(2, "取消");
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatingWindowSwitchSendsSwitchAccountOrToastsFailure() {
        listener("setSwitchAccountListener").onSuccess(account());
        // Here type comes after the account keys, the reverse of LOGIN.
        assertEquals(Arrays.asList("{\"token\":\"t1\",\"gid\":\"7\",\"pid\":\"3\",\"type\":\"switch_account\"}"),
                received());
        listener("setSwitchAccountListener").onFailture(3, "超时");
        // Unlike login, a floating-window failure toast adds a fixed prefix before "msg=".
        assertEquals("悬浮窗切换账号失败:\n msg=超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backToGameLoginAndFailedRealNameCheckSendBackToGameLogin() {
        String back = "{\"type\":\"back_to_game_login\"}";
        listener("setBackToGameLoginListener").onSuccess(new Bundle());
        listener("authResultCheck").onSuccess(new Bundle());
        listener("authResultCheck").onFailture(4, "未实名");
        // Three answers produce only two messages: a passed real-name check sends nothing.
        assertEquals(Arrays.asList(back, back), received());
    }

    @Test
    public void rechargePaysInOrderAndIsUnpaidUnlessTheSdkIsSetPaid() {
        // drlevel is text while dmoney and dradio are numbers. Even so, all three must reach pay
        // as ints.
        String order = "{\"doid\":\"o1\",\"dpt\":\"gem\",\"dcn\":\"60\",\"dsid\":\"1\",\"dsname\":\"S1\",\"dext\":\"x\","
                + "\"drid\":\"r9\",\"drname\":\"Ann\",\"drlevel\":\"12\",\"dmoney\":6,\"dradio\":10}";
        // recharge returns an empty string at once; the payment result comes back only through the
        // listener.
        assertEquals("", call("recharge", order));
        // The values follow pay's parameter order, and drlevel has been parsed from "12" to the
        // int 12.
        assertEquals(Arrays.asList("o1", "gem", "60", "1", "S1", "x", "r9", "Ann", 12, 6, 10), sdk.payment);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("unpaid"));
        // An unpaid answer only raises a toast and sends the game nothing.
        assertTrue(received().isEmpty());
        // With paid set, the stub calls onSuccess synchronously inside pay.
        sdk.paid = true;
        call("recharge", order);
        assertEquals(Arrays.asList("{\"type\":\"recharge_success\"}"), received());
    }

    @Test
    public void roleReportsPassElevenKeysWithNumbersAsText() {
        HashMap<String, String> expected = new HashMap<>();
        String[] values = {"serverId", "1", "serverName", "S1", "roleId", "r9", "roleName", "Ann", "roleLevel", "12",
                "balance", "0", "partyName", "P", "vipLevel", "2", "roleCTime", "1700000000",
                "roleLevelMTime", "1700000100", "serverTime", "1700000200"};
        // Pairs are read two at a time, so every expected value is a String, for example roleLevel
        // 12 becomes "12".
        for (int i = 0; i < values.length; i += 2) {
            expected.put(values[i], values[i + 1]);
        }
        call("createRoleInfo", ROLE);
        call("submitRoleInfo", ROLE);
        call("upgradeRoleInfo", ROLE);
        // The SDK method and its key are creatRoleInfo, while the game's call is createRoleInfo.
        assertEquals(expected, sdk.roleInfo.get("creatRoleInfo"));
        assertEquals(expected, sdk.roleInfo.get("submitRoleInfo"));
        assertEquals(expected, sdk.roleInfo.get("upgradeRoleInfo"));
        // With balance renamed, submitRoleInfo is expected to throw, so all eleven keys must be
        // present.
        assertThrows(NullPointerException.class, () -> call("submitRoleInfo", ROLE.replace("\"balance\"", "\"b\"")));
    }

    @Test
    public void getPhoneIdAnswersTheAndroidIdAtOnce() {
        // Written through Settings.System under the ANDROID_ID name, which is where the activity's
        // read finds it under Robolectric.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Called without idling, so the id must come back synchronously as the return value.
        assertEquals("9774d56d682e549c", UnityPlayerActivity.call_by_game("getPhoneId", null));
    }

    @Test
    public void webDialogAgreementAndAgeFeaturesReachTheSdk() {
        call("openWebDialog", "https://example.com/notice");
        call("showInterim", null);
        call("showRightAge", null);
        call("getAgeUrl", null);
        assertEquals("https://example.com/notice", sdk.webDialogUrl);
        assertTrue(sdk.agreementShown);
        // performFeature keeps listeners under the feature name, so these keys show which features
        // the activity requested.
        assertTrue(sdk.listeners.containsKey("showAgeAppropriate"));
        listener("age_appropriate_icon").onFailture(5, "none");
        // An icon lookup failure sends the game nothing.
        assertTrue(received().isEmpty());
        Bundle icon = new Bundle();
        icon.putString("age_appropriate_icon", "https://example.com/12.png");
        listener("age_appropriate_icon").onSuccess(icon);
        assertEquals(Arrays.asList("{\"url\":\"https://example.com/12.png\",\"type\":\"right_age_url\"}"), received());
    }

    @Test
    public void unknownNamesAndWatchAdvReturnEmptyAndSendNothing() {
        int calls = sdk.calls.size();
        assertEquals("", call("watchAdv", null));
        assertEquals("", call("noSuchCall", "{}"));
        assertTrue(received().isEmpty());
        // An unchanged calls count shows that neither name reached the SDK.
        assertEquals(calls, sdk.calls.size());
    }

    /**
     * Only creates the activity and reads back the "unity" extra that the activity may have put on
     * its intent.
     */
    private static String commandLine(Intent intent) {
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).create().get()
                .getIntent().getStringExtra("unity");
    }

    @Test
    public void commandLineForcesGraphicsForListedModelsAndKeepsAGivenOne() {
        // "MI 9 Transparent Edition" is forced too, so the model check is not plain equality. An
        // unlisted model gets no extra, hence null.
        String[][] cases = {{"MI 9", "-force-gles20"}, {"MI 9 Transparent Edition", "-force-gles20"},
                {"LYA-AL10", "-force-vulkan"}, {"Pixel 8", null}};
        for (String[] model : cases) {
            ShadowBuild.setModel(model[0]);
            assertEquals(model[1], commandLine(new Intent()));
        }
        ShadowBuild.setModel("MI 9");
        // An extra the launcher already gave is kept, even for a listed model.
        assertEquals("-nolog", commandLine(new Intent().putExtra("unity", "-nolog")));
    }

    private Bitmap screenshot() throws InterruptedException {
        final Bitmap[] shot = new Bitmap[1];
        // createScreenshot blocks until the game has saved its picture, so it runs on its own
        // thread while this one pumps the main looper.
        Thread sdkThread = new Thread(() ->
                shot[0] = ((IScreenshotListener) sdk.listeners.get("setScreenshotListener")).createScreenshot());
        long start = SystemClock.uptimeMillis();
        sdkThread.start();
        // Each turn advances the looper clock by 100 ms and gives the thread up to 20 ms of real
        // time. The 300 turns are a cap of 30 simulated seconds.
        for (int i = 0; i < 300 && sdkThread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sdkThread.join(20);
        }
        assertFalse(sdkThread.isAlive());
        // At least one simulated second passed, so the listener waits on the clock rather than
        // returning straight after the request.
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
        // The game is asked for a picture with take_picture.
        assertEquals(Arrays.asList("{\"type\":\"take_picture\"}"), received());
        return shot[0];
    }

    @Test
    public void screenshotAsksTheGameThenReturnsItsNewFileOrNull() throws Exception {
        assertNull(screenshot());
        // The file the listener reads back, under the app's external files directory.
        File file = new File(activity.getExternalFilesDir(null), "screen/queen");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap shot = screenshot();
        assertEquals(4, shot.getWidth());
        assertEquals(3, shot.getHeight());
        // A file written once is returned once; the next request gets null again.
        assertNull(screenshot());
    }

    @Test
    public void backKeyOpensTheExitDialogAndCancelKeepsPlaying() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The back key is consumed by the activity and also forwarded to the player.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.mUnityPlayer.calls.contains("injectEvent " + back));
        listener("showExitDailog").onFailture(0, "cancel");
        // Cancelling the exit dialog raises a toast and does not finish the activity.
        assertEquals("取消登出，则不做退出处理，继续游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void overlayDialogAsksForThePermissionThenInitsOrAsksAgain() {
        activity.showDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        activity.showDialog();
        // A second showDialog reuses the dialog already shown instead of stacking a new one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.dorlevo.queen", settings.getDataString());
        // The settings screen is opened through the SDK's startActivityForResult with request code
        // 100.
        assertTrue(sdk.calls.contains("startActivityForResult " + settings + " 100"));
        dialog.dismiss();
        ShadowSettings.setCanDrawOverlays(true);
        // Granting the overlay permission and returning runs init a second time and leaves the
        // dialog dismissed.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(2, Collections.frequency(sdk.calls, "init YOUR_APP_KEY"));
        assertFalse(dialog.isShowing());
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Returning without the permission shows the same dialog again.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void lifecycleAndInputReachUnityAndTheSdk() {
        List<String> unity = activity.mUnityPlayer.calls;
        unity.clear();
        sdk.calls.clear();
        controller.pause().stop().restart().resume();
        // The player has no restart call, so restart shows up only on the SDK side, as onRestart
        // followed by onStart.
        assertEquals(Arrays.asList("pause", "stop", "start", "resume"), unity);
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), sdk.calls);
        unity.clear();
        controller.windowFocusChanged(false);
        controller.configurationChange();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        // Three memory callbacks yield only two lowMemory calls to the player.
        assertEquals(Arrays.asList("windowFocusChanged false", "configurationChanged", "lowMemory", "lowMemory"), unity);
        unity.clear();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // A multi-character key event, which reaches the player through dispatchKeyEvent.
        KeyEvent multiple = new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_A, down);
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);
        assertTrue(activity.dispatchKeyEvent(multiple));
        assertEquals(Arrays.asList("injectEvent " + down, "injectEvent " + touch, "injectEvent " + touch,
                "injectEvent " + multiple), unity);
        Intent next = new Intent("next");
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        assertTrue(sdk.intents.contains(next));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(7, new String[] {"p"}, new int[] {0});
        // -1 is RESULT_OK. The stub logs only the request and result codes, or the codes and
        // permission names.
        assertTrue(sdk.calls.containsAll(Arrays.asList("onActivityResult 7 -1", "onRequestPermissionsResult 7 [p]")));
        controller.pause().stop().destroy();
        assertEquals("destroy", unity.get(unity.size() - 1));
    }
}
