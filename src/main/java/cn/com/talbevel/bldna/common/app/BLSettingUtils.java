/*
 * A singleton store for login details and small settings. getInstance creates the object, and
 * setContext then opens the DEVICEICON, powerFamily and powerUserInfoFile preference files and
 * copies the saved user fields into memory. Getters answer from those memory fields. Setters,
 * login and loginOut write the file with a synchronous commit and update the fields. powerFamily
 * mixes three kinds of keys: Wi-Fi SSIDs, the LOGIN_ entries, and user names mapped to the family
 * shown last.
 */
package cn.com.talbevel.bldna.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

/**
 * Keeps settings in three preference files and holds the signed-in user's fields in memory.
 * setContext must run before anything else.
 */
public class BLSettingUtils {

	/**
	 * The powerFamily file maps each SSID to its password and each user name to a family id, and
	 * holds the LOGIN_ entries.
	 */
	private SharedPreferences mPowerPreferences;
	/**
	 * The keys used in powerUserInfoFile.
	 */
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_PASSWORD = "user_password";
	private static final String USER_NICKNAME = "user_nickname";
	private static final String USER_ICON = "user_icon";
	private static final String USER_SESSION = "session";

	/**
	 * Set once by getInstance and never cleared.
	 */
	private static BLSettingUtils instance;
	private SharedPreferences mUserInfoPreferences;
	
	/**
	 * In-memory copies of the saved user. They stay null until setContext or login fills them.
	 */
	private String userId;
	private String userName;
	private String userPassword;
	private String userNickName;
	private String userIcon;
	private String session;

	private static final String LOGIN_NAME = "LOGIN_NAME";
	private static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
	
	/**
	 * The DEVICEICON file maps each product id to an icon URL.
	 */
	private SharedPreferences mIconPreferences;
	
	
	/**
	 * Every other method uses these preferences, so calling one before this throws
	 * NullPointerException. This also reloads the cached user fields from disk.
	 */
	public void  setContext(Context context){
		mIconPreferences = context.getSharedPreferences("DEVICEICON", Context.MODE_PRIVATE);
		mPowerPreferences = context.getSharedPreferences("powerFamily", Context.MODE_PRIVATE);
		mUserInfoPreferences = context.getSharedPreferences("powerUserInfoFile", Context.MODE_PRIVATE);
		userId = mUserInfoPreferences.getString(USER_ID, null);
		userName = mUserInfoPreferences.getString(USER_NAME, null);
		userPassword = mUserInfoPreferences.getString(USER_PASSWORD, null);
		userNickName = mUserInfoPreferences.getString(USER_NICKNAME, null);
		userIcon = mUserInfoPreferences.getString(USER_ICON, null);
		session = mUserInfoPreferences.getString(USER_SESSION, null);
	}
	
	/**
	 * Lazily creates one shared instance. No context is attached here.
	 */
	public static BLSettingUtils getInstance() {
		if(instance == null){
			instance = new BLSettingUtils();
		}
		return instance;
	}

	
	/**
	 * commit writes to disk before it returns. The memory fields are updated after it, whatever
	 * its result.
	 */
	public void updateUserInfo(String userNickName,String userIcon){
		Editor edit = mUserInfoPreferences.edit();
		edit.putString(USER_NICKNAME, userNickName);
		edit.putString(USER_ICON, userIcon);
		edit.commit();
		this.userNickName = userNickName;
		this.userIcon = userIcon;
		
	}
	
