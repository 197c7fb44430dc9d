/*
 * Lists the DLNA media servers found on the network in a ListView, lets the user browse their
 * folders and opens the chosen media item. Server rows come from BrowseRegistryListener's device
 * list, both on load and whenever the broadcast receiver registered in onFinishInflate hears a
 * server added or removed; mDevices keeps every server seen, keyed by UDN string. Tapping a server
 * or folder switches mState to item mode, pushes a back target onto mCallBackIds and runs one
 * reused BrowseCallBack on the UPnP control point. Its results come back as mMainHandler messages,
 * showParent pops the stack to go back, and cleanUp unregisters the receiver.
 */
package com.alvilin.mediacenter.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvilin.mediacenter.Player;
import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.adapter.MediaAdapter;
import com.alvilin.mediacenter.cp.callback.BrowseCallBack;
import com.alvilin.mediacenter.cp.listener.BrowseRegistryListener;
import com.alvilin.mediacenter.cp.model.ContentItem;
import com.alvilin.mediacenter.cp.proxy.UpnpServiceProxy;
import com.alvilin.mediacenter.entity.DeviceInfo;
import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.RemoteItemInfo;
import com.alvilin.mediacenter.utils.Constants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLObject;

public class ContentView extends LinearLayout {

    /**
     * Receives browse results from the BrowseCallBack wired up in intCallBack; prepareLoad removes
     * pending messages so results of an abandoned browse never reach the new list.
     */
    private Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FIND_ITEM:
                    // findItem drops the item unless the view is still in STATE_LOAD_DLNA_ITEM.
                    if (msg.obj instanceof ContentItem)
                        findItem((ContentItem) msg.obj);
                    break;
                case FIND_FAILED:
                    stopRefresh();
                    // obj is an optional error text; null falls back to the generic failure
                    // string.
                    if (msg.obj != null)
                        showMsg((String) msg.obj);
                    else
                        showMsg(mContext.getString(R.string.find_contentitem_failed));
                    break;
                case FIND_EMPTY:
                    stopRefresh();
                    findEmpty(getResources().getString(R.string.find_empty));
                    break;
            }
        }

    };

    /**
     * On an add, the whole server list is re-read rather than one device, and findDevice skips
     * rows whose UDN is already listed, so repeats add no duplicates; on a remove, the "device"
     * extra is the UDN string matched against mDevices keys.
     */
    BroadcastReceiver mDLNARevicever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BrowseRegistryListener.ACTION_ADD_DEVICE_SERVER.equals(action)) {
                List<Device> deviceList = BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_SERVER);
                for (Device device : deviceList) {
                    findDevice(device);
                }
            } else if (BrowseRegistryListener.ACTION_REMOVE_DEVICE_SERVER.equals(action)) {
                String udn = intent.getStringExtra("device");
                if (mDevices.containsKey(udn)) {
                    removeDevice(mDevices.get(udn));
                }
            }
        }

    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's path carries the server's UDN string for type 3 and the DIDL object id for
            // type 4; every other type is cast to RemoteItemInfo and opened.
            MediaInfo mediaInfo = (MediaInfo) (parent.getAdapter().getItem(position));
            switch (mediaInfo.getType()) {
                case 3: // DLNA device
                    scanDevices(mediaInfo.getPath());
                    break;
                case 4: // DLNA content item
                    scanContentItem(mediaInfo.getPath());
                    break;
                default:
                    startActivity((RemoteItemInfo) mediaInfo);
                    break;
            }
        }

    };

    /**
     * Message codes handled by mMainHandler.
     */
    public static final int FIND_ITEM = 4;
    public static final int FIND_EMPTY = 7;
    public static final int FIND_FAILED = 6;

    /**
     * mState decides which results are accepted: STATE_LOAD_DLNA shows server rows,
     * STATE_LOAD_DLNA_ITEM shows folder contents.
     */
    public static final int STATE_LOAD_DLNA = 1;
    private static final int STATE_LOAD_DLNA_ITEM = 11;
    private Context mContext;
    private int mState;
    private ListView mDlnaListView;
    private MediaAdapter mDlnaAdapter;
    private HeaderView mContentHeader;

    /**
     * Only slot 0 is used, holding the BrowseCallBack for the current server; scanDevices nulls it
     * so intCallBack builds one for the newly chosen server.
     */
    private ActionCallback[] mActionCallBack = new ActionCallback[3];
    /**
     * Back stack read by showParent: "device" means return to the server list, any other entry is
     * a container id to browse; e.g. tap a server gives ["device"], then a folder whose parent is
     * "0" gives ["0", "device"].
     */
    private LinkedList<String> mCallBackIds = new LinkedList<String>();

    /**
     * Keyed by UDN.toString(), which is also the path stored in server rows.
     */
    private HashMap<String, Device> mDevices = new HashMap<String, Device>();
    /**
     * Items of the listing on screen by DIDL object id, cleared before each new browse so a tap
     * finds the item it shows.
     */
    private HashMap<String, ContentItem> mContentItem = new HashMap<String, ContentItem>();

    private Service<?, ?> mDMSService;
    private Device<?, ?, Service<?, ?>> mDMSDevice;
    /**
     * Server being browsed; null while the server list is shown or after that server is removed.
     */
    private UDN mScanningUDN;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ContentView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain R.id.dlnalist; the receiver registered here is
        // unregistered only in cleanUp.
        mDlnaListView = (ListView) findViewById(R.id.dlnalist);
        mDlnaAdapter = new MediaAdapter(mContext);
        mDlnaListView.setAdapter(mDlnaAdapter);
        mDlnaListView.setOnItemClickListener(mItemClickListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BrowseRegistryListener.ACTION_ADD_DEVICE_SERVER);
        filter.addAction(BrowseRegistryListener.ACTION_REMOVE_DEVICE_SERVER);
        mContext.registerReceiver(mDLNARevicever, filter);
    }

    private void refresh() {
        mDlnaAdapter.notifyDataSetChanged();
    }

    private void startRefresh() {
        if (mContentHeader != null)
            mContentHeader.startRefresh();
    }

    public void startActivity(RemoteItemInfo mediaInfo) {
        // Items without a MIME type are ignored; video opens the app's Player with the item as the
        // "data" extra, anything else goes to ACTION_VIEW with its type so the system picks a
        // handler, and no handler gives a toast.
        if (TextUtils.isEmpty(mediaInfo.getMimeType()))
            return;
        Intent intent;
        if (mediaInfo.getMimeType().startsWith("video")) {
            intent = new Intent(mContext, Player.class);
            intent.setData(mediaInfo.getUri());
            intent.putExtra("data", mediaInfo);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mediaInfo.getUri(), mediaInfo.getMimeType());
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.start_activity_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void findDevices(Device<?, ?, ?> device) {
        if (mState == STATE_LOAD_DLNA) {
            MediaInfo info = mDlnaAdapter.getItem(device.getIdentity().getUdn());
            if (info == null) {
                stopRefresh();
                String name = null;
                DeviceDetails details = device.getDetails();
                if (details != null) {
                    name = details.getFriendlyName();
                }
                if (name == null)
                    name = device.getDisplayString();
                mDlnaAdapter.add(new DeviceInfo(device));
            }
        }
    }

    private void findItem(ContentItem item) {
        // Storing the item lets a later tap on its row find its DIDL object; the first result
        // stops the header spinner.
        if (mState == STATE_LOAD_DLNA_ITEM) {
            stopRefresh();
            mContentItem.put(item.getContent().getId(), item);
            mDlnaAdapter.add(new RemoteItemInfo(item));
        }
    }

    private void findEmpty(String message) {
        showMsg(message);
    }

    private void findDevice(Device device) {
        UDN udn = device.getIdentity().getUdn();
        // The device is recorded even while a server is being browsed, so a later return to the
        // list, browse or removal still finds it.
        mDevices.put(udn.toString(), device);
        if (mState == STATE_LOAD_DLNA && mDlnaAdapter.getItem(udn) == null) {
            stopRefresh();
            mDlnaAdapter.add(new DeviceInfo(device));
        }
    }

    private void removeDevice(Device<?, ?, ?> device) {
        UDN udn = device.getIdentity().getUdn();
        // Unknown devices are ignored, so repeated remove broadcasts do nothing.
        if (mDevices.get(udn.toString()) != null) {
            mDevices.remove(udn.toString());
            String container = getResources().getString(R.string.remove_device);
            MediaInfo info = mDlnaAdapter.getItem(udn);
            // No row means the user is inside this server's folders; if it is the one being
            // browsed, browsing and its back stack are dropped and the server list reloads.
            // mScanningUDN was made from the row's whole "uuid:..." string (see scanDevices).
            if (info == null) {
                if (mScanningUDN != null && udn.toString().equals(mScanningUDN.getIdentifierString())) {
                    mScanningUDN = null;
                    mCallBackIds.clear();
                    mDlnaAdapter.clear();
                    load(STATE_LOAD_DLNA);
                    showMsg(String.format(container, device.getDetails().getFriendlyName()));
                }
            } else {
                showMsg(String.format(container, info.getName()));
                mDlnaAdapter.remove(info);
            }
        }
    }

    private void scanContentItem(String objectId) {
        prepareLoad(STATE_LOAD_DLNA_ITEM);
        // The tapped row's object id must still be in mContentItem; the map is then cleared
        // because the new listing refills it.
        DIDLObject didlObject = mContentItem.get(objectId).getContent();
        mContentItem.clear();
        // Pushing the parent id makes back reopen the listing that contained this folder.
        mCallBackIds.addFirst(didlObject.getParentID());
        callBackBrowse(didlObject.getId());
    }

    private void scanDevices(String udnstring) {
        prepareLoad(STATE_LOAD_DLNA_ITEM);
        mActionCallBack[0] = null;
        mScanningUDN = new UDN(udnstring);
        // The "device" marker makes back return to the server list; "0" is the root container id.
        mCallBackIds.addFirst("device");
        callBackBrowse("0");
    }

    /**
     * Clears the list, then builds a callback only when none exists and a server is selected; the
     * service is fetched again from the live UpnpService registry by UDN, and if any lookup fails
     * slot 0 stays null so callBackBrowse starts nothing.
     */
    private void intCallBack() {
        mDlnaAdapter.clear();
        if ((mActionCallBack[0] == null) && (mScanningUDN != null)) {
            Device device = mDevices.get(mScanningUDN.getIdentifierString());
            if (device != null) {
                Service SCMS = device.findService(Constants.SERVICE_TYPE_SERVER);
                if (SCMS != null) {
                    UDN udn = device.getIdentity().getUdn();
                    UpnpService upnpService = UpnpServiceProxy.getSingleTon().getUpnpService();
                    mDMSService = null;
                    if (upnpService != null) {
                        mDMSDevice = upnpService.getRegistry().getDevice(udn, true);
                        if (mDMSDevice != null) {
                            mDMSService = mDMSDevice.findService(Constants.SERVICE_TYPE_SERVER);
                        }
                    }
                    if (mDMSService != null) {
                        mActionCallBack[0] = new BrowseCallBack(mDMSService, "0", BrowseFlag.DIRECT_CHILDREN);
                        ((BrowseCallBack) mActionCallBack[0]).setHandler(mMainHandler, mContext);
                    }
                }
            }
        }
    }

    /**
     * The same callback object is reused for each browse of the server, with its object id
     * replaced before each execute.
     */
    private void callBackBrowse(String objectId) {
        intCallBack();
        if (mActionCallBack[0] != null) {
            startRefresh();
            ((BrowseCallBack) mActionCallBack[0]).updateObjectID(objectId);
            execute(mActionCallBack[0]);
        }
    }

    /**
     * Runs the callback on the Cling control point; its results come back through mMainHandler.
     */
    private void execute(ActionCallback callback) {
        UpnpService upnpService = UpnpServiceProxy.getSingleTon().getUpnpService();
        upnpService.getControlPoint().execute(callback);
    }

    /**
     * Public entry point; e.g. load(STATE_LOAD_DLNA) shows the server list unless a browse back
     * stack exists.
     */
    public void load(int state) {
        prepareLoad(state);
        loadDlna();
    }

    /**
     * Returns true only for GSM with UMTS or HSDPA, or CDMA with EVDO rev 0 or A; any other
     * combination, such as LTE or EDGE, shows the "not 3G/WiFi" toast and returns false.
     */
    private boolean checkIs3GNet(Context context) {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final int networkType = tm.getNetworkType();
        final int phoneType = tm.getPhoneType();
        if (!((phoneType == TelephonyManager.PHONE_TYPE_GSM && (networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_HSDPA)) || (phoneType == TelephonyManager.PHONE_TYPE_CDMA && (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A)))) {
            result = false;
            showMsg(context.getString(R.string.network_not_3gwifi));
        }
        return result;
    }

    /**
     * Only warns with a toast; no active network, or a non-WiFi one when onlyWifi is set, does not
     * stop loading.
     */
    private void checkNetConnect(Context context, boolean onlyWifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            if (onlyWifi) {
                showMsg(context.getString(R.string.network_not_wifi));
            } else {
                showMsg(context.getString(R.string.network_not_3gwifi));
            }
        } else if (cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
            if (onlyWifi) {
                showMsg(context.getString(R.string.network_not_wifi));
            } else {
                checkIs3GNet(context);
            }
        }
    }

    private void loadDlna() {
        checkNetConnect(mContext, false);
        mDlnaListView.setVisibility(View.VISIBLE);
        // A non-empty back stack means the user was inside a server, so only the state is restored
        // and no new browse starts; otherwise every known server is listed.
        if (!mCallBackIds.isEmpty()) {
            prepareLoad(STATE_LOAD_DLNA_ITEM);
        } else {
            startRefresh();
            List<Device> deviceList = BrowseRegistryListener.getDevices(Constants.SERVICE_TYPE_SERVER);
            for (Device device : deviceList) {
                findDevice(device);
            }
        }
    }

    /**
     * Returns false at the server list or when the stack is empty, so the caller can handle back
     * itself.
     */
    public boolean showParent() {
        boolean isSuccess = true;
        if (!mCallBackIds.isEmpty() && mState == STATE_LOAD_DLNA_ITEM) {
            String id = mCallBackIds.poll();
            if (id.equals("device")) {
                prepareLoad(STATE_LOAD_DLNA);
                mDlnaAdapter.clear();
                loadDlna();
            } else {
                prepareLoad(STATE_LOAD_DLNA_ITEM);
                mContentItem.clear();
                callBackBrowse(id);
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Call once per inflation; the receiver is registered only once, in onFinishInflate.
     */
    public void cleanUp() {
        mDevices.clear();
        mCallBackIds.clear();
        mMainHandler.removeCallbacksAndMessages(null);
        mContext.unregisterReceiver(mDLNARevicever);
    }

    private void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    private void stopRefresh() {
        if (mContentHeader != null)
            mContentHeader.stopRefresh();
    }

    private void prepareLoad(int state) {
        // Messages are removed before the state changes, so items from an earlier browse cannot
        // pass findItem's state check and join the new list.
        mMainHandler.removeCallbacksAndMessages(null);
        mState = state;
        startRefresh();
    }

    public void setHeader(HeaderView header) {
        mContentHeader = header;
    }

}
