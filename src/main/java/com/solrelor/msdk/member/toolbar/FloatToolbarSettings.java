/*
 * Stores the toolbar's window position and visibility flag in a private SharedPreferences file;
 * callers set the public fields and call save, or call load to refill them.
 */
package com.solrelor.msdk.member.toolbar;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatToolbarSettings {
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	
	public static final String SharedPreferences_Name = "TD_FloatToolbarSettings";
	
	public int layoutX;
	public int layoutY;
	public boolean canShow;
	
	public FloatToolbarSettings(Context context){
		mContext = context;
		mSharedPreferences = context.getSharedPreferences(SharedPreferences_Name, Context.MODE_PRIVATE);
		
	}
	
	public void save(){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("layoutX", layoutX);
		editor.putInt("layoutY", layoutY);
		editor.putBoolean("canShow", canShow);
		editor.commit();
	}
	
	/**
	 * Missing keys default to the top-left corner and hidden; returning this lets construction and
	 * loading chain in one expression.
	 */
	public FloatToolbarSettings load(){
		layoutX = mSharedPreferences.getInt("layoutX", 0);
		layoutY = mSharedPreferences.getInt("layoutY", 0);
		canShow = mSharedPreferences.getBoolean("canShow", false);
		
		return this;
	}
}
