/*
 * Application subclass whose startup simply defers to the SQApplication base class.
 */
package com.dorlevo.queen;

import com.sqwan.msdk.SQApplication;

public class GameApplication extends SQApplication {
    private String appkey = "YOUR_APP_KEY";
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
