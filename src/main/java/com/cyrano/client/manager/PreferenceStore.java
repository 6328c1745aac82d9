package com.cyrano.client.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 用户配置存储
 * 
 *
 */
public class PreferenceStore {
	private SharedPreferences prefs;
	
	private PreferenceStore() {
		
	}
	
	/**
	 * Holder idiom: the single instance is created on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static PreferenceStore instance = new PreferenceStore();
	}
	
	public static PreferenceStore getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * 每个Kv分配一个xml文件
	 * @param context
	 * @param storeId
	 * @return
	 */
	public PreferenceStore open(Context context, String storeId) {
		prefs = context.getSharedPreferences(storeId, Context.MODE_PRIVATE);
		return this;
	}
	
	/**
	 * 存储字符串
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		if (prefs != null) {
			// commit writes synchronously on the calling thread, and its success result is
			// discarded.
			prefs.edit().putString(key, value).commit();
		}
	}
	
	/**
	 * 获取字符串
	 * 
	 * @param key
	 * @param defVal
	 * @return
	 */
	public String getString(String key, String defVal) {
		return prefs != null ? prefs.getString(key, defVal) : defVal;
	}
	
	/**
	 * 存储整型
	 * 
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		if (prefs != null) {
			prefs.edit().putInt(key, value).commit();
		}
	}
	
	/**
	 * 获取整型
	 * 
	 * @param key
	 * @param defVal
	 * @return
	 */
	public int getInt(String key, int defVal) {
		return prefs != null ? prefs.getInt(key, defVal) : defVal;
	}
	
	/**
	 * 存储字符串set
	 * 
	 * @param key
	 * @param value
	 */
	public void setStringSet(String key, Set<String> value) {
		if (prefs != null) {
			prefs.edit().putStringSet(key, value).commit();
		}
	}
	
	/**
	 * 获取字符串set
	 * 
	 * @param key
	 * @param defVal
	 * @return
	 */
	public Set<String> getStringSet(String key, Set<String> defVal) {
		return prefs != null ? prefs.getStringSet(key, defVal) : defVal;
	}
	
	/**
	 * 存储boolean
	 * 
	 * @param key
	 * @param value
	 */
	public void setBoolean(String key, boolean value) {
		if (prefs != null) {
			prefs.edit().putBoolean(key, value).commit();
		}
	}
	
	/**
	 * 获取boolean
	 * 
	 * @param key
	 * @param defVal
	 * @return
	 */
	public boolean getBoolean(String key, boolean defVal) {
		return prefs != null ? prefs.getBoolean(key, defVal) : defVal;
	}
}
