/*
 * Sends an AVTransport Pause action and reports the outcome as a broadcast on
 * OPERATION_CALLBACK_RENDER. Success sends the pause success code with an empty message, and
 * failure sends the pause failure code with the default message. Both log the current thread's id
 * and name before broadcasting. Constructors without a Context leave context null, and
 * sendBroadcast then drops the intent, so only the Context-taking constructors report results.
 */
package com.alvilin.mediacenter.cp.callback;

import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.LogUtil;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.Pause;

public class PauseCallBack extends Pause implements ISendCallBack {

	private static final String TAG = "DLNA Control Point: PauseCallBack"; 
	
	/**
	 * Null unless a Context-taking constructor set it; sendBroadcast checks it before every send.
	 */
	private Context context;
	
	/**
	 * Protected and without a Context, so instances built this way never broadcast.
	 */
	protected PauseCallBack(ActionInvocation invocation) {
		super(invocation);
	}
	
	/**
	 * Takes a prepared invocation and control point but no Context, so results are only logged.
	 */
	public PauseCallBack(ActionInvocation invocation, ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}
	
	public PauseCallBack(Context ctx,
			ActionInvocation invocation, ControlPoint controlPoint) {
		super(invocation, controlPoint);
		context = ctx;
	}
	
	public PauseCallBack(Service service) {
		super(service);
	}
	
	public PauseCallBack(UnsignedIntegerFourBytes instanceId,
			Service service) {
		super(instanceId, service);
	}
	
	public PauseCallBack(Context ctx, UnsignedIntegerFourBytes instanceId,
			Service service) {
		super(instanceId, service);
		context = ctx;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		LogUtil.d(TAG, "Error: PauseCallBack Failure: " + defaultMsg 
				+ "; Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_FAILURE_PAUSE, defaultMsg);
	}

	@Override
	public void success(ActionInvocation invocation) {
		LogUtil.d(TAG, "PauseCallBack Success!" 
				+ " Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());
		// Lets Pause finish its own success handling before the success code is broadcast.
		super.success(invocation);
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_PAUSE, "");
	}

	@Override
	public void sendBroadcast(int result, String defaultMsg) {
		Intent sendIntent = new Intent(Constants.OPERATION_CALLBACK_RENDER);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, result);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT_MSG, defaultMsg);
		// With no context the result stays in the log only.
		if (context != null)
			context.sendBroadcast(sendIntent);
	}

}