	/**
	 * The SSID itself is the key in the "powerFamily" file, alongside the LOGIN_ keys and user
	 * names.
	 */
	public String  getWifiPassword(String ssid){
		// Returns null for an SSID that was never saved.
		return mPowerPreferences.getString(ssid, null);
	}
	/**
	 * A null or empty SSID or password is refused with false. Otherwise this returns the commit
	 * result.
	 */
	public boolean saveWifiPassword(String ssid,String password){
		if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)){
			return false;
		}
		Editor edit = mPowerPreferences.edit();
		edit.putString(ssid, password);
		// commit is synchronous and returns whether the write reached disk.
		return edit.commit();
	}
	/**
	 * Keyed by the cached user name, so the result follows whoever last logged in.
	 */
	public String  getShowFamilyId(){
		// Reads the value that setShowFamilyId stored under the same user name.
		return mPowerPreferences.getString(userName, null);
	}
	
	public boolean setLoginSaveName(String userName) {
		if (TextUtils.isEmpty(userName)) {
			return false;
		}
		Editor edit = mPowerPreferences.edit();
		edit.putString( LOGIN_NAME,userName);
		return edit.commit();
	}
	
	public String getLoginSaveName(){
		return mPowerPreferences.getString(LOGIN_NAME, null);
	}

	/**
	 * Only null is refused; an empty pid or URL is stored.
	 */
	public boolean setDeviceIcon(String pid,String iconUrl) {
		Log.e("shmshmshm", "pid = "+pid+"iconUrl = "+iconUrl);
		if (pid == null || iconUrl == null) {
			return false;
		}
		Editor edit = mIconPreferences.edit();
		edit.putString(pid,iconUrl);
		return edit.commit();
	}
	public String getDeviceIcon(String pid){
		// A null pid returns null without reading the file.
		if(pid != null){
		return mIconPreferences.getString(pid, null);
		}else{
			return null;
		}
		
	}
	
	/**
	 * Only null is refused, unlike setLoginSaveName, which also refuses an empty value.
	 */
	public boolean setLoginSavePassword(String userPassword) {
		if (userPassword==null) {
			return false;
		}
		Editor edit = mPowerPreferences.edit();
		edit.putString( LOGIN_PASSWORD,userPassword);
		return edit.commit();
	}
	
	public String getLoginSavePassword(){
		return mPowerPreferences.getString(LOGIN_PASSWORD, null);
	}
	
	/**
	 * Needs a non-empty cached user name, so this returns false before login or after loginOut.
	 */
	public boolean setShowFamilyId(String familyId) {
		// Example: with userName "user1", the family id is stored under the key "user1".
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(familyId)) {
			return false;
		}
		Editor edit = mPowerPreferences.edit();
		edit.putString(userName , familyId);
		return edit.commit();
	}
	
	/**
	 * Writes to disk first, then to the cache. The cache changes even if commit fails. The
	 * password is kept in the cache only; a copy saved on disk before is removed.
	 */
	public void login(String userId,String userName,String userPassword,String userNickName,String userIcon,String session){
		Editor edit = mUserInfoPreferences.edit();
		edit.putString(USER_ID, userId);
		edit.putString(USER_NAME, userName);
		edit.remove(USER_PASSWORD);
		edit.putString(USER_NICKNAME, userNickName);
		edit.putString(USER_ICON, userIcon);
		edit.putString(USER_SESSION, session);
		edit.commit();
		this.userId = userId;
		this.userName = userName;
		// Kept only in memory for getUserPassword. After a restart, setContext reloads it from the
		// file, where login removed it, so it comes back null.
		this.userPassword = userPassword;
		this.userNickName = userNickName;
		this.userIcon = userIcon;
		this.session = session;
		
	}
	
	/**
	 * A null value removes the key. The LOGIN_ entries in "powerFamily" are left in place.
	 */
	public void loginOut(){
		Editor edit = mUserInfoPreferences.edit();
		edit.putString(USER_ID, null);
		edit.putString(USER_NAME, null);
		edit.putString(USER_PASSWORD, null);
		edit.putString(USER_NICKNAME, null);
		edit.putString(USER_ICON, null);
		edit.putString(USER_SESSION, null);
		edit.commit();
		// The memory fields are cleared as well, so the getters report no user straight away and
		// setShowFamilyId refuses.
		this.userId = null;
		this.userName = null;
		this.userPassword = null;
		this.userNickName = null;
		this.userIcon = null;
		this.session = null;
	}
	
	
	/**
	 * The getters return the memory fields and never read the file again.
	 */
	public String getUserId(){
		return userId;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public String getUserPassword(){
		return userPassword;
	}
	
	public String getUserNickName(){
		return userNickName;
	}
	public String getUserIconPath(){
		return userIcon;
	}
	
	/**
	 * Unlike updateUserInfo, this changes the memory field before the commit.
	 */
	public void setUserNickName(String userNickName){
		this.userNickName = userNickName;
		Editor edit = mUserInfoPreferences.edit();
		edit.putString(USER_NICKNAME, userNickName);
		edit.commit();
	}
	
	public void setUserIconPath(String userIconPath){
		this.userIcon = userIconPath;
		Editor edit = mUserInfoPreferences.edit();
		edit.putString(USER_ICON, userIconPath);
		edit.commit();
	}
	
	public String getSession(){
		return session;
	}
}
