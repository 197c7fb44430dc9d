/*
 * Sends an AVTransport Play action and broadcasts the play success or failure code on
 * OPERATION_CALLBACK_RENDER, after logging the current thread's id and name. The failure broadcast
 * carries the default message and the success broadcast carries an empty one. Without a Context
 * nothing is broadcast.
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
import org.teleal.cling.support.avtransport.callback.Play;

public class PlayCallBack extends Play implements ISendCallBack {

	private static final String TAG = "DLNA Control Point: PlayCallBack"; 
	
	private Context context;
	
	/**
	 * Leaves context null, so outcomes of this instance are logged but never broadcast.
	 */
	public PlayCallBack(UnsignedIntegerFourBytes instanceId, Service service) {
		super(instanceId, service);
	}
	
	public PlayCallBack(Context ctx, UnsignedIntegerFourBytes instanceId,
			Service service) {
		super(instanceId, service);
		context = ctx;
	}

	@Override
	public void success(ActionInvocation invocation) {
		LogUtil.d(TAG, "PlayCallBack success!" 
				+ " Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());		
		// Play's own success handling runs before the broadcast.
		super.success(invocation);
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_PLAY, "");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		LogUtil.d(TAG, "Error: PlayCallBack Failure: " + defaultMsg 
				+ "; Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());		
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_FAILURE_PLAY, defaultMsg);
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
