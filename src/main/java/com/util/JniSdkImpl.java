/*
 * Routes numeric action codes coming from the game engine to Android-side work such as sharing,
 * rating, banners, interstitial ads, the exit dialog and the agreement and feedback screens.
 * jniCall posts each code to the activity's UI thread, where localJniCall picks one branch per
 * code. The activity passed to the constructor is the context for every branch and is what getAct
 * returns. Rank submissions are accepted but ignored.
 */
package com.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.callevex.manager.SdkManager;
import com.callevex.protocol.Agreement;
import com.callevex.sdk.Configure;
import com.xy.act.FeedBackActivity;

public class JniSdkImpl extends JniCall {

	/**
	 * Context for every dispatched action; set once by the constructor.
	 */
	private Activity activity;

	public JniSdkImpl(Activity act) {
		this.activity = act;
	}

	@Override
	public Activity getAct() {
		return activity;
	}

	@Override
	public void jniCall(final int action) {
		// jniCall returns at once, and the action runs later on the UI thread, so the activity
		// starts and banner calls below happen there; direct callers of localJniCall get no such
		// thread switch.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				localJniCall(action);
			}
		});
	}

	@Override
	public void jniCallRank(int type, int score, int score1, int score2) {
	}

	public void localJniCall(int action) {
		Log.i("Cocos2dJNI", ">>>>>jniCall action:" + action);
		// Only the first matching constant runs; a code matching none is only logged, and the
		// three chat-related codes match a deliberately empty branch so they do nothing.
		if (ACTION_FEEDBACK == action)
			AppUtil.feedback(activity);
		else if (ACTION_SHARE == action)
			Configure.toShare(activity);
		else if (ACTION_SHARE_SUCCESS == action)
			Configure.toShare(activity);
		else if (ACTION_MORE == action)
			Configure.toMore(activity);
		else if (ACTION_RATE == action)
			Configure.toRate(activity, false);
		else if (ACTION_BANNER_HIDE == action || ACTION_BANNER_HIDE0 == action)
			SdkManager.getInstance().closeBanner();
		else if (ACTION_BANNER_SHOW == action)
			SdkManager.getInstance().showBanner();
		else if (ACTION_BANNER_SHOW_TOP == action)
			SdkManager.getInstance().showTopBanner();
		else if (ACTION_RATE_SYS == action)
			Configure.showRate(activity);
		else if (ACTION_TO_WECHAT_AUTO == action || ACTION_TO_WECHAT == action || action == ACTION_ATTENTION_WECHAT) {}
		else if (ACTION_TO_APP_RANDOM == action)
			Configure.toRandomAdDetail(getAct());
		else if (ACTION_TO_APP == action)
			JniUtil._callGameStart();
		else if (ACTION_EXIT == action)
			Configure.exitAd(activity, false);
		else if (ACTION_EXIT_BACK == action)
			Configure.exitAd(activity, true);
		else if (ACTION_AD_PAUSE == action) {
			// The shared SdkManager flag is set before each interstitial request, the same order
			// JniUtil.gameSpot uses.
			SdkManager.isFirstInter = true;
			SdkManager.getInstance().showSpot("pause");
		} else if (ACTION_AD_RESULT == action) {
			SdkManager.isFirstInter = true;
			SdkManager.getInstance().showSpot("result");
		} else if (ACTION_USER_PR == action) {
			// One Agreement screen serves both documents, told apart by the "type" extra: 0 here,
			// 1 for ACTION_USER_PT.
			Intent intent = new Intent(activity, Agreement.class);
			intent.putExtra("type", 0);
			activity.startActivity(intent);
		} else if (ACTION_USER_PT == action) {
			Intent intent = new Intent(activity, Agreement.class);
			intent.putExtra("type", 1);
			activity.startActivity(intent);
		} else if (ACTION_USER_ACTION == action) {
			activity.startActivity(new Intent(activity, FeedBackActivity.class));
		}
	}

}
