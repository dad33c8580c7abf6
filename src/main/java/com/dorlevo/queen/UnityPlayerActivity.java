/*
 * Hosts the Unity player full screen and bridges the game to the SDK in both directions. The game
 * calls the static call_by_game with a function name and a JSON string; most calls are posted to
 * the UI thread, where an instance method parses the JSON and calls the SDK. SDK results go back
 * to Unity as a JSON object with a "type" field, sent to the "Game" object's DispatchMessage
 * method. Lifecycle, input, memory and configuration events go to the Unity player and, for most
 * lifecycle steps, to the SDK too. A login that arrives before SDK init finishes is held in a flag
 * and replayed on init success. Screenshots block the SDK's caller on a shared lock until a
 * delayed file read finishes.
 */
package com.dorlevo.queen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;
	/**
	 * Passed to the SDK's init call in initSdk; every later SDK call depends on that init.
	 */
	private String appkey = "YOUR_APP_KEY";//项目AppKey

	/**
	 * Log tag for nearly every log in this class; the model log and the age-icon logs use their
	 * own tags.
	 */
	private static String TAG = "1001 sdk running ################################################### ";
	/**
	 * Set to this in onCreate; used as the context for SDK init, the permission dialog builder and
	 * showRightAge.
	 */
	private UnityPlayerActivity app;
	/**
	 * Set to true only by init success and never reset; login() checks it to decide whether to run
	 * now or defer.
	 */
	private boolean isSDKInited;

	/**
	 * Chooses Unity command-line arguments by device model, but only when the launching intent
	 * carried no "unity" extra; a caller-supplied value is returned unchanged. For example, with
	 * no extra and MODEL "LYA-AL10" the result is "-force-vulkan"; an unlisted model leaves it
	 * null.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine) {
		if (cmdLine == null) {
			String model = android.os.Build.MODEL;
			switch (model) {
				case "MI 9":
				case "MI 9 Transparent Edition":
					cmdLine = "-force-gles20";
					break;
				case "LYA-AL10":
					cmdLine = "-force-vulkan";
					break;
			}

			// Logs on every run where no extra was given, including unmatched models where cmdLine
			// is still null.
			Log.i("Unity", "model -> " + model + " cmdLine -> " + cmdLine);
		}

		return cmdLine;
	}

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
		// Stores this instance for the static call_by_game, which has no other way to reach the
		// activity.
		my = this;
        app = this;
        // Must run before any content is set; Android rejects window features requested after the
        // content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

		// The chosen arguments go back into the intent's "unity" extra before the player is
		// constructed, because the player reads its arguments from there.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        Log.d(TAG, "执行onCreate");
        // Init is started before the account, screenshot and real-name listeners are registered;
        // its result arrives later through the callback.
        initSdk();

        switchAccount();
		backToGameLogin();

		setScreenshotListener();
		_setAuthResultListener();
    }
    
	// 初始化sdk，成功后若有挂起的登录请求则执行登录
	public void initSdk(){
		SQwanCore.getInstance().init(app, appkey, new SQResultListener() {
			@Override
			public void onSuccess(Bundle value) {
				// A login requested during init is replayed here; the flag is cleared first so the
				// replayed login() cannot queue itself again.
				Log.d(TAG, "sdk---初始化成功");
				//初始化成功后更新UI及运行状态
				isSDKInited = true;
				if (isLoginRequested) {
					isLoginRequested = false;
					login();
				}
			}
			
			@Override
			public void onFailture(int code, String msg) {
				// Only logs; isSDKInited stays false, so every later login() call is deferred and
				// never sent.
				Log.d(TAG, "sdk---初始化失败");
			}
		});
	}

	/**
	 * Set when login() runs before init succeeds; several early requests collapse into the single
	 * replay done on init success.
	 */
	private boolean isLoginRequested;
    //登录
	public void login(){
		// Deferred path: returns without calling the SDK, and the game hears nothing until init
		// succeeds.
		if (!isSDKInited) {
			isLoginRequested = true;
			return;
		}
		SQwanCore.getInstance().login(this,new SQResultListener() {
			@Override
			public void onSuccess(Bundle mBundle) {//登陆成功返回用户信息
				// Success message: type "login_success" with token, gid and pid copied from the
				// SDK bundle; a missing bundle key becomes a JSON null through Gson's addProperty.
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("type", "login_success");
				jsonObject.addProperty("token", mBundle.getString("token"));
				jsonObject.addProperty("gid", mBundle.getString("gid"));
				jsonObject.addProperty("pid", mBundle.getString("pid"));
				String value = jsonObject.toString();
				Log.d(TAG,"登陆成功-------");
				// Every SDK result in this class reaches Unity by this same GameObject and method;
				// the game tells them apart by "type".
				UnityPlayer.UnitySendMessage("Game", "DispatchMessage", value);
			}
			@Override
			public void onFailture(int code, String msg) {//登录失败
				Log.d(TAG,"登陆失败-------");
				Toast.makeText(UnityPlayerActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void changeAccount(){
		// Sends the same "login_success" message as login(), so the game handles an explicit
		// account change as a fresh login.
		SQwanCore.getInstance().changeAccount(this, new SQResultListener() {
			@Override
			public void onSuccess(Bundle mBundle) {//登陆成功返回用户信息
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("type", "login_success");
				jsonObject.addProperty("token", mBundle.getString("token"));
				jsonObject.addProperty("gid", mBundle.getString("gid"));
				jsonObject.addProperty("pid", mBundle.getString("pid"));
				String value = jsonObject.toString();
				Log.d(TAG,"切换账号---- 登陆成功-------");
				UnityPlayer.UnitySendMessage("Game", "DispatchMessage", value);
			}
			@Override
			public void onFailture(int code, String msg) {//登录失败
				Toast.makeText(UnityPlayerActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	//悬浮窗切换账号
	public void switchAccount(){
		// Registers a standing listener once, from onCreate, for switches started inside the SDK's
		// floating window; its message type is "switch_account", unlike changeAccount().
		SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
			
			@Override
			public void onSuccess(Bundle mBundle) {
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("token", mBundle.getString("token"));
				jsonObject.addProperty("gid", mBundle.getString("gid"));
				jsonObject.addProperty("pid", mBundle.getString("pid"));
				jsonObject.addProperty("type", "switch_account");
				String value = jsonObject.toString();
				UnityPlayer.UnitySendMessage("Game", "DispatchMessage", value);
			}
			
			@Override
			public void onFailture(int code, String msg) {
				Toast.makeText(UnityPlayerActivity.this, "悬浮窗切换账号失败:\n msg="+msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void backToGameLogin(){
		SQwanCore.getInstance().setBackToGameLoginListener(new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				// The message carries only the type, with no account data.
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("type", "back_to_game_login");
				String value = jsonObject.toString();
				UnityPlayer.UnitySendMessage("Game", "DispatchMessage", value);
			}

			@Override
			public void onFailture(int i, String s) {

			}
		});
	}

	//支付
	public void pay(String paydata){
		// Every one of the eleven keys must be present; a missing key makes get return null and
		// the parse throws before the SDK is called. The three numeric fields accept a JSON number
		// or numeric text, e.g. "dmoney":"6" gives 6.
		Log.d(TAG, paydata);
		JsonParser parser=new JsonParser();
		JsonObject object = parser.parse(paydata).getAsJsonObject();
		String doid = object.get("doid").getAsString();
		String dpt = object.get("dpt").getAsString();
		String dcn = object.get("dcn").getAsString();
		String dsid = object.get("dsid").getAsString();
		String dsname = object.get("dsname").getAsString();
		String dext = object.get("dext").getAsString();
		String drid = object.get("drid").getAsString();
		String drname = object.get("drname").getAsString();
		int drlevel = object.get("drlevel").getAsInt();
		int dmoney = object.get("dmoney").getAsInt();
		int dradio = object.get("dradio").getAsInt();
		SQwanCore.getInstance().pay(this,doid,dpt,dcn,dsid,dsname,dext,drid,drname,drlevel,dmoney,dradio,new SQResultListener() {
			@Override
			public void onSuccess(Bundle mBundle) {
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("type", "recharge_success");
				String value = jsonObject.toString();
				Log.d(TAG,mBundle.toString());
				UnityPlayer.UnitySendMessage("Game", "DispatchMessage", value);
			}
			@Override
			public void onFailture(int resultCode, String msg) {//支付失败
				// Failure is shown as a toast only; nothing is sent to the game.
				Toast.makeText(UnityPlayerActivity.this,msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reads the same eleven keys as submitRoleInfo and upgradeRoleInfo and copies them into a map
	 * under identical names. getAsString also accepts JSON numbers, so "roleLevel":12 is sent as
	 * "12". Any missing key throws before the SDK call.
	 */
	public void createRoleInfo(String data){
		Log.d(TAG,"创角上报-----------"+data);
		JsonParser parser=new JsonParser();
		JsonObject object = parser.parse(data).getAsJsonObject();

		String serverId = object.get("serverId").getAsString();//区服id
		String serverName = object.get("serverName").getAsString();//区服名称
		String roleId = object.get("roleId").getAsString();//角色id
		String roleName = object.get("roleName").getAsString();//角色名称
		String roleLevel = object.get("roleLevel").getAsString();//角色等级
		String roleBalance = object.get("balance").getAsString();//角色余额
		String rolePartyName = object.get("partyName").getAsString();//角色帮派名称
		String roleVipLevel = object.get("vipLevel").getAsString();//角色vip等级
		String roleCreateTime = object.get("roleCTime").getAsString();//角色创建时间
		String roleLevelMTime = object.get("roleLevelMTime").getAsString();//角色等级升级时间
		String serverTime = object.get("serverTime").getAsString();//服务器时间

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("serverId", serverId);
		paramMap.put("serverName", serverName);
		paramMap.put("roleId", roleId);
		paramMap.put("roleName", roleName);
		paramMap.put("roleLevel", roleLevel);
		paramMap.put("balance", roleBalance);
		paramMap.put("partyName", rolePartyName);
		paramMap.put("vipLevel", roleVipLevel);
		paramMap.put("roleCTime", roleCreateTime);
		paramMap.put("roleLevelMTime", roleLevelMTime);
		paramMap.put("serverTime", serverTime);
		SQwanCore.getInstance().creatRoleInfo(paramMap);

	}

	/**
	 * Same parsing and map as createRoleInfo; only the log text and the SDK method differ, so the
	 * three must be kept in step.
	 */
	public void submitRoleInfo(String data){
		Log.d(TAG,"进游戏上报-----------"+data);
		JsonParser parser=new JsonParser();
		JsonObject object = parser.parse(data).getAsJsonObject();

		String serverId = object.get("serverId").getAsString();//区服id
		String serverName = object.get("serverName").getAsString();//区服名称
		String roleId = object.get("roleId").getAsString();//角色id
		String roleName = object.get("roleName").getAsString();//角色名称
		String roleLevel = object.get("roleLevel").getAsString();//角色等级
		String roleBalance = object.get("balance").getAsString();//角色余额
		String rolePartyName = object.get("partyName").getAsString();//角色帮派名称
		String roleVipLevel = object.get("vipLevel").getAsString();//角色vip等级
		String roleCreateTime = object.get("roleCTime").getAsString();//角色创建时间
		String roleLevelMTime = object.get("roleLevelMTime").getAsString();//角色等级升级时间
		String serverTime = object.get("serverTime").getAsString();//服务器时间

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("serverId", serverId);
		paramMap.put("serverName", serverName);
		paramMap.put("roleId", roleId);
		paramMap.put("roleName", roleName);
		paramMap.put("roleLevel", roleLevel);
		paramMap.put("balance", roleBalance);
		paramMap.put("partyName", rolePartyName);
		paramMap.put("vipLevel", roleVipLevel);
		paramMap.put("roleCTime", roleCreateTime);
		paramMap.put("roleLevelMTime", roleLevelMTime);
		paramMap.put("serverTime", serverTime);
		SQwanCore.getInstance().submitRoleInfo(paramMap);
	}

	/**
	 * Same parsing and map as createRoleInfo, reported through the SDK's upgrade call.
	 */
	public void upgradeRoleInfo(String data){
		Log.d(TAG,"升级上报-----------"+data);
		JsonParser parser=new JsonParser();
		JsonObject object = parser.parse(data).getAsJsonObject();

		String serverId = object.get("serverId").getAsString();//区服id
		String serverName = object.get("serverName").getAsString();//区服名称
		String roleId = object.get("roleId").getAsString();//角色id
		String roleName = object.get("roleName").getAsString();//角色名称
		String roleLevel = object.get("roleLevel").getAsString();//角色等级
		String roleBalance = object.get("balance").getAsString();//角色余额
		String rolePartyName = object.get("partyName").getAsString();//角色帮派名称
		String roleVipLevel = object.get("vipLevel").getAsString();//角色vip等级
		String roleCreateTime = object.get("roleCTime").getAsString();//角色创建时间
		String roleLevelMTime = object.get("roleLevelMTime").getAsString();//角色等级升级时间
		String serverTime = object.get("serverTime").getAsString();//服务器时间

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("serverId", serverId);
		paramMap.put("serverName", serverName);
		paramMap.put("roleId", roleId);
		paramMap.put("roleName", roleName);
		paramMap.put("roleLevel", roleLevel);
		paramMap.put("balance", roleBalance);
		paramMap.put("partyName", rolePartyName);
		paramMap.put("vipLevel", roleVipLevel);
		paramMap.put("roleCTime", roleCreateTime);
		paramMap.put("roleLevelMTime", roleLevelMTime);
		paramMap.put("serverTime", serverTime);
		SQwanCore.getInstance().upgradeRoleInfo(paramMap);
	}
    
    
	/**
	 * Built once on first use in showDialog and reused afterwards.
	 */
	AlertDialog mPermissionDialog;
	// 截屏监听：让游戏截图，等待截图读取完成后返回Bitmap
	public void setScreenshotListener(){
			// The SDK calls createScreenshot and blocks until a bitmap is ready, so this listener
			// turns the game's asynchronous capture into a blocking result.
			SQwanCore.getInstance().setScreenshotListener(new IScreenshotListener() {
				@Override
				public Bitmap createScreenshot() {
					// The capture request is made while holding mLock, and the delayed reader
					// needs mLock to notify; it can therefore only notify after wait() has
					// released the lock, so its notification is not lost.
					synchronized (mLock) {
						requestGameScreenCapture();
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Holds what the reader just stored: the decoded image, or null when the read
					// failed.
					return mScreenCaptureBitmap;
				}
			});
	}


	/**
	 * On confirmation a toast is shown and System.exit(0) ends the process at once; cancelling
	 * only shows a toast and play continues.
	 */
	public void showExitDailog(){
		SQwanCore.getInstance().showExitDailog(this, new SQResultListener() {
			@Override
			public void onSuccess(Bundle mBundle) {
				Toast.makeText(UnityPlayerActivity.this,"登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)",
						Toast.LENGTH_LONG).show();
				System.exit(0);
			}
			@Override
			public void onFailture(int resultCode, String msg) {
				Toast.makeText(UnityPlayerActivity.this,
						"取消登出，则不做退出处理，继续游戏",Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showDialog(){
		// Not cancelable, so the player must choose one of the two buttons.
		if (mPermissionDialog == null) {
			mPermissionDialog = new AlertDialog.Builder(app)
					.setCancelable(false)
					.setMessage("游戏需要悬浮窗权限，否则将退出游戏")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the system overlay-permission page for this package;
									// request code 100 is the one onActivityResult checks.
									Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
									intent.setData(Uri.parse("package:" + getPackageName()));
									startActivityForResult(intent, 100);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining ends the process; the killProcess call follows as
									// a second step.
									System.exit(0);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).create();
		}
			mPermissionDialog.show();
	}




    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player is destroyed before the framework's own teardown runs.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        // Each pause and stop runs the framework step first, then the Unity player, then the SDK.
        super.onPause();
        mUnityPlayer.pause();
		SQwanCore.getInstance().onPause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
		SQwanCore.getInstance().onResume();
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

	@Override
	protected void onStart() {
		super.onStart();
		mUnityPlayer.start();
		SQwanCore.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mUnityPlayer.stop();
		SQwanCore.getInstance().onStop();
	}

    // Inject ACTION_MULTIPLE key events into Unity directly.
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go straight to Unity; all other keys take normal dispatch
        // and reach the onKeyDown and onKeyUp overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

	/**
	 * This lock is shared by createScreenshot and the delayed reader in requestGameScreenCapture. The
	 * bitmap field is written by the reader and returned to the SDK.
	 */
	private Object mLock = new Object();
	private Bitmap mScreenCaptureBitmap;
	/**
	 * Asks the game, with a "take_picture" message, to write a capture, then reads it 1000 ms
	 * later from the app's external files directory at screen/queen. The game must finish writing
	 * within that second or the read sees a missing or partial file.
	 */
	private void requestGameScreenCapture() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("type", "take_picture");
		String value = jsonObject.toString();

		UnityPlayer.UnitySendMessage("Game", "DispatchMessage", value);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String path = getApplicationContext().getExternalFilesDir(null).getPath() + "/screen/queen";
				Log.d(TAG,"路径-----------"+path);

				// A failed read gives the SDK null, never an earlier capture, and the file is removed
				// once read. The notifyAll below always runs to release the waiting screenshot call.
				try (FileInputStream fis = new FileInputStream(path)) {
					mScreenCaptureBitmap = BitmapFactory.decodeStream(fis);
				} catch (Exception e) {
					Log.e(TAG, "截图读取失败: " + path, e);
					mScreenCaptureBitmap = null;
				}
				// Deleting after every read means a later request cannot pick up this capture as
				// its own.
				new File(path).delete();

				// Wakes the thread blocked in createScreenshot.
				synchronized (mLock) {
					mLock.notifyAll();
				}
			}
		}, 1000);

	}
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler mHandler = new Handler();

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
      // Back opens the exit dialog, and the event is still forwarded to Unity.
      if(keyCode == KeyEvent.KEYCODE_BACK)showExitDailog();
		// Unity also receives every key-up, Back included.
		return mUnityPlayer.injectEvent(event);
    }
    /**
     * Key-down, touch and generic motion events all go to Unity, and its result is returned as the
     * handled flag.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	public void openWebDialog(String url)
	{
		// Passes the game's raw data string to the SDK as the URL.
		SQwanCore.getInstance().showSQWebDialog(url);
	}

    public void showInterim() {
	    SQwanCore.getInstance().showUAgreement(this);
    }

    public void getAgeUrl()  {
	    // Asks the SDK for the age-rating icon URL, read from the result under the same key name,
	    // and sends it to the game as type "right_age_url"; failure is only logged.
	    SQwanCore.getInstance().performFeature(this, "age_appropriate_icon", null, new SQResultListener() {
		    @Override
		    public void onSuccess(Bundle bundle) {
			    String url = bundle.getString("age_appropriate_icon");
			    Log.d("适龄提醒url:",url);
                JsonObject object = new JsonObject();
                object.addProperty("url",url);
                object.addProperty("type","right_age_url");
                UnityPlayer.UnitySendMessage("Game", "DispatchMessage", object.toString());

		    }

		    @Override
		    public void onFailture(int errorCode, String msg) {

			    Log.d("获取适龄提醒icon失败，msg: ",msg);
		    }
	    });

    }

    public void showRightAge()  {
		// Passes no listener, so no result of this call reaches the game.
		SQwanCore.getInstance().performFeature(app, "showAgeAppropriate", null, null);
	}

	public void _setAuthResultListener(){
		// Registered once from onCreate; a real-name check failure sends "back_to_game_login", the
		// same message as the SDK's back-to-login listener, so the game handles both alike.
		SQwanCore.getInstance().performFeature(this, "authResultCheck", null, new SQResultListener() {
			@Override
			public void onSuccess(Bundle mBundle) {
				Log.d(TAG, "实名认证成功");
			}

			@Override
			public void onFailture(int resultCode, String msg) {
				Log.d(TAG, "实名认证失败 返回登录界面");
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("type", "back_to_game_login");
				String value = jsonObject.toString();
				UnityPlayer.UnitySendMessage("Game", "DispatchMessage", value);
			}
		});
	}

	private static UnityPlayerActivity my;
	/**
	 * Entry point the game calls by name. Each branch except "getPhoneId" posts its work to the UI
	 * thread and returns "" at once; results reach the game later through DispatchMessage.
	 * "getPhoneId" runs on the caller's thread and returns the device's ANDROID_ID directly.
	 * Unknown names do nothing and return "".
	 */
	public static String call_by_game(String func, final String data)
	{
		if(func.equals("login")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.login();
				}
			});
		}
		else if(func.equals("recharge")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.pay(data);
				}
			});
		}
		else if(func.equals("changeAccount")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.changeAccount();
				}
			});
		}
		else if(func.equals("createRoleInfo")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.createRoleInfo(data);
				}
			});
		}
		else if(func.equals("submitRoleInfo")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.submitRoleInfo(data);
				}
			});
		}
		else if(func.equals("upgradeRoleInfo")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.upgradeRoleInfo(data);
				}
			});
		}
		else if(func.equals("getPhoneId")){
			return Settings.System.getString(my.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		else if(func.equals("openWebDialog")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.openWebDialog(data);
				}
			});
		}
		else if(func.equals("watchAdv")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		else if(func.equals("showInterim")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.showInterim();
				}
			});
		}
		else if(func.equals("getAgeUrl")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.getAgeUrl();
				}
			});
		}
		else if(func.equals("showRightAge")){
			my.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					my.showRightAge();
				}
			});
		}
		return "";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results go to the framework first, then to the SDK.
		SQwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public Resources getResources() {
		// Lets the SDK wrap the activity's resources.
		return SQwanCore.getInstance().getResources(super.getResources());
	}

	@Override
	public void startActivity(Intent intent) {
		// The SDK sees each outgoing intent before the framework starts it; showDialog's settings
		// request also passes through the result-variant override below.
		SQwanCore.getInstance().startActivity(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		SQwanCore.getInstance().startActivityForResult(intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SQwanCore.getInstance().onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls see the new one before the SDK gets
		// it.
		setIntent(intent);
		SQwanCore.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);

		// Handles only the return from showDialog's overlay page on Android 6.0 and later. Granted
		// runs initSdk again; denied shows the dialog again, repeating until the permission is
		// granted or the player cancels and the process exits.
		if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				initSdk();
			}else {
				Log.e(TAG, "悬浮窗权限获取失败");
				//提示权限弹窗
				showDialog();
			}
		}
	}

	// Called when the low memory condition is hit.
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

	// Called when the system trim memory.
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only TRIM_MEMORY_RUNNING_CRITICAL is passed to Unity, as a low-memory signal; other trim
		// levels reach only the framework.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

    // Forward configuration changes to Unity.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public ClassLoader getClassLoader() {
        // Lets the SDK supply the class loader, starting from the framework's own.
        return SQwanCore.getInstance().getClassLoader(super.getClassLoader());
    }
}
