/*
 * Reads the renderer's mute state through RenderingControl GetMute and reports it as a broadcast
 * on OPERATION_CALLBACK_RENDER. Only a muted renderer produces the success broadcast. An unmuted
 * one produces nothing, and a failure broadcasts the failure code with the default message.
 */
package com.alvilin.mediacenter.cp.callback;

import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.utils.Constants;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;

public class GetMuteCallBack extends GetMute implements ISendCallBack {
	
	/**
	 * Read without a null check in sendBroadcast, so both constructors need a non-null context.
	 */
	Context mContext;

	public GetMuteCallBack(Context context, Service service) {
		super(service);
		mContext = context;
	}

	public GetMuteCallBack(Context ctx, UnsignedIntegerFourBytes instanceId,
			Service service) {
		super(instanceId, service);
		mContext = ctx;
	}

	@Override
	public void sendBroadcast(int result, String defaultMsg) {
		Intent sendIntent = new Intent(Constants.OPERATION_CALLBACK_RENDER);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, result);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT_MSG, defaultMsg);
		mContext.sendBroadcast(sendIntent);
	}

	@Override
	public void received(ActionInvocation invocation, boolean currentMute) {
		// Only true triggers a broadcast; when the renderer reports false, listeners receive
		// nothing.
		if (currentMute) {
			sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_GETMUTE, "");
		}
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_FAILURE_GETMUTE, defaultMsg);
	}

}
