/*
 * Holds the game's remote configuration: a JSON response whose "data" object carries "gameConfig"
 * and "adConfig". It is kept in memory in jsonObject and stored AES-encoded through SpUtils.
 * gethttp loads the cached copy and decides, from its "sp" interval, whether to refetch.
 * getHttpReq makes the login request and chooses whether to replace the cache, and getdefault
 * loads the built-in encoded string when nothing usable exists. The getters read jsonObject on
 * every call and never throw; they return 0, "", false or null until a configuration has been
 * loaded.
 */
package com.xy.httpreq;

import android.text.TextUtils;

import com.game.main.CmgameApplication;
import com.xy.utils.AES;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;
import com.xy.utils.Utils;
import com.xy.utils.XLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpjsonUtils {
    /**
     * Built-in AES-encoded configuration loaded by getdefault, which also stores it under
     * "loginDataAES".
     */
    public static String jsonstr="DD5CF7CB3DF4B8F188C07540402C4F1E41BD7666C53A74CA2EB2E8BC7F877BADD50DCBC7574FCD6F8D0F85BBC23A6EC5B8470427E85A4DD31CEDE5C4341BFD5E8F42A94135AB5DED6A81D803BE899BB57FAAACFA99E151BF95A5BC3B803BEA4059B5EF03A836A73841B11D9AF558C6A5A796337636A4D91EBC209BE778F517A6E9EA907D6090CDD9F604BAABEF627784A03CE2CCFD3AC66E9AE8BC48C69D168FAA5264E9FBC4731C38811FDE1A738D1DF7F9C4BC1C81E00A58CA47494E3C2145388D83CD7F1AFA14AD97815F4DE7F4E8359E150D821F5C10CAD68DEC55A72B2C24EDD7F0E10B4D3644F39220B913315826FF51009E180D21F1B77353BDD407AAAA2282867E2BB2321BBE630142FEEF4CBD1844FAFFFF368B02731BF392D31CCFA7421DCA4C0CAC0FE65D7A384772AA4BAD924264A0413DD3DE36E2D290774849269579934A1D434E53CA75F13D5348A586E6390DF8F5DC126D34567EF2AED7A0EB794F063584EF813DC0EA2DA4F04F24F64C7112D09682D7E70491F8A8CD84A4473D5550E2FF0AF58F934CC888F7C8441C1BC73409EF6E7DC7B84AFDE10F052081FA38E5B30BAE4E4F217926D97353F1B2E4E8BEC0D041473F506B7BD481C1B13A6433F67A7377252B01A69462C61200975C704032B017DCECF7977724173593D96953D3E3FA755AD5EFDD4EB5837F0E3A6433F67A7377252B01A69462C61200C34805D6D3D3CC78034D8017B8344C5099495E719E1A3AE9EDA07574961A3520DA20EA3E40BE5C4F6DA25A06F813F70463ECBC959D287C6CD9525138C8E8A09499BBCA3D82147867BE7F56501D1ADB649C7984199067D67CF9D8E4B99E2A92CD99BBCA3D82147867BE7F56501D1ADB64B5BB158D369E9CE1C0C358ACD3E2CAF04F68670F8A0CBAA51823A629BC4C03C599BBCA3D82147867BE7F56501D1ADB64B2929897C89B4AB845C7FA596AEA3FA799BBCA3D82147867BE7F56501D1ADB646ADCA393F3AE5A7A75987A400EE55E83BE13317E82FF65227F57ABE6A6016913FCFC59EF7D1F45FD3860D8D678DE5BC23A6BBF90E8CC377AEEF6025809FA795EDBAA2CAC704A68ADE6AE8D37BD6A563972881F7E6748CD5442D1C90CEBFDCC2499BBCA3D82147867BE7F56501D1ADB6432DF81B29B6939B3F85F52A1CDD4BA0F064528987782978BDB66788F63DDAF21414092E8BC3EB3E49F917D946E950B5627AC6C9C9C7CFF8AA826D86D75A02CBB981744280742E7AEA01D63BF9D322EA84E5255182E532443648EDEC935D4EF24C9DA23337D526282AFC2DB13426DA7A3735DED50F6C81DCC5C0A7EB70214959F7FFA634395A5C050A6B3F3CD4A82A92C41F33F4445D2E962CCA9602B4527243AA6D4BBB4F7F5C0990FED7FB69894E0B8F0B910FD5EE5D68E383A231F3E188898875221D5242FCAFE06E8268FB57A714C5CC7E14213A8091168F287A48C6CE5CDAA2282867E2BB2321BBE630142FEEF4C750D637B1A29907CFDECBCF36D21801F254A2E941B03B6D686255A59B0CCE66DB5A7EC52F208145466FF14765F832FBD398DEF5AAAD118FDD1ED69A3F6B41ABCA03CE2CCFD3AC66E9AE8BC48C69D168F6C5BBF272A8894DC68EFB4D6169929B6033254CCA6A93FC4ECF4C57BB98567AB4BAF75A92659D0485DB5D5311D917B454F43535FC5FC4B549F16CA25FDFA34AAA03CE2CCFD3AC66E9AE8BC48C69D168FB3E718CCB1E0798ABBDA86491A2BF99762F618AB6910A6EE8FE2F1E363546CA6A5FF6F119983E3C67AEF7449E47B41593738353B64BF11ADFCAE2D0D1FDA010800D61F24F52BEEBB3EEF626D54953CEFB6CCFFE92347E91F2C38A9561EA405E6204DBBFB7F6EBBC4E4415A051D76CAB8E2867AB5955EB8B6FBEB5B08474302FAEF3D7A541D6FD9C08B79FF47A60824572BA7C557F4067CCC6E4ADF9490F59B7EE73F88654D14E033BD1685D35BFB49A35A53CFEBA4865EDDA301B9B007D34508FDF4D0DED03B4CA7F95CBA2A6A51AFE946C1F89C224141D61123DC86DEA843593AD4EE9634ABB27C9261F88636DE87DE";
    private static HttpjsonUtils httpjsonUtils;
    /**
     * The cached encoded response read by gethttp. getHttpReq and its callbacks test it to decide
     * whether built-in data is needed when the server gives nothing usable.
     */
    private String spjson;
    /**
     * Created lazily under the class lock; once it is set, later calls skip the lock.
     */
    public static HttpjsonUtils getInstance() {
        if (httpjsonUtils==null){
            synchronized (HttpjsonUtils.class){
                 if (httpjsonUtils==null){
                     httpjsonUtils=new HttpjsonUtils();
                 }
            }
        }
        return httpjsonUtils;
    }
    /**
     * The full response currently in use, including "data". gethttp, getdefault and the request
     * callback replace it, and every getter reads it.
     */
    private JSONObject jsonObject;

    public HttpjsonUtils() {


    }

    /**
     * With no cache, fetches with data version -1. With a cache, first decodes it into jsonObject
     * so the getters work at once, then refetches only when more than "sp" seconds have passed
     * since "httplasttime". For example, with sp=3600 and a last fetch at 10:00, calls before
     * 11:00 do nothing more.
     */
    public void gethttp(){
        try {
            spjson = SpUtils.getStr(CmgameApplication.mContext, "loginjson");
            if (spjson==null ||spjson.equals("")){
                getHttpReq(-1);
                return;
            }
            String decode = AES.decode(spjson);
            jsonObject = new JSONObject(decode);
            JSONObject data=jsonObject.getJSONObject("data");
            int sp=data.getInt("sp");//秒
            int gameDataVersion=data.getInt("gameDataVersion");
            Long httplasttime = (Long)SpUtils.getKey(CmgameApplication.mContext, "httplasttime", 0L);
            // The new time is stored before the request, so a failed request still waits a full
            // interval before the next try.
            if ((Calendar.getInstance().getTime().getTime() - httplasttime) > (sp*1000) ){//超过时间间隔
                SpUtils.put(CmgameApplication.mContext,"httplasttime",Calendar.getInstance().getTime().getTime());
                getHttpReq(gameDataVersion);
            }
        }catch (Exception e){
            // Any error while reading the cache, whether decryption, parsing or a missing key,
            // falls back to built-in data, and the config is fetched anew as with no cache.
            getdefault();
            getHttpReq(-1);
        }

    }

    private void getdefault() {
        // Writes the encoded and decoded built-in data but not "loginjson", so the next gethttp
        // still finds no cache and fetches again. An empty decode leaves jsonObject unchanged.
        SpUtils.put(CmgameApplication.mContext,"loginDataAES", jsonstr);//内置的加密数据
        String decode = AES.decode(jsonstr);  //解密
        SpUtils.put(CmgameApplication.mContext,"loginData", decode);//解密后的数据存入本地
        if (decode==null|| "".equals(decode)) return;
        try {
            this.jsonObject = new JSONObject(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getHttpReq(int dataversion) {
        // Reset to false before every attempt; only a reply with code 200 sets it back to true.
        SpUtils.put(CmgameApplication.mContext,"httpislogin", false);//联网默认失败
        int inAudits = SpUtils.getInt(CmgameApplication.mContext, "inAudits");//审核状态
        // When the stored "inAudits" value is 3, no request is made, and the built-in data is
        // loaded only if there is no cache.
        if (inAudits == 3) {
            if (spjson==null || "".equals(spjson)) {
                getdefault();
            }
            return;
        }
        Map<String, String> mapData = new HashMap<String, String>();
        // A version of -1 means nothing is cached, and a reply then always replaces the cache.
        mapData.put("dataVersion",""+dataversion);//数据版本号
        mapData.put("gameVersion",""+ DeviceUtils.getAppVersionCode(CmgameApplication.mContext));//游戏版本号
        // The root comes from the same "rooturl" setting as AdReqUtils.
        String rooturl = getString("rooturl");
        // The rooturl comes from the loaded gameConfig through getString, which returns "" when
        // nothing is loaded. So on a fresh install, where gethttp calls this before any data
        // exists, the fixed address is used.
        HttpReqUtils.getInstance().GetReq(("".equals(rooturl) ? "https://api.example" : rooturl) + "/app/login/login/v5",mapData,true, new HttpReqUtils.HttpCallBack() {
            @Override
            public void onSuccess(String strAES) {//http返回密文
                try {
                    // An empty reply loads the built-in data even when a cache exists, which
                    // replaces the cached copy that gethttp put in memory.
                    if (Utils.isEmpty(strAES)) {
                        getdefault();
                        return;
                    } else {
                        // Any non-empty reply is stored before it is decoded or its code is
                        // checked.
                        SpUtils.put(CmgameApplication.mContext,"loginDataAES", strAES);//把网络加密的数据
                        String decoded = AES.decode(strAES);  //解密
                        XLog.e("===", decoded);
                        JSONObject response = new JSONObject(decoded);
                        int code = response.getInt("code");
                        // Any code other than 200 falls back to built-in data only when there is no
                        // cached response; otherwise the cached one stays in use.
                        if (code != 200) {
                            if (spjson==null || "".equals(spjson)) {
                                getdefault();
                            }
                            return;
                        }
                        SpUtils.put(CmgameApplication.mContext, "httpislogin", true);//联网成功
                        // A missing "data" object or "timestamp" throws to the catch below, which
                        // loads the built-in data.
                        long timestamp = response.getJSONObject("data").getLong("timestamp");
                        // The tag is saved only when the text of "data" contains "userTag"; an
                        // empty tag is stored as "".
                        if (response.getJSONObject("data")!=null && response.getJSONObject("data").toString().contains("userTag")) {
                            String usertag = response.getJSONObject("data").getString("userTag");
                            if (TextUtils.isEmpty(usertag)) {
                                usertag = "";
                            }
                            SpUtils.put(CmgameApplication.mContext, "userTag", usertag);
                        }
                        SpUtils.put(CmgameApplication.mContext, "httplogintime", timestamp);
                        boolean wifiProxy = Utils.isWifiProxy(CmgameApplication.mContext);
                        boolean isVpn = Utils.checkVPN(CmgameApplication.mContext);
                        // Behind a Wi-Fi proxy or VPN, the reply is used in memory for this run
                        // only. It is not written to "loginjson" or "loginData", so the next start
                        // goes back to the older cache.
                        if (wifiProxy || isVpn) {
                            jsonObject = new JSONObject(decoded);
                            return;
                        }
                        // A first fetch always stores the reply and puts it into memory.
                        if(dataversion ==-1 ){
                            SpUtils.put(CmgameApplication.mContext, "loginjson", strAES);//把网络加密的数据
                            SpUtils.put(CmgameApplication.mContext, "loginData", decoded);//把网络获取的数据存入本地
                            jsonObject = new JSONObject(decoded);
                            return;
                        }
                        // Otherwise the reply is stored only when the server's version differs
                        // from the one sent. Sending 5 and getting 6 replaces the cache; getting 5
                        // changes neither the cache nor jsonObject, which already holds the cached
                        // copy.
                        int gameDataVersion = response.getJSONObject("data").getInt("gameDataVersion");
                        if(dataversion != gameDataVersion){//版本不一样
                            SpUtils.put(CmgameApplication.mContext, "loginjson", strAES);//把网络加密的数据
                            SpUtils.put(CmgameApplication.mContext, "loginData", decoded);//把网络获取的数据存入本地
                            jsonObject = new JSONObject(decoded);
                             return;
                        }
                    }

                } catch (Exception e) {
                    // Any failure after a non-empty reply, such as decoding, parsing or a missing
                    // field, loads the built-in data, even when a cache exists.
                    getdefault();
                }
            }
            @Override
            public void OnFailure(String exception) {
                // A network failure keeps the cached copy in use; the built-in data is loaded only
                // when there is none.
                if (spjson==null || "".equals(spjson)) {
                    getdefault();
                }
            }
        });
    }

    /**
     * Returns null when nothing is loaded or the response has no "data" object; the getters below
     * all build on this.
     */
    public JSONObject getData(){
        try {
            if (jsonObject!=null) {
                return jsonObject.getJSONObject("data");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the "adConfig" object serialized as text, or null when it is absent.
     */
    public String getAdConfig(){
        try {
            if (getData()!=null) {
                return getData().getJSONObject("adConfig").toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public JSONObject getGameConfig(){
        try {
            if (getData()!=null) {
                return getData().getJSONObject("gameConfig");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the value reads as the integer 1; org.json also accepts numeric text, so "1"
     * counts.
     */
    public boolean isopen(String sp_key){
        try {
            if (getGameConfig()!=null) {
                return getGameConfig().getInt(sp_key)==1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public Object get(String sp_key){
        try {
            if (getGameConfig()!=null) {
                return getGameConfig().get(sp_key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Integer 0, not null, when there is no configuration or the key is missing.
        return 0;
    }
    /**
     * A missing key and a stored 0 both give 0; use getIntDefine to tell them apart.
     */
    public int getInt(String sp_key){
        try {
            if (getGameConfig()!=null) {
                return getGameConfig().getInt(sp_key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Returns def only when there is no config, the key is missing or the value is not numeric.
     */
    public int getIntDefine(String sp_key,int def){
        try {
            if (getGameConfig()!=null) {
                return getGameConfig().getInt(sp_key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return def;
    }
    public String getString(String sp_key){
        try {
            if (getGameConfig()!=null) {
                return getGameConfig().getString(sp_key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * org.json also accepts the strings "true" and "false". Any other failure gives false, which
     * is why AdReqUtils skips ad reports when "ad_track_log" is absent.
     */
    public boolean getBoolean(String sp_key){
        try {
            if (getGameConfig()!=null) {
                return getGameConfig().getBoolean(sp_key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


}
