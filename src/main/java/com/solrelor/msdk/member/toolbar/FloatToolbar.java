/*
 * Shows a draggable floating button in its own window, added directly to the WindowManager, that
 * opens a small menu to switch account, change password or log out. Dragging moves the window; on
 * release it snaps to the left or right screen edge, the menu layout is mirrored to that side, and
 * a five-second timer restarts whose finish dims the window and collapses the menu. A tap without
 * a drag toggles the menu, and the touch and click listeners share mDragging to tell the two
 * apart. Position is loaded from FloatToolbarSettings and saved by hide, and the window stays
 * hidden until show is called.
 */
package com.solrelor.msdk.member.toolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.member.activity.AssistActivity;
import com.solrelor.msdk.member.activity.ChangePasswordActivity;

public class FloatToolbar extends FrameLayout implements View.OnTouchListener{
	private static final String TAG = "FloagView_Tag";

	private Context mContext;

	public enum LockType {
		TOP(1), BOTTOM(2), LEFT(3), RIGHT(4);
		private final Integer value;

		LockType(Integer index) {
			value = index;
		}
	}
	/**
	 * Side the toolbar last snapped to; onTouch only ever sets LEFT or RIGHT and passes it to
	 * updateFloatToolbarLayout after each release.
	 */
	private LockType mLockType = LockType.LEFT;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	
	/**
	 * Set once a move passes the 3 px threshold and cleared on ACTION_DOWN; the root click
	 * listener reads it to ignore the click that ends a drag.
	 */
	private Boolean mDragging = false;
	/**
	 * Window position at ACTION_DOWN; each move adds the finger's total displacement to these
	 * rather than to the current position, so int truncation does not build up over many moves.
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * Finger's screen coordinates at ACTION_DOWN, used both for the drag threshold and for the
	 * displacement.
	 */
	private float mStartRawX;
	private float mStartRawY;

	private FrameLayout mLogoFrameLayout;
	private ImageView mLogoImageView;
	private ImageView mLogoBackgroundImageView;
	private TextView mSwitchAccountTextView;
	private TextView mChangePasswordTextView;
	private TextView mLogoutTextView;
	private LinearLayout mMenuLinearLayout;
	
	private FloatToolbarSettings mFloatToolbarSettings;

