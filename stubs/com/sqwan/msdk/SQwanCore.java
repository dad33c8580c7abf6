// Stand-in for the SQwan sign-in and billing SDK, which is not rebuilt here. It logs each call and
// keeps what it is handed where a test (or the start, for a person) can read and answer it. On its
// own it answers only init (success, on the main thread's next turn) and pay (unpaid, unless a
// test's own call sets paid).
package com.sqwan.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQwanCore {
    private static SQwanCore instance = new SQwanCore();

    public final List<String> calls = new ArrayList<>();
    /** The listeners handed in, under their call's name (performFeature's under the feature). */
    public final Map<String, Object> listeners = new HashMap<>();
    /** The role reports, under the SDK call's name. */
    public final Map<String, HashMap<String, String>> roleInfo = new HashMap<>();
    public final List<Intent> intents = new ArrayList<>();
    public String appKey;
    public String webDialogUrl;
    public boolean agreementShown;
    public List<Object> payment;
    public boolean paid;

    public static SQwanCore getInstance() {
        return instance;
    }

    /** A fresh SDK, for a test. */
    public static void reset() {
        instance = new SQwanCore();
    }

    private void log(String call) {
        Log.d("SQwanCore", call);
        calls.add(call);
    }

    private void keep(String name, Object listener) {
        log(name);
        listeners.put(name, listener);
    }

    public void init(Context context, String appkey, final SQResultListener listener) {
        log("init " + appkey);
        appKey = appkey;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(new Bundle()));
    }

    public void login(Context context, SQResultListener listener) { keep("login", listener); }
    public void changeAccount(Context context, SQResultListener listener) { keep("changeAccount", listener); }
    public void setSwitchAccountListener(SQResultListener listener) { keep("setSwitchAccountListener", listener); }
    public void setBackToGameLoginListener(SQResultListener listener) { keep("setBackToGameLoginListener", listener); }
    public void setScreenshotListener(IScreenshotListener listener) { keep("setScreenshotListener", listener); }
    public void showExitDailog(Context context, SQResultListener listener) { keep("showExitDailog", listener); }

    public void performFeature(Context context, String feature, Bundle params, SQResultListener listener) {
        keep(feature, listener);
    }

    public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
                    String drid, String drname, int drlevel, int dmoney, int dradio, SQResultListener listener) {
        payment = Arrays.asList(doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio);
        log("pay " + payment);
        if (paid) {
            listener.onSuccess(new Bundle());
        } else {
            listener.onFailture(-1, "unpaid: the billing stand-in takes no payment");
        }
    }

    private void report(String kind, HashMap<String, String> info) {
        log(kind + " " + info);
        roleInfo.put(kind, info);
    }

    public void creatRoleInfo(HashMap<String, String> info) { report("creatRoleInfo", info); }
    public void submitRoleInfo(HashMap<String, String> info) { report("submitRoleInfo", info); }
    public void upgradeRoleInfo(HashMap<String, String> info) { report("upgradeRoleInfo", info); }

    public void showSQWebDialog(String url) {
        log("showSQWebDialog " + url);
        webDialogUrl = url;
    }

    public void showUAgreement(Context context) {
        log("showUAgreement");
        agreementShown = true;
    }

    public void onStart() { log("onStart"); }
    public void onResume() { log("onResume"); }
    public void onPause() { log("onPause"); }
    public void onStop() { log("onStop"); }
    public void onRestart() { log("onRestart"); }

    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
        intents.add(intent);
    }

    public void startActivity(Intent intent) {
        log("startActivity " + intent);
        intents.add(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        log("startActivityForResult " + intent + " " + requestCode);
        intents.add(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public Resources getResources(Resources resources) {
        return resources;
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }
}
