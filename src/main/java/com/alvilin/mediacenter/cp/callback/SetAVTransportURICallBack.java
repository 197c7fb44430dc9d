/*
 * Sets the renderer's current media URI through AVTransport SetAVTransportURI and broadcasts the
 * success or failure code on OPERATION_CALLBACK_RENDER. updateURI and updateMetaData rewrite the
 * CurrentURI and CurrentURIMetaData inputs of the stored invocation. One instance can therefore be
 * built first and given its media later. Without a Context nothing is broadcast.
 */
package com.alvilin.mediacenter.cp.callback;

import android.content.Context;
import android.content.Intent;

import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.LogUtil;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;

public class SetAVTransportURICallBack extends SetAVTransportURI implements ISendCallBack {

	private static final String TAG = "DLNA Control Point: SetAVTransportURICallBack"; 

	private Context context;
	
	/**
	 * Leaves context null, so outcomes are logged but never broadcast.
	 */
	public SetAVTransportURICallBack(Service service, String currentURI) {
		super(service, currentURI);
	}
	
	public SetAVTransportURICallBack(Context ctx,
			Service service, String currentURI) {
		super(service, currentURI);
		context = ctx;
	}

	public SetAVTransportURICallBack(Context ctx, Service service) {
		// Starts with an empty URI; updateURI must set the real one before the action runs.
		super(service, "");
		context = ctx;
	}
	
	/**
	 * Replaces the CurrentURI input; has an effect only if called before execution.
	 */
	public void updateURI(String uri) {
		this.getActionInvocation().setInput("CurrentURI", uri);
	}
	
	/**
	 * Replaces the CurrentURIMetaData input, which is separate from the URI and can be set on its
	 * own.
	 */
	public void updateMetaData(String metaData) {
		this.getActionInvocation().setInput("CurrentURIMetaData", metaData);
	}
	
	@Override
	public void success(ActionInvocation invocation) {
		// SetAVTransportURI's own success handling runs before logging and broadcasting.
		super.success(invocation);
		LogUtil.d(TAG, "SetAVTransportURICallBack Success !"
				+ " Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_SUCCESS_SETAVTRANSPORTURI, "");
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		LogUtil.d(TAG, "SetAVTransportURICallBack Failure!" 
				+ " Info: " + defaultMsg 
				+ "; Current Thread Info: id = " + Thread.currentThread().getId() + "; name = " + Thread.currentThread().getName());
		sendBroadcast(Constants.OPERATION_CALLBACK_ACTION_FAILURE_SETAVTRANSPORTURI, defaultMsg);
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
