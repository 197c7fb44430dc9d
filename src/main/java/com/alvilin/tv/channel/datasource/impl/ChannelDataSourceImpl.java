/*
 * Loads TV channel and program data. The channel list is a JSON array fetched through
 * Utils.getFileFromNetwork with the caller's cache directory and age, with a bundled asset as
 * fallback. It is parsed into Channel objects and kept in the instance for reuse, and type
 * filtering works on that cached list. Program lists are fetched per channel and broadcast day as
 * pipe-separated lines, and getCurrentProgramIndex places a time within such a list, treating the
 * day as running from 04:00 to 04:00.
 */
package com.alvilin.tv.channel.datasource.impl;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.alvilin.tv.channel.datasource.IChannelDataSource;
import com.alvilin.tv.channel.entity.Channel;
import com.alvilin.tv.channel.entity.Program;
import com.alvilin.tv.channel.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网络上获取
 * 
 */
public class ChannelDataSourceImpl implements IChannelDataSource {
    private static final String TAG = "com.alvilin.tv.channel.ChannelDateSourceImpl";
    private static final String CHANNEL_NAME = "channel_name";
    private static final String ICON_URL = "icon_url";
    private static final String CHANNEL_ID = "channel_id";
    private static final String URL = "url";
    private static final String MODE = "mode";
    private static final String TYPE = "types";
    /**
     * A regex, since String.split takes one; the escape matches a literal pipe.
     */
    private static final String SPLIT = "\\|";
    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week, which still fits in an int.
     */
    private static final int EFFTIVE_TIME = 7 * 24 * 3600 * 1000;
    private static final String LOCAL_LIST = "channel_list_cn.list";
    public static String serverAddr = "http://tv.example:8080/ShowTimeService";
    public static String baseUri = "http://tv.example";// icon动态加载时要用
    public static String CHANNEL_LIST_URL = "http://tv.example/api/channels?api=2";
    /**
     * Format string: %s takes the date text built with dateFormat and %d the channel code; it is
     * appended to serverAddr.
     */
    public static String PROGRAM_LIST_URL = "/program/%s/%d";
    public static String CUSTOM_URL = "http://bbs.example/forum-98-1.html";
    public static String FORUM_URL = "http://bbs.example/forum-87-1.html";
    private static String dateFormat = "yy_MM_dd";
    private String programListUrl = serverAddr + PROGRAM_LIST_URL;
    private Context mContext;
    private List<Channel> cachedChannelList;
    public ChannelDataSourceImpl(Context context) {
        mContext = context;
    }
    
    public ChannelDataSourceImpl(Context context, String serverAddress) {
        // serverAddr is static, so this also changes the address for instances later made with the
        // one-argument constructor; programListUrl is rebuilt here because its field initializer
        // already ran with the old value.
        serverAddr = serverAddress;
        programListUrl = serverAddr + PROGRAM_LIST_URL;
        mContext = context;
    }
    