	/**
	 * Display width in pixels, read once in initView and used to pick the edge to snap to.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	private AutoHideTimer mAutoHideTimer;

	private Context mainActivity;
	
	public FloatToolbar(Context context) {
		super(context);

		// Resource lookups in createFloatView need the main activity.
		mainActivity = WorkContext.getInstance().getActivityContext().getMainActivity();

		// mainActivity must be set before this call because createFloatView resolves the layout
		// and every view id through it.
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;

		// Five-second countdown with one-second ticks, restarted by show and by each touch
		// release; when it finishes the toolbar is dimmed.
		mAutoHideTimer = new AutoHideTimer(5000, 1000);
		
		// load returns the same object, so the stored position seeds the window parameters below.
		mFloatToolbarSettings = new FloatToolbarSettings(context).load();
		
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		// With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, which the
		// drag arithmetic and the 0 or screen-width snap rely on.
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		mLayoutParams.x = mFloatToolbarSettings.layoutX;
		mLayoutParams.y = mFloatToolbarSettings.layoutY;
		// From KitKat on, the TYPE_PHONE set above is replaced by TYPE_TOAST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);

		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;

		this.addView(createFloatView(context));

		mWindowManager.addView(this, mLayoutParams);
		
		// The window is attached and hidden at once; hide also calls saveSettings, so building the
		// toolbar writes the loaded position back with canShow false.
		hide();
	}
	
	private View createFloatView(Context context){
		final LayoutInflater inflater = LayoutInflater.from(context);

		// The layout and view ids are looked up by name in the main activity's package at runtime,
		// so these strings must match the resource names exactly.
		View view = inflater.inflate(mainActivity.getResources().getIdentifier("td_widget_float_toolbar", "layout", mainActivity.getPackageName()),
                null);

		mMenuLinearLayout = (LinearLayout)view.findViewById(mainActivity.getResources().getIdentifier("menuLinearLayout", "id", mainActivity.getPackageName()));
		mSwitchAccountTextView = (TextView)view.findViewById(mainActivity.getResources().getIdentifier("switchAccountTextView", "id", mainActivity.getPackageName()));
		mChangePasswordTextView = (TextView)view.findViewById(mainActivity.getResources().getIdentifier("changePasswordTextView", "id", mainActivity.getPackageName()));
		mLogoutTextView = (TextView)view.findViewById(mainActivity.getResources().getIdentifier("logoutTextView", "id", mainActivity.getPackageName()));
		mLogoFrameLayout = (FrameLayout)view.findViewById(mainActivity.getResources().getIdentifier("logoFrameLayout", "id", mainActivity.getPackageName()));
		mLogoImageView = (ImageView)view.findViewById(mainActivity.getResources().getIdentifier("logoImageView", "id", mainActivity.getPackageName()));
		mLogoBackgroundImageView = (ImageView)view.findViewById(mainActivity.getResources().getIdentifier("logoBackgroundImageView", "id", mainActivity.getPackageName()));

		// The root gets both listeners; since onTouch returns false, a tap still reaches the click
		// listener, which toggles the menu unless the gesture became a drag.
		view.setOnTouchListener(this);
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!mDragging){
					if(mMenuLinearLayout.getVisibility() == VISIBLE)
						mMenuLinearLayout.setVisibility(View.GONE);
					else
						mMenuLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Looked up by the same name as mSwitchAccountTextView, so this is the same view.
		View switchAccountTextView = view.findViewById(mainActivity.getResources().getIdentifier("switchAccountTextView", "id", mainActivity.getPackageName()));
		switchAccountTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG, "switchAccountTextView onClick");
				
				mMenuLinearLayout.setVisibility(View.GONE);

				Intent intent = new Intent(mContext, AssistActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity; when
				// created by FloatWindowService it is the service.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			
		});
		
		View changePasswordTextView = view.findViewById(mainActivity.getResources().getIdentifier("changePasswordTextView", "id", mainActivity.getPackageName()));
		changePasswordTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mMenuLinearLayout.setVisibility(View.GONE);

				Intent intent = new Intent(mContext, ChangePasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			
		});
		
		View logoutTextView = view.findViewById(mainActivity.getResources().getIdentifier("logoutTextView", "id", mainActivity.getPackageName()));
		logoutTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG, "logoutTextView onClick");
				// Unlike the other two items, logout does not collapse the menu here.
				TDreamMSDK.tryLogout();
			}
			
		});
		
		return view;

	}
	
	/**
	 * Mirrors the menu to the snapped side: a 50 dp margin keeps the item nearest the logo clear
	 * of it, and the far end gets 2 dp; at density 2.0 these are 100 px and 4 px. TOP and BOTTOM
	 * leave the layout unchanged.
	 */
	private void updateFloatToolbarLayout(LockType lockType){
		FrameLayout.LayoutParams logoFrameLayoutParams = (FrameLayout.LayoutParams)mLogoFrameLayout.getLayoutParams();
		FrameLayout.LayoutParams menuLinearLayoutParams = (FrameLayout.LayoutParams)mMenuLinearLayout.getLayoutParams();
		LinearLayout.LayoutParams switchAccountTextViewParams = (LinearLayout.LayoutParams)mSwitchAccountTextView.getLayoutParams();
		LinearLayout.LayoutParams logoutTextViewParams = (LinearLayout.LayoutParams)mLogoutTextView.getLayoutParams();
		int logoOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				mContext.getResources().getDisplayMetrics());
		int offsetTwo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				mContext.getResources().getDisplayMetrics());

		// Switch account & close button relocate.
		switch (lockType) {
		case TOP:
			break;
		case BOTTOM:
			break;
		case LEFT:
			logoFrameLayoutParams .gravity = Gravity.START;
			mLogoFrameLayout.setLayoutParams(logoFrameLayoutParams);
			switchAccountTextViewParams.leftMargin = logoOffset;
			mSwitchAccountTextView.setLayoutParams(switchAccountTextViewParams);
			logoutTextViewParams.rightMargin = offsetTwo;
			mLogoutTextView.setLayoutParams(logoutTextViewParams);
			break;
		case RIGHT:
			logoFrameLayoutParams .gravity = Gravity.END;
			mLogoFrameLayout.setLayoutParams(logoFrameLayoutParams);
			switchAccountTextViewParams.leftMargin = offsetTwo;
			mSwitchAccountTextView.setLayoutParams(switchAccountTextViewParams);
			logoutTextViewParams.rightMargin = logoOffset;
			mLogoutTextView.setLayoutParams(logoutTextViewParams);
			break;
		default:
			break;
		}
	}

	/**
	 * Alpha is a window attribute, so it only takes effect through updateViewLayout; inactive
	 * means 30% opacity with the menu collapsed.
	 */
	private void setFloatToolbarActive(boolean active) {
		if (active) {
			mLayoutParams.alpha = 1.0f;
		} else {
			mLayoutParams.alpha = 0.3f;
			if (mMenuLinearLayout.getVisibility() == VISIBLE) {
				mMenuLinearLayout.setVisibility(View.GONE);
			}
		}
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}
	
	/**
	 * Copies the current window position and visibility into the settings and persists them; only
	 * hide calls this.
	 */
	private void saveSettings() {
		mFloatToolbarSettings.layoutX = mLayoutParams.x;
		mFloatToolbarSettings.layoutY = mLayoutParams.y;
		mFloatToolbarSettings.canShow = this.getVisibility() == VISIBLE;

		mFloatToolbarSettings.save();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cleared here so a new tap can toggle the menu even if the previous gesture was a
			// drag.
			mDragging = false;
			mStartX = mLayoutParams.x;
			mStartY = mLayoutParams.y;
			mStartRawX = event.getRawX();
			mStartRawY = event.getRawY();
			
			// Touching restores full opacity at once; the auto-hide countdown restarts only on
			// release.
			setFloatToolbarActive(true);

			break;
		case MotionEvent.ACTION_MOVE:
				// The window moves only once the finger is at least 3 px from the down point on
				// either axis.
				if (Math.abs(mStartRawX - event.getRawX()) < 3 
						&& Math.abs(mStartRawY - event.getRawY()) < 3) {
					break;
				}
				mDragging = true;
				
				if(mMenuLinearLayout.getVisibility() == VISIBLE){
					mMenuLinearLayout.setVisibility(View.GONE);
				}
	
				// Example: down at raw (100, 200) with the window at (0, 300), then a move to raw
				// (150, 260), gives x = 50 and y = 360.
				mLayoutParams.x = (int) mStartX
						+ (int) (event.getRawX() - mStartRawX);
				mLayoutParams.y = (int) mStartY
						+ (int) (event.getRawY() - mStartRawY);
				mWindowManager.updateViewLayout(this, mLayoutParams);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps by the left coordinate, also on cancel: on a 1080 px wide screen, x = 600 is
			// at least 540, so x becomes 1080 and the lock is RIGHT, while x = 300 becomes 0 and
			// LEFT.
			if (mLayoutParams.x >= mScreenWidth / 2) {
				mLayoutParams.x = mScreenWidth;
				mLockType = LockType.RIGHT;
			} else if (mLayoutParams.x < mScreenWidth / 2) {
				mLockType = LockType.LEFT;
				mLayoutParams.x = 0;
			}

			mWindowManager.updateViewLayout(this, mLayoutParams);
			// mDragging stays set until the next ACTION_DOWN, so the click that follows this
			// release does not toggle the menu after a drag.

			updateFloatToolbarLayout(mLockType);
			
			mAutoHideTimer.reset();
			break;
		}
		// The event is left unconsumed so the root view's click listener still receives taps.
		return false;
	}
	
	/**
	 * Always opens with the menu collapsed and at full opacity, and starts a fresh five-second
	 * countdown.
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		mMenuLinearLayout.setVisibility(View.GONE);
		setFloatToolbarActive(true);
		mAutoHideTimer.reset();
	}
	
	/**
	 * Because the view is already GONE when saveSettings runs, canShow is stored as false.
	 */
	public void hide(){
		setVisibility(View.GONE);
		if(mMenuLinearLayout.getVisibility() == VISIBLE){
			mMenuLinearLayout.setVisibility(View.GONE);
		}
		saveSettings();
	}
	
	/**
	 * The timer is cancelled first so a pending onFinish cannot call updateViewLayout on a view
	 * already removed from the window manager.
	 */
	public void destroy(){
		mAutoHideTimer.cancel();
		mWindowManager.removeView(this);
	}

	/**
	 * Ticks only log; finishing dims the toolbar through setFloatToolbarActive(false).
	 */
	public class AutoHideTimer extends CountDownTimer {

		public AutoHideTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d(TAG, "onTick is " + millisUntilFinished);
		}

		@Override
		public void onFinish() {
			// Window change alpha.
			setFloatToolbarActive(false);
		}

		/**
		 * Cancelling before starting makes the countdown begin again from its full length instead
		 * of keeping the earlier deadline.
		 */
		public void reset() {
			cancel();
			start();
		}

	}
}
