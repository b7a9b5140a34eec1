/*
 * Button subclass that only forwards the three standard constructors, so it can be inflated from
 * XML or built in code like a plain Button.
 */
package com.solrelor.msdk.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 基础Button组件<br/>
 * 
 */
public class TDBaseButton extends Button {

	public TDBaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TDBaseButton(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TDBaseButton(Context context) {
		super(context);
	}

}
