/*
 * Queries AVTransport position info and shows it as progress on a SeekBar. received posts to the
 * bar's thread, converts absolute time and track duration with MediaUtils.fromTimeString, and
 * scales the position into the bar's max range. Failures whose message contains 404 are broadcast,
 * and other failures reset the bar to 0. The Service-only constructors leave activity and seekBar
 * null, so those instances update no bar and broadcast nothing.
 */
package com.alvilin.mediacenter.cp.callback;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.LogUtil;
import com.alvilin.mediacenter.utils.MediaUtils;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.model.PositionInfo;

public class GetPositionCallBack extends GetPositionInfo implements ISendCallBack {

	private static final String TAG = "DLNA Control Point: GetPositionCallBack"; 

	private Activity activity;
	
	private TextView[] tv = null;

	/**
	 * Changed only through post, so progress updates run on the view's thread and not on the
	 * thread that delivers the callback.
	 */
	private SeekBar seekBar;

	public GetPositionCallBack(Activity activity, SeekBar seekBar, 
			TextView[] tv,Service service) {
		super(service);
		this.activity = activity;
		this.seekBar = seekBar;
		this.tv = tv;
	}
	
	public GetPositionCallBack(Activity activity, SeekBar seekBar, TextView[] tv,
			UnsignedIntegerFourBytes instanceId, Service service) {
		super(instanceId, service);
		this.activity = activity;
		this.seekBar = seekBar;
		this.tv = tv;
	}
	
	public GetPositionCallBack(Service service) {
		super(service);
	}
	
	public GetPositionCallBack(UnsignedIntegerFourBytes instanceId,
			Service service) {
		super(instanceId, service);
	}
	
	@Override
	public void received(ActionInvocation invocation, final PositionInfo position) {
		LogUtil.d(TAG, "received: Current Thead ID=" + Thread.currentThread().getId());
		// With no SeekBar the position is read but nothing is done with it.
		if (this.seekBar != null) {
			seekBar.post(new Runnable() {
	            @Override 
	            public void run() {
					// Both conversions run inside the posted runnable, which is why position is
					// final.
					int currentPosition = MediaUtils.fromTimeString(position.getAbsTime()).intValue();
					int currentDuration = MediaUtils.fromTimeString(position.getTrackDuration()).intValue();
					
					int progress = 0;
					// Guards against division by zero when the duration is zero or unknown;
					// progress then stays 0. Example: max 1000, position 90, duration 360 gives
					// 1000 * 90 / 360 = 250. The product is a long: max is in ms.
					if(currentDuration > 0){
						progress = (int) ((long) seekBar.getMax() * currentPosition / currentDuration);
					}
					
					seekBar.setProgress(progress); 
	            }
			});
		}
		
	}
	
	@Override 
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		LogUtil.d(TAG, "Get Position Failure: " + defaultMsg);
		// A 404 failure is broadcast and leaves the bar as it is; every other failure resets the
		// bar and sends no broadcast.
		if (defaultMsg.contains("404")) {
			sendBroadcast(Constants.OPERATION_CALLBACK_POSITION_FAILURE, defaultMsg);
		} else {
			if (this.seekBar != null) {
				seekBar.post(new Runnable() {
		            @Override
		            public void run() {
		            	// If get position info failed, set the SeekBar progress to default, 0.
		            	seekBar.setProgress(0);
		            }
				});
			}
		}
	}	

	@Override
	public void sendBroadcast(int result, String defaultMsg) {
		// Builds the intent even when activity is null; it is then dropped by the check below.
		Intent sendIntent = new Intent(Constants.OPERATION_CALLBACK_RENDER);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, result);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT_MSG, defaultMsg);
		// Only an instance given an activity can broadcast; the others send nothing.
		if (activity != null)
			activity.sendBroadcast(sendIntent);
		
	}

}
