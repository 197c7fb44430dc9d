/*
 * Sends an AVTransport Stop action and broadcasts the stop success or failure code on
 * OPERATION_CALLBACK_RENDER, after logging the current thread's id and name. Success sends an
 * empty message and failure sends the default message. Only the Context-taking constructors
 * produce broadcasts, because sendBroadcast skips a null context.
 */
package com.alvilin.mediacenter.cp.callback;

import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.LogUtil;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.Stop;

public class StopCallBack extends Stop implements ISendCallBack {

	private static final String TAG = "DLNA Control Point: StopCallBack"; 

	private Context context;
	
	/**
	 * Without a Context, results of this instance are logged but not broadcast.
	 */
	public StopCallBack(Service service) {
		super(service);
	}
	
	public StopCallBack(Context context, Service service) {
		super(service);
		this.context = context;
	}

	@Override
	public void success(ActionInvocation invocation) {
		// Stop's own success handling runs before logging and broadcasting.
		super.success(invocation);
		LogUtil.d(TAG, "StopCallBack Success!" 
				+ " Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());		
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_STOP, "");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		LogUtil.d(TAG, "Error: StopCallBack Failure: " + defaultMsg 
				+ "; Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_FAILURE_STOP, defaultMsg);
	}

	/**
	 * Targets a specific instance ID but also leaves context null, so nothing is broadcast.
	 */
	public StopCallBack(UnsignedIntegerFourBytes instanceId, Service service) {
		super(instanceId, service);
	}

	public StopCallBack(Context ctx, UnsignedIntegerFourBytes instanceId,
			Service service) {
		super(instanceId, service);
		context = ctx;
	}

	@Override
	public void sendBroadcast(int result, String defaultMsg) {
		Intent sendIntent = new Intent(Constants.OPERATION_CALLBACK_RENDER);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, result);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT_MSG, defaultMsg);
		// A null context silently skips the send.
		if (context != null)
			context.sendBroadcast(sendIntent);
	}
}
