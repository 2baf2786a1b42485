/*
 * Stores and reads the logged-in user's session, account, profile and app credentials as key/value
 * pairs in one preferences file, CST.USERS_INFO, opened in private mode 0. Each setter writes a
 * single key, and each getter returns a fixed default when its key is absent. clearUserInfo
 * empties the whole file at once, so all values, not just login data, go together.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltevel.cloudtree.push.PushApi;
import com.zaltevel.cloudtree.untils.cst.CST;

public class SharePreferencesUser {
    /**
     * Kept for the object's lifetime; every method reopens the preferences file through it rather
     * than caching a SharedPreferences instance.
     */
    private Context mcontext;

    public SharePreferencesUser(Context context){
        this.mcontext=context;
    }
    
    /**保存签到日期
     * @param checkInDay 日期
     */
    public void saveCheckDay(String checkInDay){
    	SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	// commit() writes to disk synchronously on the calling thread; its boolean success result
    	// is dropped here, as in every setter of this class.
    	UserInfo.edit().putString(CST.CHECK_IN_DAY, checkInDay).commit();
    }
    
    public void setAppID(String appid) {
    	SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	UserInfo.edit().putString(CST.APP_ID, appid).commit();
    }
    
    public void setAppKey(String appkey) {
    	SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	UserInfo.edit().putString(CST.APP_KEY, appkey).commit();
    }
    
    public String getAppID() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        // Returns "" when no app id has been stored, so callers get an empty string rather than
        // null.
        String appid = spf.getString(CST.APP_ID, "");
		return appid;
    }
    
    public String getAppKey() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        String appkey = spf.getString(CST.APP_KEY, "");
		return appkey;
    }
    
    public void setClientID(String clientID) {
    	SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	// The key comes from PushApi.ALIAS_CLIENT_ID rather than CST, but the value sits in the
    	// same file and is removed by clearUserInfo too.
    	UserInfo.edit().putString(PushApi.ALIAS_CLIENT_ID, clientID).commit();
    }
    
    public String getClientID() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        // An unset client id reads as "guest".
        String clientID = spf.getString(PushApi.ALIAS_CLIENT_ID, "guest");
		return clientID;
    }

    /**保存用户token
     * @param sessionid token
     */
    public void SaveSessionId(String sessionid){
        SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        UserInfo.edit().putString(CST.SESSION_ID, sessionid).commit();
    }

    public String getCheckInDay(){
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        // Returns null, not "", when no day has been saved, so callers must check for null before
        // comparing.
        String  checkinDay= spf.getString(CST.CHECK_IN_DAY, null);
        return checkinDay;
    }
    /**取出用户token
     * @return token
     */
    public String GetSessionId() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        // null when no token is stored, e.g. before any save or after clearUserInfo.
        String sessionId = spf.getString(CST.SESSION_ID, null);
        return sessionId;
    }

    public void clearUserInfo() {
        SharedPreferences clearInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        SharedPreferences.Editor editor = clearInfo.edit();
        // clear() removes every key in CST.USERS_INFO, including app id, app key, client id, APK
        // size and level; afterwards getAppKey returns "", getClientID "guest" and getLevel
        // "Lv.0".
        editor.clear().commit();
    }
    /**保存用户账号
     * @param account 用户账号
     */
    public void saveUserAccount(String account){
        SharedPreferences UserAccount = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        UserAccount.edit().putString(CST.USERACCOUNT, account).commit();
    }

    /**按名称取出用户账号
     * @return 存入用户账号
     */
    public String GetUserAccount() {
        SharedPreferences spfAccount = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        // Like the session and password getters, returns null when nothing is stored.
        String account = spfAccount.getString(CST.USERACCOUNT, null);
        return account;
    }

    /**保存用户密码
     * @param password 用户密码
     */
    public void SaveUserPassword(String password){
        SharedPreferences UserPassword = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        UserPassword.edit().putString(CST.USERPASSWORD, password).commit();
    }

    /**按名称取出用户密码
     * @return 存入用户密码
     */
    public String GetUserPassword() {
        SharedPreferences spfPassword = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        String password = spfPassword.getString(CST.USERPASSWORD, null);
        return password;
    }

    /**保存用户头像URL
     * @param picUrl 用户头像URL
     */
    public void SaveUserPic(String picUrl){
        SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        UserInfo.edit().putString(CST.USERPICURL, picUrl).commit();
    }

    /**按名称取出用户头像URL
     * @return 保存用户头像URL
     */
    public String getUserPic() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        // An absent avatar URL, like an absent nickname, phone, signature or moods value, reads as
        // "".
        String PicUrl = spf.getString(CST.USERPICURL, "");
        return PicUrl;
    }
    /**存入昵称
     * @param NickName 用户昵称
     */
    public void SaveUserNickName(String NickName){
        SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        UserInfo.edit().putString(CST.USERNICKNAME, NickName).commit();
    }
    /**得到昵称
     * @return 昵称
     */
    public String getUserNickName() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        String nickName = spf.getString(CST.USERNICKNAME, "");
        return nickName;
    }
    /**存入手机号
     * @param phone 手机号
     */
    public void SaveUserPhone(String phone){
        SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        UserInfo.edit().putString(CST.USER_PHONE_NUMBER, phone).commit();
    }

    /**得到存入手机号
     * @return 手机号
     */
    public String getUserPhone() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        String phoneNumber = spf.getString(CST.USER_PHONE_NUMBER, "");
        return phoneNumber;
    }
    /**存入用户签名
     * @param Signature 签名
     */
    public void SaveUserSignature(String Signature){
        SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        UserInfo.edit().putString(CST.SIGNATURE, Signature).commit();
    }

    /**读取签名
     * @return 签名
     */
    public String getUserSignature() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        String signature = spf.getString(CST.SIGNATURE, "");
        return signature;
    }
    
    public long getApkSize() {
    	SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	// 0 when no size has been recorded.
    	long size = spf.getLong(CST.APK_SIZE, 0l);
    	return size;
    }
    
    public void setApkSize(long size) {
    	SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	// Stored with putLong, so this key must be read back with getLong; reading it as a string
    	// would throw ClassCastException.
    	UserInfo.edit().putLong(CST.APK_SIZE, size).commit();
    }
    
    public void setLevel(String level) {
    	SharedPreferences levelInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	levelInfo.edit().putString(CST.LEVEL, level).commit();
    }
    
    /**读取用户等级
     * @return 用户等级
     */
    public String getLevel() {
        SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
        // An unset level reads as "Lv.0".
        String level = spf.getString(CST.LEVEL, "Lv.0");
        return level;
    }
    
    public void setMoods(String json) {
    	SharedPreferences UserInfo = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	UserInfo.edit().putString(CST.MOODS_JSON, json).commit();
    }
    
    public String getMoodsJson() {
    	SharedPreferences spf = mcontext.getSharedPreferences(CST.USERS_INFO, 0);
    	// Returns the raw JSON text; parsing is left to the caller.
    	String moods = spf.getString(CST.MOODS_JSON, "");
    	return moods;
    }
}