    @Override
    public File getChannelFile(File cacheDir, int cacheAge) {
        File responseFile = null;
        try {
            // Any failure yields null, which getChannelList treats as no file.
            responseFile = Utils.getFileFromNetwork(CHANNEL_LIST_URL, cacheDir, cacheAge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseFile;
    }

    @Override
    public List<Channel> getChannelList(File cacheDir, int cacheAge, int type) {
        List<Channel> channels=getChannelList(cacheDir, cacheAge);
        // Type 0 returns the full list unfiltered; otherwise a channel matches when any of its
        // type strings equals the decimal type, so type 3 matches types "1|3". Channels with no
        // types field default to "0" and so appear only unfiltered.
        if(type!=0){
            List<Channel> resChannels=new ArrayList<Channel>();
            for(Channel channel:channels){
                for (String t : channel.types) {
                    if (t.equalsIgnoreCase(String.valueOf(type))) {
                        resChannels.add(channel);
                    }
                }
            }
             channels=resChannels;      
        }
        return channels;
    }
    
    @Override
    public List<Channel> getChannelList(File cacheDir, int cacheAge) {
        List<Channel> channelList = null;
        // The cache is used only when cacheAge is nonzero; 0 always reloads.
        if (cachedChannelList == null || cacheAge == 0){
            channelList = new ArrayList<Channel>();
        
            File fileReponse  = null;
            try {
                fileReponse = getChannelFile(cacheDir, cacheAge);
                InputStream input = null;
                // When no downloaded file exists, the bundled asset copy is read instead.
                if (fileReponse != null && fileReponse.exists()) {
                    input = new FileInputStream(fileReponse);
                } else {
                     Log.d(TAG , "network is timeout!");
                     input = mContext.getAssets().open(LOCAL_LIST);
                }
                String jsonStr = Utils.getStringFromInputStream(input);
                // A parse failure leaves channelList as the empty list made above, which triggers
                // the asset fallback below.
                try {
                    channelList = parseJson(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                   // 频道列表为空时走本地文件
                if (channelList.size() == 0) {
                    jsonStr = Utils.getStringFromInputStream(mContext.getAssets()  .open(LOCAL_LIST));
                    channelList = parseJson(jsonStr);
                }
                Log.d(TAG, "getChannelList:" + channelList.size());
                // channelNum is the channel's position after parsing and de-duplication.
                for(int i=0;i<channelList.size();i++){
                	channelList.get(i).channelNum=i;
                }
                // The cache is replaced only after a successful load; if the asset fallback also
                // fails, the outer catch returns an empty list and keeps any previous cache.
                cachedChannelList=channelList;
            } catch (Exception e) {
                e.printStackTrace();
                channelList = Collections.emptyList();
            }
        } else {
            channelList = cachedChannelList;
        }
        return channelList;
    }

    private List<Channel> parseJson(String jsonStr) throws JSONException {
        List<Channel> channelList = new ArrayList<Channel>();
        // A missing channel_name, channel_id or url makes getString or getInt throw JSONException,
        // which aborts the whole parse.
        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String name = obj.getString(CHANNEL_NAME);
            String iconUrl = null;
            String mode = "SD"; //mode默认是SD
            List<String> subUrl = new ArrayList<String>();
            String[] typeString = {"0"};
            
            if (!obj.isNull(ICON_URL)) {
                iconUrl = obj.getString(ICON_URL);
                // Relative icon paths are made absolute by prefixing baseUri.
                if (!iconUrl.startsWith("http")) {
                    iconUrl = baseUri + iconUrl;
                }
            }
            if (!obj.isNull(MODE)) {
                mode = obj.getString(MODE);
            }
            if (!obj.isNull(TYPE)) {
                String str = obj.getString(TYPE);
                // A value such as "1|3" splits into "1" and "3".
                typeString = str.split(SPLIT);
            }
            if (!obj.isNull("second_url")){  
                JSONArray subUrlArray = obj.getJSONArray("second_url");
                for(int j=0;j<subUrlArray.length();j++) {
                    subUrl.add(subUrlArray.getString(j));
                }
            }
            
            Channel channel = new Channel(obj.getInt(CHANNEL_ID), name, obj.getString(URL), subUrl,iconUrl, mode, typeString);
            // Duplicates, as judged by Channel.equals, keep their first occurrence.
            if (!channelList.contains(channel))
                channelList.add(channel);
        }
        return channelList;

    }
    
    @Override
    public List<Program> getProgramList(int channelCode, Date date, File cacheDir, int cacheAge) {
        List<Program> programList = new ArrayList<Program>();
        Calendar c= Calendar.getInstance();
        c.setTime(date);
        // Shifting back four hours makes times before 04:00 use the previous day's list; for
        // example, 02:30 becomes 22:30 the day before, so that day's date is formatted.
        c.add(Calendar.HOUR,-4);
        date=c.getTime();
        String dateString=DateFormat.format(dateFormat, date).toString();
        File fileResponse = null;
        BufferedReader respReader = null;
        try {
            String url = String.format(programListUrl, dateString, channelCode);
            Log.d(TAG, "url:" + url);
            fileResponse = Utils.getFileFromNetwork(url, cacheDir, cacheAge);
            if (fileResponse == null ) {  // 没有获取到文件时返回空列表
                return Collections.emptyList();
            }
                respReader = new BufferedReader(new FileReader(fileResponse));
                String temp = null;
                while ((temp = respReader.readLine()) != null) {
                    Program p = new Program();
                    // Each line is split at the first pipe only, so program names containing pipes
                    // stay whole; a line with no pipe throws at strs[1], and the catch returns the
                    // programs read so far.
                    String[] strs = temp.split(SPLIT,2);
                    p.playTime = strs[0];
                    p.programName = strs[1];
                    programList.add(p);
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {  
            closeReader(respReader);
        }
        return programList;
    }
    
    private void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public int getCurrentProgramIndex(List<Program> programs, Date date) throws NumberFormatException {
        int index = -1;
        Calendar c = Calendar.getInstance();
        // The list must be in broadcast order: the loop stops at the first program starting after
        // date, so index ends as the count of earlier-or-equal programs minus one, or -1 if none.
        for (int i = 0; i < programs.size(); i++) {
            Program p = programs.get(i);
            String[] str = p.playTime.split(":");
            int hour = Integer.valueOf(str[0]);
            int min = Integer.valueOf(str[1]);
            // The calendar is reset from date on each pass so the day shifts below do not
            // accumulate.
            c.setTime(date);
            // Before 04:00 the broadcast day began yesterday, and program hours below 4 belong to
            // the next calendar day; at 01:00, a 23:00 program maps to yesterday 23:00 and is
            // counted, and a 02:00 program maps to today 02:00, which is later, so the loop stops.
            if(c.get(Calendar.HOUR_OF_DAY)<4){
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
            if(hour<4){
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, min);
            Date programDate = c.getTime();
            if (date.before(programDate)) {
                break;
            } else {
                index++;
            }
        }
        return index;
    }

}
