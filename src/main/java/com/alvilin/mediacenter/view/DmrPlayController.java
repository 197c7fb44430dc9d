/*
 * Lists UPnP renderer devices in a popup and, once one is picked, plays a media URI on it through
 * AV transport actions, swapping the popup content for a remote control panel. chooseDmr2Play
 * stores the URI, duration and start progress and shows the device list. A row click runs
 * setDatasource, which builds the action callbacks for that device, sends Stop and a mute query,
 * and then sends SetAVTransportURI. Each result comes back as a broadcast to mRPReceiver, which
 * chains the next step: a set URI starts Play, and Play seeks to the saved progress and starts the
 * Handler-driven position polling. Local paths are served to the renderer through a CustomServer
 * that is created once and kept until exit.
 */
package com.alvilin.mediacenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.cp.callback.GetMuteCallBack;
import com.alvilin.mediacenter.cp.callback.GetPositionCallBack;
import com.alvilin.mediacenter.cp.callback.PauseCallBack;
import com.alvilin.mediacenter.cp.callback.PlayCallBack;
import com.alvilin.mediacenter.cp.callback.SeekCallBack;
import com.alvilin.mediacenter.cp.callback.SetAVTransportURICallBack;
import com.alvilin.mediacenter.cp.callback.SetMuteCallBack;
import com.alvilin.mediacenter.cp.callback.StopCallBack;
import com.alvilin.mediacenter.cp.proxy.UpnpServiceProxy;
import com.alvilin.mediacenter.http.CustomServer;
import com.alvilin.mediacenter.utils.Constants;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.SeekMode;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public class DmrPlayController {
	private static final String PARENT_ID = "0";
	private static final String CREATOR = "alvilin";
	/**
	 * Pads each time field to two digits, so 5 becomes "05".
	 */
	private static final String FORMAT = "%1$02d";
	
	private static final int MSG_RP_GETPOSITION = 0x06;
	private View mArchView;
	private PopupWindow mDmrPlayerWindow;
	private Context mContext;
	private CustomServer mHttpServer;

	private String mUri;
	private String mName;
	private int mProgress;
	private int mDuration;
	/**
	 * The registry copy of the chosen device, set by initDevice; its name is shown on the
	 * controller panel.
	 */
	private Device<?, ?, Service<?, ?>> mDevice;
	private BroadcastReceiver mRPReceiver = null;
	private DmrAdapter mDmrAdapter;
	private View mBack;
	private Service<?, ?> mServiceAV;
	private Service<?, ?> mServiceRender;
	private ImageView mPlay;
	private TextView mState;
	private SeekBar mSeekBar;
	private ImageView mVoice;
	private TextViewToast mToast;
	
    public interface onDmrListener{
    	void onDmrChange(int dmrCount);
    }
    
    public interface onDmrPlayListener{
    	void onPrepare();
    	void onFinish();
    	void onSeek(int progress , int duration);
    }
    
	/**
	 * Changed only by this class, mostly from the broadcast results. play() acts only in PLAY and
	 * PAUSE, and the PLAY result skips the initial seek when resuming from PAUSE.
	 */
	public enum STATUS {UNKNOW, PREPARE, PLAY, PAUSE , SEEK , FINISH };
	public enum VOLUME { MUTE, VOICED};

	/**
	 * Slots by index: 0 SetAVTransportURI, 1 Play, 2 Stop, 3 Pause, 4 GetPosition (built with the
	 * panel), 5 Seek. The others are rebuilt for each chosen device in initCallback.
	 */
	private ActionCallback[] mActionCallBack = new ActionCallback[6];
	private STATUS mStatus = STATUS.UNKNOW;
	private VOLUME mVolume = VOLUME.VOICED;
	private onDmrListener mDmrListener;
	private onDmrPlayListener mDmrPlayListener;
	
	/**
	 * Drives position polling: each MSG_RP_GETPOSITION runs updateProgress, which posts the next
	 * one. The messages are cleared by cleanUp, onComplete and seek.
	 */
	Handler mH = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RP_GETPOSITION:
					updateProgress();
					break;
				default:
					break;
			}
		};
	};
	
	public DmrPlayController(Context context){
		mContext = context;
		mToast = new TextViewToast(context);
	}
	
	private void stopHttpServer(){
        if(mHttpServer != null){
        	mHttpServer.stop();
        	mHttpServer = null;
        }
	}
	
	private String getUri(String uri){
		try{
        if(!uri.startsWith("http")){
			startHttpServer();
			uri = "http://"+MediaUtils.getLocalIpAddress(mContext)
					+":"+mHttpServer.getLocalPort()
					+"/"+CustomServer.encode(Uri.parse(uri).getPath(), "UTF-8");
        }

		}catch(Exception e){
			e.printStackTrace();
		}
        return uri;
	}
	
	/**
	 * Creates the server only once; later calls reuse it until stopHttpServer clears it. A failing
	 * start is only printed and the object is still kept.
	 */
	private void startHttpServer(){
        if(mHttpServer == null){
        	mHttpServer = new CustomServer(8899);
			try {
				mHttpServer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Ends a session: drops every pending Handler message, closes the popup (which fires
	 * onFinish), unregisters the result receiver and resets the status. The device list and the
	 * HTTP server stay for the next session.
	 */
	public void cleanUp(){
		mH.removeCallbacksAndMessages(null);
		dissmissWindow();
    	if(mRPReceiver != null){
    		mContext.unregisterReceiver(mRPReceiver);
    		mRPReceiver = null;
    	}
    	mStatus = STATUS.UNKNOW;
	}
	private void dissmissWindow(){
		if(mDmrPlayerWindow != null){
    		mDmrPlayerWindow.dismiss();
    		mDmrPlayerWindow = null;
    	}
		if(mDmrPlayListener != null)
			mDmrPlayListener.onFinish();
	}
	/**
	 * Full shutdown: on top of cleanUp, it empties the device list and stops the HTTP server.
	 */
	public void exit(){
		mDmrAdapter.clear();
		stopHttpServer();
    	cleanUp();
	}
	/**
	 * Runs when polling sees the bar at its max. Polling stops, a Pause is sent and the status
	 * becomes FINISH, so play() ignores further taps.
	 */
	private void onComplete(){
		mH.removeCallbacksAndMessages(null);
		mState.setText(R.string.text_remote_over);
		pause();
		mPlay.setImageResource(R.drawable.sel_rp_play);
		mStatus = STATUS.FINISH;
	}
	/**
	 * Registers at most one receiver; it stays registered until cleanUp, so results are handled
	 * only for the active session.
	 */
	private void registerReceiver(){
    	if(mRPReceiver == null){
            mRPReceiver = new BroadcastReceiver() {
    			public void onReceive(Context context, Intent intent) {
    	        	 // Only render-callback broadcasts are handled, and a missing result code
    	        	 // reads as -1, which matches no case.
    	        	 if(Constants.OPERATION_CALLBACK_RENDER.equals(intent.getAction())){
     		    	  	int action = intent.getIntExtra(Constants.OPERATION_CALLBACK_ACTION_RESULT, -1);
    		    	  	switch(action){
    		    	  		// The URI is set, so Play follows at once, which makes the result
    		    	  		// handling a chain of steps.
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_SETAVTRANSPORTURI:
    		    	  			start();
    	    			    	MobclickAgent.onEvent(mContext , "dmr" , mServiceAV.getDevice().getDisplayString());
    		    	  			break;
    		    	  		// Unless resuming from pause, when a duration is known, playback is
    		    	  		// moved to mProgress (milliseconds, sent as HH:MM:SS). Position
    		    	  		// polling starts after that.
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_PLAY:
    		    	  			if(mDuration > 0 && mStatus != STATUS.PAUSE){
    		    	  				seekTo(durationToString(mProgress));
    		    	  			}
    		    	  			mState.setText(R.string.text_remote_play);
    		    	  			mPlay.setImageResource(R.drawable.sel_rp_pause);
    		    	  			mStatus = STATUS.PLAY;
		    	  					// Removing before sending keeps a single polling chain, even
		    	  					// when PLAY results arrive more than once.
		    	  					mH.removeMessages(MSG_RP_GETPOSITION);
		    	  					mH.sendEmptyMessage(MSG_RP_GETPOSITION);
    		    	  			break;
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_PAUSE:
    		    	  			mState.setText(R.string.text_remote_pause);
    		    	  			mPlay.setImageResource(R.drawable.sel_rp_play);
    		    	  			mStatus = STATUS.PAUSE;
    		    	  			break;
    		    	  		// Only the status changes here; the panel is closed by stop() itself.
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_STOP:
    		    	  			mStatus = STATUS.FINISH;
    		    	  			break;
    		    	  		// Polling resumes at once after a seek, so the bar picks up the new
    		    	  		// position; seek() cleared the pending poll before sending.
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_SEEK:
    		    	  			mH.removeMessages(MSG_RP_GETPOSITION);
    		    	  			mH.sendEmptyMessage(MSG_RP_GETPOSITION);
    		    	  			break;
    		    	  		// Flips mVolume and the icon only after the renderer confirms, which
    		    	  		// matches mute(), which asks for the opposite state.
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_SETMUTE:
    		    	  			if(mVolume == VOLUME.MUTE){
    		    	  				mVoice.setImageResource(R.drawable.sel_rp_mute);
    		    	  				mVolume = VOLUME.VOICED;
    		    	  			}else{
    		    	  				mVolume = VOLUME.MUTE;
        		    	  			mVoice.setImageResource(R.drawable.sel_rp_voice);
    		    	  			}
    		    	  			break;
    		    	  		// The icon is changed only when the panel exists, because this result
    		    	  		// can arrive before showRPController has set mVoice.
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_GETMUTE:
    	    	  				mVolume = VOLUME.MUTE;
    		    	  			if(mVoice != null)
    		    	  				mVoice.setImageResource(R.drawable.sel_rp_voice);
    		    	  			break;
    		    	  		// A status-check result also triggers Play.
    		    	  		case Constants.OPERATION_CALLBACK_ACTION_SUCCESS_CHECK_STATUS:
    		    	  			start();
    		    	  			break;
    		    	  	}
    	        	 }
    	     }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.OPERATION_CALLBACK_RENDER);
            mContext.registerReceiver(mRPReceiver, filter);
    	}
	}
	
	/**
	 * Synchronized with removeDmrPlayer, since device events and UI calls both change the list.
	 * Devices already present, found by the adapter's equals lookup, are skipped; the listener
	 * gets the count even when nothing was added.
	 */
	public synchronized void addDmrPlayer(List<Device> modelList) {
		if(mDmrAdapter == null){
			mDmrAdapter = new DmrAdapter(mContext);
		}
		// Add the devices that are not in the list yet
		try{
			for (Device device : modelList) {
				if (mDmrAdapter.getPosition(device) < 0) {
				mDmrAdapter.add(device);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(mDmrListener != null)
			mDmrListener.onDmrChange(mDmrAdapter.getCount());
	}

	/**
	 * Matches entries by the string form of their UDN and reports the new count afterwards.
	 */
	public synchronized void removeDmrPlayer(String udn){
		for(int i = 0 ; i < mDmrAdapter.getCount(); i ++){
			Device device = mDmrAdapter.getItem(i);
			if(device.getIdentity().getUdn().toString().equals(udn)){
				mDmrAdapter.remove(device);
			}
		}
		if(mDmrListener != null)
			mDmrListener.onDmrChange(mDmrAdapter.getCount());
	}

	public boolean isDmrShow(){
		return mDmrPlayerWindow != null && mDmrPlayerWindow.isShowing();
	}
	/**
	 * Stores the playback request, with duration and progress in the seek bar's units (0 duration
	 * hides the bar later). The device list popup is built on first use and reused, and each call
	 * shows it centred on archView.
	 */
	public void chooseDmr2Play(View archView , String uri ,int duration, int progress , String name){
		mArchView = archView;
		mProgress = progress;
		mDuration = duration;
		mUri = uri;
		mName = name;
		if(mDmrPlayerWindow == null){
			LayoutInflater inflater = (LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View view = inflater.inflate(R.layout.layout_dmr_listview,null);
			View back = view.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					dissmissWindow();
				}
			});
			ListView listView = (ListView)view.findViewById(R.id.player_list);
			listView.setAdapter(mDmrAdapter);
			mDmrPlayerWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mDmrPlayerWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		}
		if(mDmrPlayListener != null)
			mDmrPlayListener.onPrepare();
		mDmrPlayerWindow.showAtLocation(mArchView, Gravity.CENTER, 0, 0);
	}
	
	public STATUS getPlayStatus(){
		return mStatus;
	}
	
	/**
	 * Replaces the popup's device list with the controller panel for the chosen device. It must
	 * run before mState, mPlay, mVoice or mSeekBar are used, because it assigns them.
	 */
	private void showRPController(){
			LayoutInflater inflater = (LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View view = inflater.inflate(R.layout.layout_dmr_player_controller,null);
			mPlay = (ImageView)view.findViewById(R.id.rp_play);
			mBack = (ImageView)view.findViewById(R.id.rp_back);
			mSeekBar = (SeekBar) view.findViewById(R.id.rp_seekbar);
			// With no known duration the bar is hidden, and updateProgress and seek then do
			// nothing, because both check isShown.
			mSeekBar.setVisibility(mDuration == 0? View.GONE : View.VISIBLE);
			mSeekBar.setMax(mDuration);
			mSeekBar.setProgress(mProgress);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				public void onStopTrackingTouch(SeekBar seekBar) {
					seek();
				}
				
			});
			TextView name = (TextView)view.findViewById(R.id.video_name);
			name.setText(mName);
			TextView device = (TextView)view.findViewById(R.id.device_name);
			device.setText(MediaUtils.getDeviceName(mDevice));
			mState = (TextView)view.findViewById(R.id.rp_state);
			mVoice = (ImageView)view.findViewById(R.id.rp_voice);
			// Shows the icon for the current mute state, which may already have been set by the
			// GETMUTE result.
			if(mVolume == VOLUME.MUTE){
				mVoice.setImageResource(R.drawable.sel_rp_voice);
			}else{
				mVoice.setImageResource(R.drawable.sel_rp_mute);
			}
			mPlay.setOnClickListener(mOnClick);
			mBack.setOnClickListener(mOnClick);
			mVoice.setOnClickListener(mOnClick);
			mDmrPlayerWindow.setContentView(view);
			
			// The position callback is bound to this new seek bar, so it is rebuilt each time the
			// panel is created.
			mActionCallBack[4] = new GetPositionCallBack(null,mSeekBar,null, Constants.INSTANCEID, mServiceAV);
			// The window is dismissed and shown again at the centre of mArchView with the
			// controller view as its content.
			mDmrPlayerWindow.dismiss();
			mDmrPlayerWindow.setContentView(view);
			mDmrPlayerWindow.showAtLocation(mArchView, Gravity.CENTER, 0, 0);
	}
	
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.rp_play:
					play();
					break;
				case R.id.rp_back:
					stop();
					break;
				case R.id.rp_voice:
					mute();
					break;
                 default:    
                      break;
			}
		}
	};

	private void mute(){
		if(mServiceRender != null){
			// Requests the opposite of the current state. mVolume changes only when result SETMUTE
			// arrives.
			execute(new SetMuteCallBack(mContext ,Constants.INSTANCEID , mServiceRender, mVolume != VOLUME.MUTE));
		}
	}
	/**
	 * Builds DIDL-Lite text with one video item: its id is the position number as text, its parent
	 * is "0", and it has a "video" / "*" resource of size 0. A null uri falls back to mUri. An
	 * empty string is returned if generation throws.
	 */
	private String getMetaData(String uri , int position){
		String metaData = "";
		if(uri == null)
			uri = getUri(mUri);
		else
			uri = getUri(uri);
		String  id = position + "";
		String mime = "video/*";
		Res res = new Res(new MimeType(mime.substring(0,mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), Long.valueOf(0), CREATOR);
		VideoItem videoitem = new VideoItem(id, PARENT_ID, uri, CREATOR, res);
		try {
            DIDLParser didlParser = new DIDLParser();
            DIDLContent content = new DIDLContent().addItem(videoitem);
            metaData = didlParser.generate(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
	}

	/**
	 * Does nothing when the device can't be found in the registry. Any exception, for example a
	 * missing slot 0 when the device has no AV service, shows an error toast. The URI and metadata
	 * go into the shared callback before it is executed.
	 */
	private void setDatasource(Device device , String url ,int position){
		try {
			if(initCallback(mContext , device)){
				((SetAVTransportURICallBack)mActionCallBack[0]).updateURI(url == null ? getUri(mUri) : getUri(url));
				((SetAVTransportURICallBack)mActionCallBack[0]).updateMetaData(getMetaData(url , position));
				showRPController();
	 			mState.setText(R.string.text_remote_prepare);
				mStatus = STATUS.PREPARE;
				execute(mActionCallBack[0]);
			}
		}catch (Exception e) {
			e.printStackTrace();
			mToast.show(R.string.text_rp_error, Toast.LENGTH_SHORT, Gravity.TOP, 0, 0);
		} 
	}
	
	/**
	 * Sends Stop and tears the session down at once, without waiting for the result.
	 */
	private void stop(){
		execute(mActionCallBack[2]);
    	cleanUp();
	}
	
	private void play(){
		switch(mStatus){
			case PLAY:
				pause();
				break;
			case PAUSE:
				start();
				break;
		}
	}

	/**
	 * Play and Pause reuse the callbacks built for the current device; before initCallback these
	 * slots are null and execute ignores them.
	 */
	private void start() {
		execute(mActionCallBack[1]);
	}

	private void pause() {
		execute(mActionCallBack[3]);
	}
	
	/**
	 * Polls every 2000 ms, but only while the seek bar is on screen. Completion is taken as
	 * progress equal to max and ends the polling. The bar is updated by the callback, so this
	 * check can lag one poll behind.
	 */
	private void updateProgress(){
		if(mSeekBar.isShown()){
			execute(mActionCallBack[4]);
			if(mSeekBar.getMax() == mSeekBar.getProgress()){
				onComplete();
			}else{
				mH.sendEmptyMessageDelayed(MSG_RP_GETPOSITION, 2000);
			}
		}
	}
	
    /**
     * Converts milliseconds to HH:MM:SS, dropping the sub-second part; negatives become 0.
     * Example: 3725000 → 3725 s → 1 h, 125 s left → 2 min, 5 s → "01:02:05".
     */
    private static String durationToString(long millis) {
        long duration = millis < 0 ? 0 : millis / 1000;
        long hour = duration / 3600;
        duration = duration % 3600;
        long minute = duration / 60;
        long second = duration % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(FORMAT , hour)).append(":")
            .append(String.format(FORMAT , minute)).append(":")
            .append(String.format(FORMAT , second));
        return sb.toString();
    }
    
	public void setDmrPlayListener(onDmrPlayListener dmrPlayListener) {
		mDmrPlayListener = dmrPlayListener;
	}
    
	/**
	 * The pending poll is dropped here, and result SEEK restarts polling after the seek. The
	 * listener gets the progress and max in milliseconds.
	 */
	private void seek(){
		if(mSeekBar.isShown()){
			mH.removeMessages(MSG_RP_GETPOSITION);
			seekTo(durationToString( mSeekBar.getProgress()));
			if(mDmrPlayListener != null)
				mDmrPlayListener.onSeek(mSeekBar.getProgress() , mSeekBar.getMax());
		}
	}
	
	/**
	 * Reuses the Seek callback, which is built in REL_TIME mode, so the target is an HH:MM:SS
	 * string.
	 */
	private void seekTo(String seekTarget){
		((SeekCallBack)mActionCallBack[5]).updateTarget(seekTarget);
		execute(mActionCallBack[5]);
	}
	
	/**
	 * Null callbacks are skipped, so calls made before a device is set up send nothing.
	 */
	private void execute( ActionCallback actionCallback){
		if(actionCallback != null){
			UpnpServiceProxy.getSingleTon().getUpnpService().getControlPoint().execute(actionCallback);
		}
	}
	
	/**
	 * Registers the result receiver before the lookup, so results from the following actions are
	 * caught. If the UPnP service is null, mDevice keeps its previous value and the result depends
	 * on it.
	 */
	private boolean initDevice(Device device){
		boolean  result = true;
    	UpnpService up = UpnpServiceProxy.getSingleTon().getUpnpService();
    	if(up != null){
    		registerReceiver();
            mDevice = up.getRegistry().getDevice(device.getIdentity().getUdn(), true);
    	}
    	result = (mDevice == null) ? false : true;
    	return result;
	}
	
	/**
	 * Returns true whenever the device is found, even without an AV service. A Stop is sent before
	 * the new URI is set. The mute state is read once, and its result arrives as GETMUTE.
	 */
	private boolean initCallback(Context context ,Device device) throws Exception{
		boolean result = true;
		if(initDevice(device)){
			// Every slot except 4 is rebuilt for the new device's AV service; without that service
			// the previous callbacks stay in place.
			mServiceAV = mDevice.findService(Constants.SERVICE_TYPE_AV);
			if(mServiceAV != null){
				mActionCallBack[0] = new SetAVTransportURICallBack(context, mServiceAV);
				mActionCallBack[1] = new PlayCallBack(context, Constants.INSTANCEID, mServiceAV);
				mActionCallBack[2] = new StopCallBack(context, Constants.INSTANCEID, mServiceAV);
				mActionCallBack[3] = new PauseCallBack(context, Constants.INSTANCEID, mServiceAV);
				mActionCallBack[5] = new SeekCallBack(context, Constants.INSTANCEID, mServiceAV, SeekMode.REL_TIME);
			}
			execute(mActionCallBack[2]);
			mServiceRender = mDevice.findService(Constants.SERVICE_TYPE_RENDER);
			if(mServiceRender != null){
				ActionCallback action = new GetMuteCallBack(context, Constants.INSTANCEID, mServiceRender);
				execute(action);
			}
		}else{
			result = false;
		}
		return result;
	}
	
	public void setDmrListener(onDmrListener dmrListener) {
		mDmrListener = dmrListener;
	}

	private class ViewHolder{
		TextView text;
	}
	
    /**
     * Device rows for the popup list. Each row's click handler reads the device from the view tag,
     * so recycled rows act on the device they currently show.
     */
    private class DmrAdapter extends ArrayAdapter<Device> {

        public DmrAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_dmr_item, null);
                holder = new ViewHolder();
                holder.text = (TextView)convertView;
                holder.text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is the one captured when this row view was first created, and
						// it becomes the item id in the metadata.
						setDatasource((Device)v.getTag(R.id.player_list),null , position);
					}
				});
                // Resource ids serve as tag keys, so the holder and the device are stored side by
                // side on the row.
                convertView.setTag(R.layout.layout_dmr_item, holder);
            } else {
                holder = (ViewHolder)convertView.getTag(R.layout.layout_dmr_item);
            }
            Device device = getItem(position);
            holder.text.setText(MediaUtils.getDeviceName(device));
            holder.text.setTag(R.id.player_list, device);
            return convertView;
        }
    }

}
