/*
 * Contract each action callback uses to report a result code and message.
 */
package com.alvilin.mediacenter.cp.callback;

public interface ISendCallBack {

	public void sendBroadcast(int result, String defaultMsg);
}
