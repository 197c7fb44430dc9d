/*
 * Sends an AVTransport Seek action and broadcasts the seek success or failure code on
 * OPERATION_CALLBACK_RENDER. The target can be rewritten through updateTarget, which changes the
 * Target input of the stored invocation. Each constructor takes a Context, and sendBroadcast uses
 * it without a null check, so a non-null context is required.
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
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.model.SeekMode;

public class SeekCallBack extends Seek implements ISendCallBack {

	private static final String TAG = "DLNA Control Point: SeekCallBack"; 
	
	private Context context;
	
	public SeekCallBack(Context ctx, Service service, SeekMode unit,
			String target) {
		super(service, unit, target);
		context = ctx;
	}

	public SeekCallBack(Context ctx, Service service, String target) {
		super(service, target);
		context = ctx;
	}
	
	public SeekCallBack(Context ctx, UnsignedIntegerFourBytes instanceId,
			Service service, SeekMode unit, String target) {
		super(instanceId, service, unit, target);
		context = ctx;
	}
	
	public SeekCallBack(Context ctx, UnsignedIntegerFourBytes instanceId,
			Service service, SeekMode unit) {
		// Starts with target 00:00:00; updateTarget can put the real target in place before the
		// action runs.
		super(instanceId, service, unit, "00:00:00");
		context = ctx;
	}

	public SeekCallBack(Context ctx, UnsignedIntegerFourBytes instanceId,
			Service service, String target) {
		super(instanceId, service, target);
		context = ctx;
	}
	
	/**
	 * Rewrites the Target input of the invocation; this only affects the request if called before
	 * the action executes.
	 */
	public void updateTarget(String target) {
		this.getActionInvocation().setInput("Target", target);
	}

	@Override
	public void success(ActionInvocation invocation) {
		// Seek's own success handling runs before the success broadcast, whose message is empty.
		super.success(invocation);
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_SEEK, "");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		LogUtil.d(TAG, "Seek Failure:" + defaultMsg);
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_FAILURE_SEEK, defaultMsg);
	}

	@Override
	public void sendBroadcast(int result, String defaultMsg) {
		Intent sendIntent = new Intent(Constants.OPERATION_CALLBACK_RENDER);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, result);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT_MSG, defaultMsg);
		// No null check here, unlike the Pause, Play and Stop callbacks, so a null context fails
		// at this call.
		context.sendBroadcast(sendIntent);
	}

}
