/*
 * Changes the renderer's mute state through RenderingControl SetMute and broadcasts the set-mute
 * success or failure code on OPERATION_CALLBACK_RENDER. Failure passes the default message along,
 * and success sends an empty one. Both constructors take a Context, and it is used without a null
 * check.
 */
package com.alvilin.mediacenter.cp.callback;

import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.utils.Constants;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;

public class SetMuteCallBack extends SetMute implements ISendCallBack {

	/**
	 * Read without a null check in sendBroadcast, so it must be non-null.
	 */
	private Context mContext;

	public SetMuteCallBack(Context ctx,Service service, boolean desiredMute) {
		super(service, desiredMute);
		mContext = ctx;
	}

	public SetMuteCallBack(Context ctx,UnsignedIntegerFourBytes instanceId,
			Service service, boolean desiredMute) {
		super(instanceId, service, desiredMute);
		mContext = ctx;
	}

	@Override
	public void success(ActionInvocation invocation) {
		// SetMute's own success handling runs before the broadcast.
		super.success(invocation);
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_SETMUTE, "");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_FAILURE_SETMUTE, defaultMsg);
	}

	@Override
	public void sendBroadcast(int result, String defaultMsg) {
		Intent sendIntent = new Intent(Constants.OPERATION_CALLBACK_RENDER);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, result);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT_MSG, defaultMsg);
		// A null context fails here, since there is no check as in the Stop callback.
		mContext.sendBroadcast(sendIntent);
	}
}
