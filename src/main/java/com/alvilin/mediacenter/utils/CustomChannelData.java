/*
 * Builds the custom channel list from plain-text channel files found on mounted storage.
 * findCustomFilePaths walks each mount recursively and collects the canonical paths of files
 * ending in .tv or tvlist.txt; getCustomChannels then reads those files line by line into a map
 * keyed by channel name that keeps insertion order. A name not seen before becomes a new channel
 * with the next free number, while a repeated name only adds its URL to that channel's backups.
 * The passed channel list seeds the map and is consumed while free numbers are looked up.
 */
package com.alvilin.mediacenter.utils;

import android.content.Context;

import com.alvilin.mediacenter.entity.TVInfo;
import com.alvilin.tv.channel.entity.Channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomChannelData {
    /**
     * Existing channels go in first, so they keep their order and later lines with the same name
     * extend them instead of creating duplicates; indexNum carries the next candidate channel
     * number across all files.
     */
    public static List<TVInfo> getCustomChannels(Context context, List<TVInfo> customTVInfoList, List<String> pathList) {
        LinkedHashMap<String, TVInfo> customTVInfoMap = new LinkedHashMap<String, TVInfo>();
        for(TVInfo tvInfo : customTVInfoList) {
            customTVInfoMap.put(tvInfo.getName(), tvInfo);
        }
        int indexNum = 0;
        for(String path : pathList) {
            File defaultFile = new File(path);
            BufferedReader br = null;
            try {
                // Each file is decoded with the charset Utils.getCharset reports for it; an
                // exception while opening or reading one file is printed, the finally block closes
                // its reader, and the loop moves on to the next path.
                String encode = Utils.getCharset(defaultFile);
                InputStreamReader is = new InputStreamReader(new FileInputStream(defaultFile),encode);
                br = new BufferedReader(is);
                String temp = null;
                while(true) {
                    temp = br.readLine();
                    if(null != temp) {
                        try {
                            // each line is "name url", separated by whitespace or a comma
                            String[] strs = temp.split("\\s{1,}|\\,",2);
                            String name = strs[0].trim();
                            String url = strs[1].trim();
                            if(strs.length == 2 && !"".equals(name) && !"".equals(url)) {
                                TVInfo tvInfo = customTVInfoMap.get(name);
                                if(null == tvInfo) {
                                    // The number is refreshed before each new channel so that it
                                    // steps over ids still held by the remaining seeded entries.
                                    indexNum = getChannelNum(customTVInfoList, indexNum);
                                    addNewChannel(customTVInfoMap, name, url, indexNum++);
                                } else {
                                    addPathToBackup(customTVInfoMap, tvInfo, url);
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();                            
                        }
                    } else {
                        break;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.closeIO(br);
            }
        }
        List<TVInfo> customTVInfos = new ArrayList<TVInfo>(customTVInfoMap.values());
        LogUtil.d("** alvilin player **", "---------------->in getCustomChannels,size:"+customTVInfos.size());
        return customTVInfos;
    }
    
    // skips channel numbers already taken by the leading entries of the list
    private static int getChannelNum(List<TVInfo> customTVInfoList, int indexNum) {
        // Only the head is checked, so this relies on the seeded list being in ascending id order,
        // and the removals change the caller's list; with ids 0,1,3 and indexNum 0 it removes two
        // entries and returns 2, the new channel takes 2, and the next call removes 3 and returns
        // 4.
        while(customTVInfoList.size() > 0 && customTVInfoList.get(0).getId() == indexNum) {
            customTVInfoList.remove(0);
            indexNum++;
        }
        return indexNum;
    }
    
    private static void addNewChannel(LinkedHashMap<String, TVInfo> customTVInfoMap, String name, String url, int indexNum) {
        Channel channel = new Channel(indexNum, name, url, "");
        TVInfo tvInfo = new TVInfo(channel, 8);
        customTVInfoMap.put(name, tvInfo);
    }
    
    private static void addPathToBackup(LinkedHashMap<String, TVInfo> customTVInfoMap, TVInfo tvInfo, String url) {
        // A URL that Utils.findSameUrl already finds among the backups is ignored; the put stores
        // the same object under its existing name, which leaves the map order unchanged.
        if(!Utils.findSameUrl(tvInfo.getBackUP(), url)) {
            tvInfo.addPathToBackup(url);
            customTVInfoMap.put(tvInfo.getName(), tvInfo);
        }
    }

    public static List<String> findCustomFilePaths() {
        List<String> files = Utils.getMountedStorage();
        List<String> pathList = new ArrayList<String>();
        for(String path : files) {
            File rootFile = new File(path);
            // Mount roots that are missing or hidden are not searched at all.
            if(rootFile.exists() && !rootFile.isHidden()) {
                findCustomFiles(rootFile, pathList);
            }
        }
        return pathList;
    }
    
    private static void findCustomFiles(File root, List<String> pathList) {
        if(root.isHidden()) {
            return;
        }
        if(root.isDirectory()) {
            // listFiles returns null when a directory can't be listed, and that directory is then
            // skipped; hidden entries at any depth are pruned by the check above.
            File[] files = root.listFiles();
            if(null != files) {
                for(File file : files) {
                    findCustomFiles(file, pathList);
                }
            }
        } else {
            addFile(root, pathList);
        }  
    }
    
    private static void addFile(File  file, List<String> pathList) {
        if(file.exists()) {
            try {
                // Canonical paths make one file reached through different mount paths or links
                // count only once in the contains check; the suffix test also accepts names such
                // as "mytvlist.txt".
                String path = file.getCanonicalPath();
                if((path.endsWith(".tv") || path.endsWith("tvlist.txt")) && !pathList.contains(path)) {
                    LogUtil.d("** alvilin player **", "----------->in addFile,path:"+path);
                    pathList.add(path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
