/*
 * Runs a UPnP ContentDirectory Browse action and turns the returned DIDL listing into handler
 * messages for the UI. received keeps only the containers and items whose parent ID equals the
 * invocation's ObjectID input. It posts each one as a FIND_ITEM ContentItem, containers first, and
 * appends each item's first resource value to list. It posts FIND_EMPTY when nothing matched.
 * Failures post FIND_FAILED and broadcast a failure result, and success broadcasts a success
 * result on the server action. setHandler must run before the action does, because received,
 * failure and sendBroadcast use mHandler and mContext without null checks.
 */
package com.alvilin.mediacenter.cp.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.cp.model.ContentItem;
import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.LogUtil;
import com.alvilin.mediacenter.view.ContentView;

import java.util.ArrayList;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class BrowseCallBack extends Browse implements ISendCallBack {
	
	private static final String TAG = "DLNA Control Point: BrowseCallBack"; 

	/**
	 * Target for FIND_ITEM, FIND_EMPTY and FIND_FAILED messages; assigned only by setHandler.
	 */
	private Handler mHandler;
	
	private Activity activity;
	
	/**
	 *子项的资源地址列表  
	 */
	private ArrayList<String> list = new ArrayList<String>();  
	
	/**
	 * Resolves the error strings in failure and sends the broadcasts; assigned only by setHandler.
	 */
	private Context mContext;

	public BrowseCallBack(Service service, String containerId,
			BrowseFlag flag) {
		super(service, containerId, flag);

	}
	
	/**
	 * Passes paging and sorting straight to Browse, so a caller can request a slice, for example
	 * firstResult 0 and maxResults 50.
	 */
	public BrowseCallBack(Service service, String objectID,
			BrowseFlag browseFlag, String filter,
			long firstResult, Long maxResults, SortCriterion... orderBy){
		super(service, objectID, browseFlag, filter,
				firstResult, maxResults, orderBy);
	}
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the field itself, so the caller sees entries that received adds later.
	 */
	public ArrayList<String> getList() {
		return list;
	}

	/**
	 * Rewrites the ObjectID input of the action invocation; received reads that same input as its
	 * parent filter, so the filter follows the new ID.
	 */
	public void updateObjectID(String objectID) {
		this.getActionInvocation().setInput("ObjectID", objectID);
	}
	
	@Override
	public void received(ActionInvocation invocation,
			DIDLContent didl) {
		try {
			int count = 0;
			// The requested object ID is the filter: any container or item whose parent ID differs
			// is skipped and not counted.
			String id = invocation.getInput("ObjectID").getValue().toString();
			
			for (Container childContainer : didl.getContainers()) {
				if (id.equals(childContainer.getParentID())) {
				    count++;
					ContentItem ci = new ContentItem(childContainer);
					Message msg = mHandler.obtainMessage();
					// FIND_ITEM carries one ContentItem per child. Containers are posted before
					// items.
					msg.what = ContentView.FIND_ITEM;
					msg.obj = ci;
					mHandler.sendMessage(msg);
				} else {
					continue;
				}
			}
			for (Item childItem : didl.getItems()) {
				if (id.equals(childItem.getParentID())) {
				    count++;
					ContentItem ci = new ContentItem(childItem);

					// Any exception in either loop, for example from reading a resource, lands in
					// the catch below, possibly after some FIND_ITEM messages were already sent.
					list.add(childItem.getFirstResource().getValue());

					Message msg = mHandler.obtainMessage();
					msg.what = ContentView.FIND_ITEM;
					msg.obj = ci;
					mHandler.sendMessage(msg);
				} else
					continue;
			}
			// No matching container or item was found, so FIND_EMPTY tells the handler the
			// container is empty.
			if (count == 0) {
			    mHandler.sendEmptyMessage(ContentView.FIND_EMPTY);
			}
		} 
		catch (Exception ex) {
		    LogUtil.d(TAG, "Creating DIDL tree nodes failed: " + ex);
			// Records the failure on the invocation before reporting it; the two-argument failure
			// is Cling's overload that builds a default message and calls the three-argument
			// failure below, so the handler receives FIND_FAILED twice, first without and then
			// with a message.
			actionInvocation.setFailure(new ActionException(
					ErrorCode.ACTION_FAILED, "Can't create list childs: " + ex, ex));
			mHandler.sendEmptyMessage(ContentView.FIND_FAILED);
			failure(actionInvocation, null);
		}
	}

	@Override
	public void updateStatus(Status status) {
		LogUtil.d(TAG, "updateStatus: " + status);

	}

	@Override  
	public void failure(ActionInvocation invocation,
			UpnpResponse operation, String defaultMsg) {
		LogUtil.d(TAG, "BrowseCallBack failure: " + defaultMsg);
		String msg = "";
		// A default message containing either 404 or 500 maps to the msg_error_404 string; for
		// example "HTTP 500" shows that text, and any other message shows msg_error_default.
		if(defaultMsg.contains("404") || defaultMsg.contains("500")) {
			msg = mContext.getString(R.string.msg_error_404);
		} else {
			msg = mContext.getString(R.string.msg_error_default);
		}
		// The handler gets the localized text as obj, while the broadcast carries the raw default
		// message.
		mHandler.sendMessage(mHandler.obtainMessage(ContentView.FIND_FAILED, msg));
		sendBroadcast(Constants.OPERATION_CALLBACK_BROWSE_FAILURE, defaultMsg);
	}
	
	@Override
	public void success(ActionInvocation invocation) {
	    // Lets Browse finish its own success handling before the success broadcast, whose message
	    // is empty.
	    super.success(invocation);
	    LogUtil.d(TAG, "BrowseCallBack success");
	    sendBroadcast(Constants.OPERATION_CALLBACK_BROWSE_SUCCESS, "");
	}

	@Override
	public void sendBroadcast(int result, String msg) {
		// Uses the server callback action, where the renderer callbacks use
		// OPERATION_CALLBACK_RENDER, so listeners can tell browse results apart.
		Intent sendIntent = new Intent(Constants.OPERATION_CALLBACK_SERVER);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, result);
		sendIntent.putExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT_MSG, msg);
		mContext.sendBroadcast(sendIntent);
	}

	/**
	 * Must be called before the action runs; both values are read without null checks.
	 */
	public void setHandler(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}

}
