/*
 * Forwards analytics events, identified by integer codes, to AdReqUtils, filtering them by the
 * application-wide upMode that MyApplication holds. getInstance lazily creates one shared
 * EventLog. The public static int fields name the codes: most run from 11001 upward, and six-digit
 * variants cover numbered dialog steps. In upMode 0 or 1, only codes listed in interceptEvent are
 * sent. In mode 2 every code is sent, and any other mode drops the event. The positional, level
 * and custom variants forward without checking the mode.
 */
package com.util;

import com.game.main.MyApplication;
import com.xy.httpreq.AdReqUtils;

public class EventLog {
	/**
	 * Public and non-final, so other code can read or replace the shared instance directly.
	 * getInstance creates an instance only when this field is null.
	 */
	public static EventLog eventLog = null;
	
	public static EventLog getInstance(){
		if(eventLog == null){
			eventLog = new EventLog();
		}
		return eventLog;
	} 
	
	/**
	 * The codes are public static but not final, so they can be reassigned at runtime.
	 * interceptEvent compares keys against whatever values the fields hold at call time.
	 */
	public static int APPLICATION_ONCREATE_CODE = 11001;
	public static int APPLICATION_INITSDK_BEGIN_CODE = 11002;
	public static int APPLICATION_INITSDK_AFTER_CODE = 11003;
	public static int APPLICATION_INITSDK_FAIL_CODE = 11004;
	public static int APPLICATION_INIT_UNIONSDK_CODE = 11005;
	
	public static int STARTACTIVITY_ONCREATE_CODE = 11006;
	public static int STARTACTIVITY_SHOW_AGREEDIALOG_CODE = 11007;
	public static int STARTACTIVITY_AGREEDIALOG_CANCEL_CODE = 11008;
	public static int STARTACTIVITY_AGREEDIALOG_SURE_CODE = 11009;
	public static int STARTACTIVITY_SPLASH_REQUEST_CODE = 11010;
	public static int STARTACTIVITY_SPLASH_SHOW_CODE = 11011;
	public static int STARTACTIVITY_SPLASH_ONCLICK_CODE = 11012;
	public static int STARTACTIVITY_COPYGAMEHOME_CODE = 11013;

    public static int GAMEMAIN_ONCREATE_CODE = 11014;
	public static int GAMEMAIN_INITGAMECONFIG_CODE = 11015;
	public static int GAMEMAIN_INITSDK_CODE = 11016;
	public static int GAMEMAIN_INITJNI_CODE = 11017;
	public static int GAMEMAIN_INITPAY_CODE = 11018;
	public static int GAMEMAIN_REALNAME_AUTH_CODE = 11019;
	public static int GAMEMAIN_REALNAME_AUTH_COMPLETE_CODE = 11020;
	public static int GAMEMAIN_REALNAME_AUTH_CANCEL_CODE = 11021;
	public static int GAMEMAIN_FIRST_ENTER_GAME_CODE = 11022;
	public static int GAMEMAIN_FIRST_GAME_LEVEL_CODE = 11023;
	public static int GAMEMAIN_FIRST_GAME_FAIL_CODE = 11024;
	public static int GAMEMAIN_FIRST_REQUEST_REWARD_CODE = 11025;
	public static int GAMEMAIN_FIRST_SHOW_REWARD_CODE = 11026;
	public static int GAMEMAIN_FIRST_CLICK_REWARD_CODE = 11027;
	public static int GAMEMAIN_FIRST_REQUEST_INTER_CODE = 11028;
	public static int GAMEMAIN_FIRST_SHOW_INTER_CODE = 11029;
	public static int GAMEMAIN_FIRST_CLICK_INTER_CODE = 11030;
	public static int STARTACTIVITY_AGREEDIALOG_CODE = 11031;
	public static int STARTACTIVITY_PROTOCOL_CODE = 11032;
	public static int GAMEMAIN_FIRST_PAY_CODE = 11033;
	public static int GAMEMAIN_FIRST_PAY_SUCCESS_CODE = 11034;
    public static int GAMEMAIN_FIRST_PAY_FAIL_CODE = 11035;
    public static int STARTACTIVITY_ONDESTROY_CODE = 11036;

