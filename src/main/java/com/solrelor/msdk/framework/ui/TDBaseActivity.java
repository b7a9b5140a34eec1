/*
 * Base for the SDK's activities: it hides the title bar, disables the back key, and gives
 * subclasses lazy access to the WorkContext singleton, its ActivityContext and the logged-in
 * account. It also resolves resource ids by name against the main activity's package and hides the
 * soft keyboard. In landscape it can widen the activity or a dialog to the screen height, and
 * lockScreenOrientation pins the requested orientation to the display's current rotation.
 */
package com.solrelor.msdk.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.security.IIdentity;

/**
 * 所有Acitivity的基类<br/>
 * 
 */
public abstract class TDBaseActivity extends Activity {
	private static final String TAG = "BaseAct_Tag";
	boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and before a subclass calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取WorkContext的实例
	 * 
	 * @return 返回IWorkContext接口
	 */
	protected IWorkContext getWorkContext() {
		// Cached per activity after the first call; every activity gets the same singleton from
		// WorkContext.getInstance().
		if (_workContext == null) {
			_workContext = WorkContext.getInstance();
		}
		return _workContext;
	}

	/**
	 * 获取ActivityContext的实例
	 * 
	 * @return 返回ActivityContext类
	 */
	protected ActivityContext getActivityContext() {
		if (_activityContext == null) {
			// The cast to WorkContext is needed to reach getActivityContext. It relies on
			// getWorkContext always returning a WorkContext, which the code above guarantees.
			_activityContext = ((WorkContext) getWorkContext()).getActivityContext();
		}
		return _activityContext;
	}

	/**
	 * 获取当前登录的账号
	 * 
	 * @return IIdentity 的接口实例，可以为null<br/>
	 *         注意：需要通过 IIdentity.getAccountType() 判断实例的真实类型，以免出错。
	 */
	protected IIdentity getLoggedAccount() {
		// Not cached here: each call asks the work context, so the account returned is the current
		// one rather than one captured earlier.
		return getWorkContext().getLoggedAccount();
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param view
	 */
	protected void hideSoftInput(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// A null view or an inactive input method skips hiding; with flags 0 the keyboard is
			// hidden for the window that holds the view.
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 根据R文件组名和文件名获取资源id
	 * 
	 * @param className
	 *            R文件组名（如id，layout等）
	 * @param resourceName
	 *            资源文件名称（如layout下的login文件名称）
	 * @return 资源索引(int类型)
	 */
	protected int getResId(String className, String resourceName) {
		Activity act = getActivityContext().getMainActivity();
		// The lookup uses the main activity's package, not this activity's. getIdentifier returns
		// 0 when no resource has that name and type.
		return act.getResources().getIdentifier(resourceName, className, act.getPackageName());
	}

	private WorkContext _workContext;
	private ActivityContext _activityContext;

	/**
	 * Empty override: the hardware back key does nothing unless a subclass overrides this again,
	 * as TDBaseWebActivity does.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽掉android硬件返回键
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isActive) {
			isActive = true;
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 判断屏幕是否为竖屏
	 * @return 横屏是false，竖屏是true
	 */
	protected boolean isScreenOriatationPortrait(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * 非竖屏时，把Activity的宽度设为屏幕高度
	 */
	protected void setWidthResponsed(){
		// Portrait leaves the width alone. In landscape, on a 1920x1080 display, the window width
		// becomes 1080, the shorter side.
		if(!isScreenOriatationPortrait()){
			Log.d(TAG,"isScreenOriatationPortrait is "+isScreenOriatationPortrait());
			Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
			WindowManager.LayoutParams p = getWindow().getAttributes();  //获取窗口当前的参数值
			p.width = d.getHeight();    //宽度设置为屏幕的高度
			getWindow().setAttributes(p);     //设置生效
		}
	}
	
	/**
	 * 非竖屏时，把Dialog的宽度设为屏幕高度
	 */
	protected void setDialogWidthResponsed(Dialog dialog){
		// Same rule as setWidthResponsed, applied to the dialog's own window rather than the
		// activity's.
		if(!isScreenOriatationPortrait()){
			Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
			lp.width = d.getHeight();    //宽度设置为屏幕的高度
			dialogWindow.setAttributes(lp);     //设置生效
		}
	}
	
	/**
	 * 根据当前屏幕旋转状态锁定横竖屏。
	 * Call this when your activity want to be persisted in a specific orientation.
	 */
	public void lockScreenOrientation() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Maps the current rotation to a fixed orientation. A rotation of 90 gives landscape and
		// 270 gives reverse landscape. Both 0 and 180 give plain portrait, so an upside-down
		// device is locked upright.
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			Log.d(TAG,"lockScreenOrientation is ROTATION_90");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Surface.ROTATION_180:
			Log.d(TAG,"lockScreenOrientation is ROTATION_180");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Surface.ROTATION_270:
			Log.d(TAG,"lockScreenOrientation is ROTATION_270");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		default:
			Log.d(TAG,"lockScreenOrientation is default");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
