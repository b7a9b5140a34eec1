/*
 * Collects device information once per instance and returns the same collection on every later
 * call. The collection holds only the telephony device id, read through the application context of
 * the ActivityContext passed to the constructor.
 */
package com.solrelor.msdk.framework.ui;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solrelor.msdk.framework.data.NameValueCollection;

/**
 * 设备管理器，设备相关的操作都要通过设备管理器完成
 */
public class DeviceManager {
	
	/**
	 * A single lock shared by all instances, although each instance keeps its own cached
	 * collection.
	 */
	private static final Object SyncRoot = new Object();

	/**
	 * 设备管理器的初始化方法
	 * 
	 * @param context
	 *            当前的上下文环境，不能为空
	 */
	public DeviceManager(ActivityContext context) {
		_context = context;
	}

	/**
	 * 获取设备信息
	 * 
	 * @return NameValueCollection 设备信息列表
	 */
	public NameValueCollection getDeiveInfo() {
		// Double-checked locking: the volatile field lets the unlocked first check see only a
		// fully built collection, and the second check inside the lock stops two threads from both
		// building it.
		if (_deviceInfo == null) {
			synchronized (SyncRoot) {
				if (_deviceInfo == null) {
					// 填充完成后才赋值，其他线程不会拿到空的列表
					NameValueCollection deviceInfo = new NameValueCollection();
					TelephonyManager tm = (TelephonyManager) _context.getAppContext().getSystemService(
							Context.TELEPHONY_SERVICE);
					deviceInfo.put("DeviceId", tm.getDeviceId());
					_deviceInfo = deviceInfo;
				}
			}
		}
		return _deviceInfo;
	}	

	private ActivityContext _context;
	private volatile NameValueCollection _deviceInfo;
	
}
