/*
 * Stores one boolean push-off flag in a private SharedPreferences file. The preferences are cached
 * in a static field that only the getter fills, so a setter call before any getter call does
 * nothing.
 */
package com.briratec.acg.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengPushUtil {
	private static final String UMENG_PUSH_STATE_NAME = "umeng_push_state_name";
	private static final String UMENG_PUSH_STATE = "umeng_push_state";
	private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;
    
    public static boolean getUmengPushCloseState ( Context context ) {
    	if ( mPreferences == null ) {
    		mPreferences = context.getSharedPreferences(UMENG_PUSH_STATE_NAME, Context.MODE_PRIVATE);
    	}
    	// Defaults to false when nothing has been stored.
    	return mPreferences.getBoolean(UMENG_PUSH_STATE, false);
    }
    
    /**
     * The static editor is created once and reused for each write.
     */
    public static void setUmengPushIsClose ( boolean isClose ) {
    	if ( mPreferences != null ) {
    		if ( mEditor == null ) {
    			mEditor = mPreferences.edit();
    		}
    		mEditor.putBoolean(UMENG_PUSH_STATE, isClose);
    		// commit writes synchronously on the calling thread before returning.
    		mEditor.commit();
    	}
    }

}
