/*
 * Owns the floating toolbar for the service's lifetime: onCreate builds it, bound clients reach
 * the service through the binder to show or hide it, and onDestroy removes it.
 */
package com.solrelor.msdk.member.toolbar;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class FloatWindowService extends Service{
	
	private FloatToolbar mFloatToolbar;

	@Override
	public IBinder onBind(Intent intent) {
		return new FloatWindowServiceBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mFloatToolbar = new FloatToolbar(this);
	}

	public class FloatWindowServiceBinder extends Binder{
		public FloatWindowService getService(){
			return FloatWindowService.this;
		}
	}
	
	/**
	 * The null check covers calls after onDestroy has released the toolbar.
	 */
	public void showFloatView(){
		if(mFloatToolbar != null)
			mFloatToolbar.show();
	}
	
	public void hideFloatView(){
		if(mFloatToolbar != null)
			mFloatToolbar.hide();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mFloatToolbar != null){
			mFloatToolbar.destroy();
			mFloatToolbar = null;
		}
	}
}
