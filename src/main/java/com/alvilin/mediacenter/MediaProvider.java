/*
 * Keeps the media library in one SQLite table named video, plus player settings in a private
 * SharedPreferences file. The table holds local videos (type 1) and live and custom TV channels
 * (types 2 and 8). Callers share one instance obtained through InstanceOf. Every public method
 * that reads or writes rows is synchronized on that instance and opens the database itself; all of
 * them except query close it before returning. Recent and favourite are not separate tables: a row
 * is recent while last_play_date is above 0 and a favourite while fav equals FAV_ON, so clearing
 * either list only rewrites that column.
 */
package com.alvilin.mediacenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.provider.BaseColumns;

import com.alvilin.mediacenter.entity.MediaInfo;
import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.mediacenter.entity.VideoInfo;
import com.alvilin.mediacenter.player.DefMediaPlayer;
import com.alvilin.mediacenter.utils.BitmapLoader;
import com.alvilin.mediacenter.utils.MediaUtils;
import com.alvilin.tv.channel.entity.Channel;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider 
		extends SQLiteOpenHelper {
	
	/**
	 * Single shared instance; the SQLiteOpenHelper keeps the context passed on the first
	 * InstanceOf call.
	 */
	private static MediaProvider mSelf;
	/**
	 * Creates the instance on the first call, checking again under a lock on the class; later
	 * calls return that instance and ignore their own context argument.
	 */
	public static MediaProvider InstanceOf(
			Context context){
		if(mSelf == null){
			synchronized(MediaProvider.class){
				if(mSelf == null){
					mSelf = new MediaProvider(context);
				}
			}
		}
		return mSelf;
	}
	private static final String DATA_BASE = "media.db";
	public static final String TABLE_VIDEO = "video";
	/**
	 * Raising this number makes onUpgrade drop and recreate the video table, so every stored row
	 * is lost.
	 */
	private static final int VERSION = 14;
	
	/**
	 * Every static read and store method below uses this one preferences file.
	 */
	private static final String SHAREDPREFERENCES = "mediascanner";
	private static final String KEY_DECEDE = "decode";
	private static final String KEY_BREAKPOINT = "breakpoint";
	private static final String KEY_LOOP = "loop";
	private static final String KEY_SHAKE = "shake";
	private static final String KEY_SCANED = "scaned";
	private static final String KEY_SCANPATH = "scanpath";
	private static final String KEY_BRIGHTNESS = "brightness";
	// Value stored in the fav column for favourite entries.
	static final int FAV_ON = 3584;
	/// WHERE CONDITIONS
	private static final String WHERE_RECENT = 
			VideoColumns.LAST_PLAY_DATE + " > 0";
	/**
	 * Matches only rows whose fav equals FAV_ON, so the value 1 that storeLocalVideoToDatabase
	 * writes does not count as a favourite.
	 */
	private static final String WHERE_FAV = 
			VideoColumns.FAV + " = " + FAV_ON;
	/**
	 * Selects local video rows only; channel rows of types 2 and 8 are left out.
	 */
	private static final String WHERE_All_VIDEO = 
			VideoColumns.TYPE + " = 1";

	/**
	 * getRecentList always uses this order, newest play first.
	 */
	private static final String ORDER_BY_PLAY_DATE_DESC = 
			VideoColumns.LAST_PLAY_DATE + " desc ";
	
	/**
	 * getBrightness returns this until setBrightness has stored a value.
	 */
	private static final int DEFAULT_BRIGHTNESS = 150;
	
	private MediaProvider(Context context) {
		super(context, DATA_BASE, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the positional cursor indices used below: 0 is _id, 1 id, 2
		// name, 3 path, 4 icon_path. Adding a column before these would shift every one of those
		// reads.
		String sql = "CREATE TABLE " + TABLE_VIDEO + " ( "
				+ VideoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ VideoColumns.ID + " INTEGER,"
				+ VideoColumns.NAME + " TEXT,"
				+ VideoColumns.PATH + " TEXT,"
				+ VideoColumns.ICON_PATH + " TEXT,"
				+ VideoColumns.SIZE + " LONG,"
				+ VideoColumns.LAST_PLAY_DATE + " LONG,"
				+ VideoColumns.LAST_PLAY_POINT + " INTEGER,"
				+ VideoColumns.DURATION + " INTEGER,"
				+ VideoColumns.FAV + " INTEGER,"
				+ VideoColumns.TYPE + " INTEGER,"
				+ VideoColumns.THUMBNAIL + " BLOB)";
		db.execSQL(sql);
		// The index on (type, _id) serves the type filters that most queries here use.
		sql = "CREATE INDEX video_index on " + TABLE_VIDEO + " (" 
				+ VideoColumns.TYPE + ", "
				+ VideoColumns._ID + " ASC " + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, 
			int oldVersion, int newVersion) {
		// Any version change drops all rows and migrates nothing.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
		onCreate(db);
	}

	/**
	 * _ID from BaseColumns is the autoincrement row key. ID holds a channel's own id for TV rows,
	 * and the channel methods match on it.
	 */
	public static final class VideoColumns implements BaseColumns{
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String PATH = "path";
		public static final String DURATION = "duration";
		public static final String SIZE = "size";
		public static final String THUMBNAIL = "thumbnail";
		public static final String ICON_PATH = "icon_path";
		public static final String TYPE = "type";
		public static final String FAV = "fav";
		public static final String LAST_PLAY_DATE = "last_play_date";
		public static final String LAST_PLAY_POINT = "last_play_point";
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public synchronized long store(String table, 
			ContentValues values){
		SQLiteDatabase db = getWritableDatabase();
		long id = db.insert(table, null, values);
		db.close();
		return id;
	}
	
	public synchronized void delete(String table, 
			String where, String[] args){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, where, args);
		db.close();
	}
	
	public synchronized int update(String table, 
			ContentValues values,String where, String[] args){
		SQLiteDatabase db = getWritableDatabase();
		int ret = db.update(table, values, where, args);
		db.close();
		return ret;
	}
	
	/**
	 * The database is left open so the returned cursor stays readable; the caller must close the
	 * cursor.
	 */
	public synchronized Cursor query(String table, 
			String[] columns,String selection, String[] args, String orderby){
		SQLiteDatabase db = getReadableDatabase();
		return db.query(table, columns, selection, args, 
				null, null, orderby, null);
	}
	
	/**
	 * Writes the decode and breakpoint defaults only where nothing is stored yet, so a choice
	 * made in Setting stays across launches.
	 */
	public static void initPreference(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		// Only the breakpoint key is checked, so its presence alone marks the defaults as written.
		if (sp.contains(KEY_BREAKPOINT)) {
			return;
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(KEY_DECEDE, 1);
		ed.putBoolean(KEY_BREAKPOINT, true);
		ed.commit();
	}
	public static void storeScanPath(Context context, int path){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		sp.edit().putInt(KEY_SCANPATH,path).commit();
	}

	public static int readScanPath(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		// Returns 0 when no scan path has been stored.
		return sp.getInt(KEY_SCANPATH, 0);
	}
	
	public static boolean readLoop(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		return sp.getBoolean(KEY_LOOP, false);
	}
	
	public static void storeLoop(Context context, boolean loop){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		sp.edit().putBoolean(KEY_LOOP, loop).commit();
	}
	
	public static boolean readBreakPoint(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		// The false default applies only until initPreference has run, because that method writes
		// true.
		return sp.getBoolean(KEY_BREAKPOINT, false);
	}
	
	public static void storeBreakPoint(
			Context context, boolean breakpoint){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		sp.edit().putBoolean(KEY_BREAKPOINT, breakpoint).commit();
	}

	public static boolean hasScaned(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		// Becomes true once setScaned runs; nothing here resets it.
		return sp.getBoolean(KEY_SCANED, false);
	}
	
	public static void setScaned(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		sp.edit().putBoolean(KEY_SCANED, true).commit();
	}
	
	public static void setShake(Context context, boolean shake) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		sp.edit().putBoolean(KEY_SHAKE, shake).commit();
	}
	public static boolean getShake(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		return sp.getBoolean(KEY_SHAKE, false);
	}

	public static int getBrightness(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		return sp.getInt(KEY_BRIGHTNESS, DEFAULT_BRIGHTNESS);
	}
	public static void setBrightness(Context context, int brightness) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREDPREFERENCES, Context.MODE_PRIVATE );
		sp.edit().putInt(KEY_BRIGHTNESS, brightness).commit();
	}

	/**
	 * Fill in last play date and favourite state for each channel,
	 * inserting channels not yet stored, in one transaction.
	 * @param list
	 * @param context
	 */
	public synchronized void setTVDetailBatch(List<TVInfo> list
			, Context context) {
		// One transaction wraps every channel, so the inserts it makes are committed together.
		SQLiteDatabase db = getWritableDatabase();
		try{
			db.beginTransaction(); 
			for(TVInfo info : list){
				setTVDetail(db, info, context);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			// If any channel throws, the transaction is never marked successful. endTransaction
			// then rolls back every insert in the batch, while details already copied into earlier
			// TVInfo objects remain.
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Set feature information to channel.
	 * @param info
	 * @param context
	 */
	public synchronized void setTVDetail(TVInfo 
			info, Context context) {
		// Opens its own connection for a single channel; the batch form shares one connection and
		// one transaction.
		SQLiteDatabase db = getWritableDatabase();
		setTVDetail(db, info, context);
		db.close();
	}

	public synchronized void deleteCustomChannels() {
		SQLiteDatabase db = getWritableDatabase();
		// Type 8 rows are the custom channels, as getMediaInfoList labels them.
		String where = VideoColumns.TYPE + " = 8";
		db.delete(TABLE_VIDEO, where, null);
		db.close();
	}

	public synchronized List<TVInfo> queryTVInfosByType(int type) {
		ArrayList<TVInfo> list = new ArrayList<TVInfo>();
		SQLiteDatabase db = getReadableDatabase();
		// The type value is concatenated into the selection, and rows are ordered by channel id
		// ascending.
		String where = VideoColumns.TYPE  + " = " + type ;
		String orderby = VideoColumns.ID + " asc";
		Cursor cr = db.query(TABLE_VIDEO, null, where,
				null, null,null,orderby);
		if(cr != null){
			int favIndex = cr.getColumnIndex(VideoColumns.FAV);
			while(cr.moveToNext()){
				// Positional reads follow onCreate's column order: 1 is the channel id, 2 the
				// name, 3 the path and 4 the icon path.
				Channel channel = new Channel(cr.getInt(1),
						cr.getString(2),
						cr.getString(3),
						cr.getString(4));
				TVInfo info = new TVInfo(channel,type);
				info.setFav(cr.getInt(favIndex) == FAV_ON);
				list.add(info);
			}
			cr.close();
		}
		db.close();
		return list;
	}

	public synchronized VideoInfo getVideoInfo(
			Context context, String path) {
		VideoInfo info = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cr = db.query(TABLE_VIDEO, null, 
				VideoColumns.PATH + "=?", 
				new String[]{path},null,null,null,null);
		if(cr != null){
			// If several rows share the path, the last one read wins; with no match the method
			// returns null.
			while(cr.moveToNext()){
				// Index 0 is _id, the row key that storeLocalVideoFavStatus later matches on.
				info = new VideoInfo(cr.getInt(0),
						cr.getString(2),
						cr.getString(3)
						);
				int columnIndex = cr.getColumnIndex(
						VideoColumns.DURATION);
				info.setDuration(cr.getInt(columnIndex));
				columnIndex = cr.getColumnIndex(
						VideoColumns.LAST_PLAY_DATE);
				// The last-date text is the resource prefix followed by MediaUtils.dateToString of
				// the stored value.
				String date = context.getString(
						R.string.text_last_play_time);
				info.setLastDate(date + 
						MediaUtils.dateToString(
								cr.getLong(columnIndex)));
				columnIndex = cr.getColumnIndex(
						VideoColumns.LAST_PLAY_POINT);
				info.setLastSeek(cr.getInt(columnIndex));
				columnIndex = cr.getColumnIndex(
						VideoColumns.SIZE);
				info.setSize(cr.getLong(columnIndex));
				columnIndex = cr.getColumnIndex(
						VideoColumns.FAV);
				info.setFav(cr.getInt(columnIndex) == FAV_ON);
			}
			cr.close();
		}
		db.close();
		return info;
	}

	public synchronized TVInfo getTVInfo(
			Context context, String where) {
		TVInfo info = null;
		SQLiteDatabase db = getReadableDatabase();
		// The caller's where is used as given, with no arguments. Each TVInfo is built with type 2
		// whatever the row's own type is, and the last matching row wins.
		Cursor cr = db.query(TABLE_VIDEO, null, where,
				null,null,null,null);
		if(cr != null){
			while(cr.moveToNext()){
				Channel channel = new Channel(cr.getInt(1),
						cr.getString(2),
						cr.getString(3),
						cr.getString(4));
				info = new TVInfo(channel, 2);
			}
			cr.close();
		}
		db.close();
		return info;
	}
	
	public synchronized List<MediaInfo> getFavList(
			Context context,String orderby){
		return getMediaInfoList(context,WHERE_FAV,orderby);
	}
	

	/**
	 * The orderby argument is not used; results always come newest play first.
	 */
	public synchronized List<MediaInfo> getRecentList(
			Context context,String orderby){
		return getMediaInfoList(context,WHERE_RECENT,
				ORDER_BY_PLAY_DATE_DESC);
	}
	
	public synchronized List<MediaInfo> getAllVideoList(
			Context context, String orderby){
		return getMediaInfoList(context,WHERE_All_VIDEO,orderby);
	}
	
	public synchronized List<MediaInfo> getMediaInfoList(
			Context context,String where,String orderby){
		SQLiteDatabase db = getReadableDatabase();
		List<MediaInfo> list = new ArrayList<MediaInfo>();
		Cursor cr = db.query(TABLE_VIDEO, null, 
				where,null, null,null,orderby);
		if(cr != null){
			int type = -1;
			while(cr.moveToNext()){
				int columnIndex = cr.getColumnIndex(
						VideoColumns.TYPE);
				// The row's type decides which entity is built. Rows with a type other than 1, 2
				// or 8 fall to default and are left out of the list.
				type = cr.getInt(columnIndex);
				TVInfo tvInfo;
				switch(type){
				// custom and live channels
				case 8:
				case 2:
					tvInfo = new TVInfo(
							new Channel(cr.getInt(1),
							cr.getString(2),
							cr.getString(3),
							cr.getString(4)),type);
					String date = context.getString(
							R.string.text_last_play_time);
					tvInfo.setLastDate(date + 
							MediaUtils.dateToString(
									cr.getLong(cr.getColumnIndex(
											VideoColumns.LAST_PLAY_DATE))));
					tvInfo.setFav(cr.getInt(cr.getColumnIndex(
							VideoColumns.FAV)) == FAV_ON);
					list.add(tvInfo);
					break;
				// local video
				case 1:
					// Index 0 is the _id row key, 2 the name and 3 the path.
					VideoInfo info = new VideoInfo(
							cr.getInt(0),
							cr.getString(2),
							cr.getString(3)
							);
					columnIndex = cr.getColumnIndex(
							VideoColumns.DURATION);
					info.setDuration(cr.getInt(columnIndex));
					
					columnIndex = cr.getColumnIndex(
							VideoColumns.LAST_PLAY_DATE);
					info.setLastDate(
					context.getString(R.string.text_last_play_time) + 
					MediaUtils.dateToString(cr.getLong(columnIndex)));
					
					columnIndex = cr.getColumnIndex(
							VideoColumns.LAST_PLAY_POINT);
					info.setLastSeek(cr.getInt(columnIndex));
					
					columnIndex = cr.getColumnIndex(
							VideoColumns.SIZE);
					info.setSize(cr.getLong(columnIndex));
					
					columnIndex = cr.getColumnIndex(
							VideoColumns.FAV);
					info.setFav(cr.getInt(columnIndex) == FAV_ON);
					list.add(info);
					break;
					default:
						break;
				}
			}
			cr.close();
		}
		db.close();
		return list;
	}
	
	/**
	 * Matches on type and name only. When no row is updated, a channel row carrying this date is
	 * inserted instead, so the channel shows in the recent list either way.
	 */
	public synchronized void storeToRecentFromTVLivePlayer(
			TVInfo info, long date){
		SQLiteDatabase db = getWritableDatabase();
		String where = VideoColumns.TYPE + " = " 
			  	   + info.getType() 
			  	   + " and " 
			  	   + VideoColumns.NAME + " = ?";
		String[] args = new String[]{info.getName()};
		ContentValues values = new ContentValues();
		values.put(VideoColumns.LAST_PLAY_DATE, date);
		if(db.update(TABLE_VIDEO, values, where, args) <= 0){
			insertChannel(db,info,date);
		}
		values.clear();
		db.close();
	}
	
	/**
	 * Only updates an existing local video row with this path and never inserts. It returns false
	 * when no such row exists.
	 */
	public synchronized boolean storeToRecenFromLocalPlayer(
			String path, long date, int seek, int duration){
		int ret = 0;
		SQLiteDatabase db = getWritableDatabase();
		String where = VideoColumns.TYPE + " = 1" 
				   + " and " 
				   + VideoColumns.PATH + " = ?";
		String[] args = new String[]{path};
		ContentValues values = new ContentValues();
		values.put(VideoColumns.LAST_PLAY_DATE, date);
		values.put(VideoColumns.LAST_PLAY_POINT, seek);
		values.put(VideoColumns.DURATION, duration);
		ret = db.update(TABLE_VIDEO, values, where, args);
		values.clear();
		db.close();
		return ret > 0;
	}

	/**
	 * Sets the date to 0 instead of deleting rows, so they drop out of WHERE_RECENT but stay in
	 * the library.
	 */
	public synchronized void deleteAllRecent() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(VideoColumns.LAST_PLAY_DATE, 0);
		db.update(TABLE_VIDEO, values, WHERE_RECENT, null);
		values.clear();
		db.close();
	}

	/**
	 * Resets fav to 0 on every favourite row; the rows themselves are kept.
	 */
	public synchronized void deleteAllFav() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(VideoColumns.FAV, 0);
		db.update(TABLE_VIDEO, values, WHERE_FAV, null);
		values.clear();
		db.close();
	}

	/**
	 * Matches on channel id, name and type. If nothing matched, it builds a channel row that also
	 * carries this fav value and inserts it through store.
	 */
	public synchronized void storeLiveTVFavStatus(
			TVInfo info, int fav) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(VideoColumns.FAV, fav);
		int id = info.getId();
		String name = info.getName();
		String where = VideoColumns.ID + " = " + id
				+ " and " + VideoColumns.NAME + " = ?"
				+ " and " + VideoColumns.TYPE + " = " 
				+ info.getType();
		String[] args = new String[]{name};
		if(db.update(TABLE_VIDEO, values, where, args) == 0){
			// values already holds FAV, so insertChannel adds the channel columns to it; a date of
			// 0 leaves last_play_date unset.
			insertChannel(values, info, 0);
			store(TABLE_VIDEO, values);
		}
		values.clear();
		db.close();
	}

	public synchronized void storeLocalVideoFavStatus(
			VideoInfo info, int fav) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches the _id row key, which VideoInfo takes from column 0, together with type 1.
		String where = VideoColumns._ID + " = " 
			+ info.getId() 
			+ " and " 
			+ " " +  VideoColumns.TYPE 
			+ " = 1";
		ContentValues values = new ContentValues();
		values.put(VideoColumns.FAV, fav);
		db.update(TABLE_VIDEO, values, where , null);
		values.clear();
		db.close();
	}

	/**
	 * Inserts a new local video row and returns its row id cast to int, or -1 if the insert fails.
	 * It does not look for an existing row with the same path.
	 */
	public synchronized int storeLocalVideoToDatabase(
			Context context,
			String name,
			String path,
			long size,
			int duration) {
		ContentValues values = new ContentValues();
		values.put(VideoColumns.NAME, name);
		values.put(VideoColumns.PATH, path);
		values.put(VideoColumns.ICON_PATH, path);
		values.put(VideoColumns.SIZE, size);
		// -1 keeps the new row out of the recent list, which requires last_play_date above 0.
		values.put(VideoColumns.LAST_PLAY_DATE, -1);
		values.put(VideoColumns.LAST_PLAY_POINT, -1);
		values.put(VideoColumns.TYPE, 1);
		// 1 is not FAV_ON, so a newly stored video starts outside the favourites.
		values.put(VideoColumns.FAV, 1);
		// A negative duration means it is unknown, so the file is prepared in DefMediaPlayer to
		// read its length and the player is then released.
		if(duration < 0){
			DefMediaPlayer player = 
					DefMediaPlayer.getInstance();
			player.setDataSource(path);
			player.prepare();
			duration = player.getDuration();
			player.release();
		}
		Bitmap bm = BitmapLoader.getThumbailFromVideo(
				context, path, 
				App.sBITMAPW, 
				App.sBITMAPH);
		byte[] buf = MediaUtils.bitmapToByte(bm);
		// The thumbnail column stays null when no bitmap bytes come back.
		if(buf != null && buf.length > 0){
			values.put(VideoColumns.THUMBNAIL, buf);
		}
		values.put(VideoColumns.DURATION, duration);
		int ret = (int) store(TABLE_VIDEO, values);
		values.clear();
		return ret;
	}

	/**
	 * Because this is synchronized, closing waits for any data method running on the same instance
	 * to finish.
	 */
	@Override
	public synchronized void close() {
		super.close();
	}
	
	/**
	 * Looks up the stored row by channel id, name and type. With no row, it inserts the channel
	 * without a play date and leaves info unchanged. Otherwise it copies the first row's last play
	 * date text and favourite state into info.
	 */
	private void setTVDetail(SQLiteDatabase db, 
			TVInfo info, Context context) {
		String where = VideoColumns.ID + " = " + info.getId()
				+ " and " + VideoColumns.NAME + " = ?"
				+ " and " + VideoColumns.TYPE + " = " 
				+ info.getType();
		String[] args = new String[]{info.getName()};
		String[] columns = new String[]{
				VideoColumns.LAST_PLAY_DATE,
				VideoColumns.FAV
				}; 
		Cursor cr = db.query(TABLE_VIDEO, columns, where, 
				args, null, null, null, null);
		try{			
			if(cr == null || cr.getCount() == 0){
				insertChannel(db, info, 0);
			} else if(cr.moveToNext()){
				int columnIndex = cr.getColumnIndex(
						VideoColumns.LAST_PLAY_DATE);
				String date = context.getString(
						R.string.text_last_play_time);
				info.setLastDate(date + 
						MediaUtils.dateToString(
								cr.getLong(columnIndex)));
				columnIndex = cr.getColumnIndex(
						VideoColumns.FAV);
				info.setFav(cr.getInt(columnIndex) == FAV_ON);
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}

	}

	/**
	 * Inserts through the connection it is given instead of opening another.
	 */
	private void insertChannel(SQLiteDatabase db, TVInfo info, long date) {
		ContentValues values = new ContentValues();
		insertChannel(values, info, date);
		db.insert(TABLE_VIDEO, null, values);
		values.clear();
	}
	
	/**
	 * Fills the channel id, name, path, type and icon path. A date of 0 leaves last_play_date out,
	 * so the row stores null there and is not recent.
	 */
	private void insertChannel(ContentValues values,
			TVInfo info, long date) {
		values.put(VideoColumns.ID, info.getId());
		values.put(VideoColumns.NAME, info.getName());
		values.put(VideoColumns.PATH, info.getPath());
		values.put(VideoColumns.TYPE, info.getType());
		values.put(VideoColumns.ICON_PATH, info.getIconPath());
		if(date != 0){
			values.put(VideoColumns.LAST_PLAY_DATE, date);
		}
	}

}
