/*
 * Acts as a static hub between the game engine and the JniCall implementation supplied to init,
 * which must run first. init stores that JniCall, the engine type and a fresh instance that
 * getOpen hands to the engine, whose instance methods log and forward to the JniCall. Results go
 * back through native methods when the engine type is 0, or through UnitySendMessage to
 * "androidReceiverObj"/"ReceiverResult" when it is 1; other types drop them. Some calls also
 * record analytics with UMGameAgent or read values from shared preferences.
 */
package com.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.callevex.manager.SdkManager;
import com.callevex.util.Utils;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.utils.SpUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JniUtil {
	/**
	 * Lifecycle codes given to the native callActState, and only when the engine type is 0.
	 */
	static final int STATE_PAUSE = 10;
	static final int STATE_RESUME = 20;
	static final int STATE_FINISH = 30;
	/**
	 * Static state shared by every method; null or 0 until init runs, and replaced by each later
	 * init call.
	 */
	static JniUtil util;
	static JniCall call;
	static int _engineType = 0;

	/**
	 * Without an engine type, init defaults to 0, the native-method path.
	 */
	public static void init(JniCall call, Bundle mbundle) {
		init(call, mbundle, 0);
	}

	public static void init(JniCall call, Bundle mbundle, int engineType) {
		JniUtil.call = call;
		_engineType = engineType;
		util = new JniUtil();
	}

	public static void callJni(String message) {
		System.out.println(">>>>>>>>>>>data:" + message);
	}

	public static void gameAction(String uid) {
		System.out.println(">>>>>>jniCall>>>actionName:" + uid);
		// Hyphens become underscores before the event is sent, so "level-up" is recorded as
		// "level_up".
		UMGameAgent.onEvent(call.getAct(), uid.replaceAll("-", "_"));
	}

	public static void gameSpot(String flag) {
		System.out.println(">>>>>>jniCall>>>gameSpot:" + flag);
		SdkManager.isFirstInter = true;
		SdkManager.getInstance().showSpot(flag);
	}

	/**
	 * Does nothing before init or without an activity; otherwise it gathers each missing
	 * permission and requests them together in one call with request code 18.
	 */
	public static void onStart() {
		if (call != null && call.getAct() != null) {
			if (Utils.getPhoneVcode(call.getAct()) >= 26) {
				List<String> permission = new ArrayList<>();
				if (!Utils.isCanWriteSDStorage(JniUtil.call.getAct())) {
					permission.add("android.permission.WRITE_EXTERNAL_STORAGE");
				}
				if (!Utils.isCanPhoneState(JniUtil.call.getAct())) {
					permission.add("android.permission.READ_PHONE_STATE");
				}
				// Skipping the request when the list is empty avoids a permission prompt when
				// everything is already granted.
				if (permission.size() > 0) {
					Utils.requestPermission(JniUtil.call.getAct(),
							permission.toArray(new String[] {}), 18);
				}
			}
		}
	}

	public static void onPause() {
		if (_engineType == 0)
			JniUtil.callActState(STATE_PAUSE);
	}

	public static void onResume() {
		if (_engineType == 0)
			JniUtil.callActState(STATE_RESUME);
	}

	public static void onFinish() {
		if (_engineType == 0)
			JniUtil.callActState(STATE_FINISH);
	}

	// -----回调游戏-------------------------------//
	public static void _callCJson(int type, int flag) {
		// For Unity the pair is wrapped as JSON, e.g. type 5 and flag 1 send {"code":5,"flag":1}.
		if (_engineType == 0)
			callCJson(type, flag);
		else if (_engineType == 1) {
			setUnityMessage("androidReceiverObj", "ReceiverResult",
					"{\"code\":" + type + ",\"flag\":" + flag + "}");
		}
	}

	public static void callpayJson(int actionId, int flag) {
		if (_engineType == 0) {
			callCJson(actionId, flag);
		} else if (_engineType == 1) {
			// Here code is the quoted string "100", e.g. actionId 7 and flag 0 send
			// {"code":"100","action_id":7,"flag":0}.
			setUnityMessage("androidReceiverObj", "ReceiverResult",
					"{\"code\":\"100\"" + ",\"action_id\":" + actionId + ",\"flag\":" + flag + "}");
		}
	}

	/**
	 * Only the Unity path is served: the caller's object is modified in place, with "code" set to
	 * the number 100 and "flag" overwriting any existing keys, and the actionId argument is not
	 * added; a JSONException is rethrown unchecked.
	 */
	public static void callpayJson(JSONObject object, int actionId, int flag) {
		if (_engineType == 1) {
			try {
				object.put("code", 100);
				object.put("flag", flag);
				if (object != null)
					setUnityMessage("androidReceiverObj", "ReceiverResult",
							object.toString());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Looking the Unity player up by reflection means no compile-time dependency on it; any
	 * failure, such as the class being absent, is printed and swallowed.
	 */
	private static void setUnityMessage(String gameObject, String functionName, String message) {
		try {
			Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
			Method meth = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
			meth.invoke(null, gameObject, functionName, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取bundleid
	 */
	public static String getBundleId(String key) {
		// Reads a Cocos2d-x local storage item by reflection and returns "" when any step throws.
		try {
			Class<?> cls = Class.forName("org.cocos2dx.lib.Cocos2dxLocalStorage");
			Method meth = cls.getMethod("getItem", String.class);
			return (String) meth.invoke(null, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * These static forwards dereference call directly, so they require init to have run.
	 */
	public static void callPayBack(int id) {
		call.callPayBack(id);
	}

	/**
	 * 调用游戏主页面
	 */
	public static void gameMain() {
		call.gameMain();
	}

	public static void openAd(int flag) {
		call.openAd(flag);
	}

	/**
	 * Package and game-start callbacks exist only on the native path; with engine type 1 they do
	 * nothing.
	 */
	public static void _callCPkg(int type) {
		if (_engineType == 0)
			callCPkg(type);
	}

	public static void _callGameStart() {
		if (_engineType == 0)
			callGameStart();
	}

	/**
	 * Instance methods are reached through the object returned by getOpen and hand their arguments
	 * unchanged to the JniCall set by init.
	 */
	public void jniCall(int actionCode) {
		System.out.println(">>>>>>jniCall>>>>action:" + actionCode);
		call.jniCall(actionCode);
	}

	public void showPauseAd(boolean show, float showTime) {
		call.showPauseAd(show, showTime);
	}

	public void showResultAd(boolean show, float showTime) {
		call.showResultAd(show, showTime);
	}

	/**
	 * 显示原生广告
	 *
	 * */
	public void showNativeView(float delayTime) {
		call.showNativeView(delayTime);
	}

	public void closeNativeView() {
		call.closeNativeView();
	}

	public void showOtherSpotsAd(String flag) {
		call.showOtherSpotsAd(flag);
	}

	public void showSpotsAd(String flag) {
		call.showSpotsAd(flag);
	}

	public void closeSpotsAd() {
		call.closeSpotsAd();
	}

	public void jniCallRank(int type, int value, int value1, int value2) {
		Log.i("Cocos2dJNI", ">>>>>>jniCallRank>>>>score:" + value + "  score1:" + value1 + "  score2:" + value2);
		call.jniCallRank(type, value, value1, value2);
	}

	public void jniCallRank_submitByName(String rank_name, int value) {
		Log.i("Cocos2dJNI", ">>>>>>jniCallRank_submitByName>>>>rank_name:" + rank_name + "   value:" + value);
		call.jniCallRank_submitByName(rank_name, value);
	}

	public void callPay(int actionCode) {
		System.out.println(">>>>>>callPay>>>>actionCode:" + actionCode);
		call.jniPay(actionCode);
	}

	public void jniLevel(String modeName, int lv, int type) {
		Log.i("Cocos2dJNI", ">>>>>>jniLevel>>>>mode:" + modeName + "  level:" + lv + "  actionMode:" + type);
		// Type 0 starts, 1 finishes, and every other value fails the level, named e.g. "easy_3"
		// for mode "easy", level 3.
		if (type == 0) {
			UMGameAgent.startLevel(modeName + "_" + lv);
		} else if (type == 1) {
			UMGameAgent.finishLevel(modeName + "_" + lv);
		} else {
			UMGameAgent.failLevel(modeName + "_" + lv);
		}
		call.jniLevel(modeName, lv, type);
	}

	public void jniLevel(String uid) {
		call.jniLevel(uid);
	}

	public void jniAction(int actionCode, String url) {
		Log.i("Cocos2dJNI", ">>>>>>jniAction>>>>actionCode:" + actionCode + "  url:" + url);
		call.jniAction(actionCode, url);
	}

	/**
	 * The instance created by init, or null if init has not run.
	 */
	public static Object getOpen() {
		Log.i("Cocos2dJNI", "----------JniUtil");
		return util;
	}

	/**
	 * Any failure, including a missing activity or vibrator service, is silently ignored.
	 */
	public static void Vibrate(int time) {
		Log.i("JniUtil", ">>>>>U3D>>>>>milliseconds:" + time);
		try {
			Vibrator mVibrator = (Vibrator) call.getAct().getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(time);
		} catch (Exception e) {
		}
	}

	public String getStringValue(String key) {
		Log.i("JniUtil", ">>>>>U3D>>>>>key:" + key);
		// Missing keys yield "" here, false in getBoolValue and 3 in getIntValue.
		return JniCall.getShare(call.getAct()).getString(key, "");
	}

	public static String getChannel() {
		// Login and channel values are read from preferences by key through SpUtils, not computed
		// here.
		return SpUtils.getStr(call.getAct(), "CURRENT_CHANEL");
	}

	/**
	 * 获取登录参数信息
	 */
	public static String getLoginData() {
		return SpUtils.getStr(call.getAct(), "loginData");
	}

	public static String getEncryLoginData() {
		return SpUtils.getStr(call.getAct(), "loginDataAES");
	}

	public boolean getBoolValue(String key) {
		Log.i("JniUtil", ">>>>>U3D>>>>>key:" + key);
		return JniCall.getShare(call.getAct()).getBoolean(key, false);
	}

	public int getIntValue(String key) {
		Log.i("JniUtil", ">>>>>U3D>>>>>key:" + key);
		return JniCall.getShare(call.getAct()).getInt(key, 3);
	}

	public static void RunApp(Context mContext, String packageName) {
		Utils.RunApp(mContext, packageName);
	}

	// ---------native-----------------//
	private static native void callGameInit(String GAME_RECEIVER_NAME, String name);

	private static native void callGameStart();

	private static native void callC(int result);

	private static native void callCJson(int action, int flag);

	private static native void callCPkg(int type);

	private static native void callActState(int state);
}
