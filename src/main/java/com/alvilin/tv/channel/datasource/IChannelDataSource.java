package com.alvilin.tv.channel.datasource;

import com.alvilin.tv.channel.entity.Channel;
import com.alvilin.tv.channel.entity.Program;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 用户获取相关的频道单和节目单的概口
 */
public interface IChannelDataSource {
    
    /**
     * 返回频道文件，通过该方法需要进行json文本解析
     * 
     * @param cacheDir 当网络不可用时使用或暂时存放频道列表的缓存文件目录
     * @param cacheAge cacheDir中缓存文件的有效时长(毫秒)，为0时总是重新下载
     * @return json文本文件
     */
    File getChannelFile(File cacheDir, int cacheAge);
    
    /**
     * 对 file中解析到内存中
     * @param cacheDir 当网络不可用时使用或暂时存放频道列表的缓存文件目录
     * @param cacheAge cacheDir中缓存文件的有效时长(毫秒)，为0时总是重新下载
     * @return 返回频道列表
     */
    List<Channel> getChannelList(File cacheDir, int cacheAge);

    /**
     * 对 file中解析到内存中,按照频道的分类 来返回对应的频道列表
     * @param cacheDir 当网络不可用时使用或暂时存放频道列表的缓存文件目录
     * @param cacheAge cacheDir中缓存文件的有效时长(毫秒)，为0时总是重新下载
     * @param type 频道分类，0 返回全部频道
     * @return 按照特定频道的分类 返回特定分类的频道列表
     */
    List<Channel> getChannelList(File cacheDir, int cacheAge, int type);
    
    /**
     * 得到某个频道的当天节目单
     * @param channelCode 频道对应的编码
     * @param date 当前日期
     * @param cacheDir 当网络不可用时使用或暂时存放节目单的缓存文件目录
     * @param cacheAge cacheDir中缓存文件的有效时长(毫秒)，为0时总是重新下载
     * @return 返回节目列表对象
     */
    List<Program> getProgramList(int channelCode, Date date, File cacheDir, int cacheAge);
    
    /**
     * 根据当前系统时间,得到当前节目在节目列表中的index
     * @param programs 节目列表
     * @param date 当前时间
     * @return 当前节目的index，没有时返回-1
     * @throws NumberFormatException 
     */
    int getCurrentProgramIndex(List<Program> programs, Date date) throws NumberFormatException;
}
