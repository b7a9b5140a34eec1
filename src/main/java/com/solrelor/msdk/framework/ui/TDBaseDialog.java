/*
 * Dialog base that exposes the WorkContext singleton, resolves resource ids by name against the
 * main activity's package, and hides the soft keyboard. The constructors only pass their arguments
 * to Dialog.
 */
package com.solrelor.msdk.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IWorkContext;

/**
 * 基础Dialog，提供 WorkContext 和 R 文件取值方法
 */
public class TDBaseDialog extends Dialog {
	public TDBaseDialog(Context context) {
		super(context);
	}
	
	public TDBaseDialog(Context context,int theme){
		super(context,theme);
	}
	
	protected TDBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * 获取 WorkContext 接口
	 * @return IWorkContext 工作上下文
	 */
	protected IWorkContext getWorkContext(){
		// Not cached, unlike in TDBaseActivity; each call goes to WorkContext.getInstance().
		return WorkContext.getInstance();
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
		// Resolves against the main activity taken from the ActivityContext, not the dialog's own
		// context; a name that is not found yields 0.
		Activity act = ((WorkContext)getWorkContext()).getActivityContext().getMainActivity();
		return act.getResources().getIdentifier(resourceName, className, act.getPackageName());
	}
	
	/**
	 * 隐藏输入法
	 * 
	 * @param view
	 */
	protected void hideSoftInput(View view) {
		if (view != null) {
			// The input method service comes from the dialog's context; a null view or an inactive
			// input method skips hiding.
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}	

}
