// Stand-in for the SQwan SDK's application class, which is not rebuilt here.
package com.sqwan.msdk;

import android.app.Application;
import android.util.Log;

public class SQApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SQwanCore", "SQApplication.onCreate");
    }
}
