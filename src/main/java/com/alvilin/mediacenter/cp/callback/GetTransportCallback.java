/*
 * Asks the renderer for its current transport actions and broadcasts a check-status success when
 * enough come back. Failures are ignored, so the only broadcast comes from received.
 */
package com.alvilin.mediacenter.cp.callback;

import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.utils.Constants;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.teleal.cling.support.model.TransportAction;

public class GetTransportCallback extends GetCurrentTransportActions implements ISendCallBack {

	/**
	 * Read without a null check in sendBroadcast, so both constructors need a non-null context.
	 */
	private Context mContext;
	public GetTransportCallback(Context context, Service service) {
		super(service);
		mContext = context;
	}
	
	public GetTransportCallback(Context ctx, UnsignedIntegerFourBytes instanceId,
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
	public void received(ActionInvocation invocation,
			TransportAction[] actions) {
		// Only the count is checked, not which actions are present: [Play, Stop, Seek] gives 3 and
		// broadcasts, while [Play, Stop] gives 2 and sends nothing.
		if(actions.length >= 3) {
			sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_CHECK_STATUS, "");
		}
	}

	/**
	 * Failures are not broadcast.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}