    /**
     * Six-digit codes add a trailing step digit to a five-digit base: 11007 becomes 110071 to
     * 110073, and 11008 and 11009 follow the same pattern. None of them is in interceptEvent's
     * lists, so upMode 0 or 1 drops them.
     */
    public static int STARTACTIVITY_INITPROTOCOL_CODE = 110061;
    public static int STARTACTIVITY_SHOW_AGREEDIALOG_1_CODE = 110071;
    public static int STARTACTIVITY_SHOW_AGREEDIALOG_2_CODE = 110072;
    public static int STARTACTIVITY_SHOW_AGREEDIALOG_3_CODE = 110073;
    public static int STARTACTIVITY_AGREEDIALOG_CANCEL_1_CODE = 110081;
    public static int STARTACTIVITY_AGREEDIALOG_CANCEL_2_CODE = 110082;
    public static int STARTACTIVITY_AGREEDIALOG_CANCEL_3_CODE = 110083;
    public static int STARTACTIVITY_AGREEDIALOG_SURE_1_CODE = 110091;
    public static int STARTACTIVITY_AGREEDIALOG_SURE_2_CODE = 110092;
    public static int STARTACTIVITY_AGREEDIALOG_SURE_3_CODE = 110093;
    public static int PROTOCOLACTIVITY_DETAIL_CODE = 11037;

    public void onEvent(int key){
        // upMode is read on every call, so a change takes effect from the next event.
        switch (MyApplication.upMode){
            case 0:
                interceptEvent(key);
                break;
            case 1:
                interceptEvent(key);
                break;
            case 2:
                AdReqUtils.getInstance().onEvent(key);
                break;
            default:
                break;
        }
    }
	/**
	 * Skips the upMode filter and forwards the key and position as given.
	 */
	public void onEvent(int key,int pos){
		AdReqUtils.getInstance().onEvent(key,pos);
	}

    /**
     * Two allow-lists, each forwarding the key once. With the values as declared no code appears
     * in both, so nothing is sent twice. For example, GAMEMAIN_FIRST_PAY_CODE (11033) is forwarded
     * in mode 0, while GAMEMAIN_INITSDK_CODE (11016) is dropped.
     */
    private void interceptEvent(int key){
        if(key == APPLICATION_ONCREATE_CODE ||key == STARTACTIVITY_ONCREATE_CODE ||
                key == STARTACTIVITY_SHOW_AGREEDIALOG_CODE ||key == STARTACTIVITY_AGREEDIALOG_CANCEL_CODE ||
                key == STARTACTIVITY_AGREEDIALOG_SURE_CODE ||key == STARTACTIVITY_SPLASH_REQUEST_CODE ||
                key == GAMEMAIN_ONCREATE_CODE ||key == GAMEMAIN_FIRST_REQUEST_REWARD_CODE ||
                key == GAMEMAIN_FIRST_REQUEST_INTER_CODE ||key == STARTACTIVITY_ONDESTROY_CODE){
            AdReqUtils.getInstance().onEvent(key);
        }
        if(key == APPLICATION_INITSDK_AFTER_CODE||key == STARTACTIVITY_COPYGAMEHOME_CODE||
                key == GAMEMAIN_INITGAMECONFIG_CODE||key == GAMEMAIN_REALNAME_AUTH_COMPLETE_CODE||
                key == GAMEMAIN_REALNAME_AUTH_CANCEL_CODE||key == GAMEMAIN_FIRST_SHOW_REWARD_CODE||
                key == GAMEMAIN_FIRST_CLICK_REWARD_CODE||key == GAMEMAIN_FIRST_SHOW_INTER_CODE||
                key == GAMEMAIN_FIRST_CLICK_INTER_CODE||key == GAMEMAIN_FIRST_PAY_CODE||
                key == GAMEMAIN_FIRST_PAY_SUCCESS_CODE||key == GAMEMAIN_FIRST_PAY_FAIL_CODE){
            AdReqUtils.getInstance().onEvent(key);
        }
    }
	
	/**
	 * Level and custom events also skip upMode and go straight to AdReqUtils.
	 */
	public void onLevelEvent(String level){
		AdReqUtils.getInstance().onLevelEvent(level);
	}
	
	public void onCustomEvent(String custom){
		AdReqUtils.getInstance().onCustomEvent(custom);
	}
}
