/*
 * Turns a video page address into a thumbnail URL or a list of playable stream URLs by fetching
 * pages with Jsoup and matching page text against site-specific patterns. parse2ThumbUrl fetches
 * the page once and picks a handler by substring tests on its final base URI. Most handlers scan
 * script tags with a regex and strip the label and quotes from the first match. parse2Videos picks
 * a stream resolver by substring tests on the given address, and falls back to outside resolver
 * queries (PARSE_FLVCD and the flvcat servlet) when a list comes back empty. All members are
 * static, and every network call blocks the calling thread.
 */
package com.alvilin.mediacenter.utils;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseUrl {
	    private final static String TAG = "com.alvilin.mediacenter.ParseUrl";

	    /**
	     * Each SITE_ value is tested with String.contains, so it can match anywhere in an address,
	     * including its query string. The order of the tests in parse2ThumbUrl and parse2Videos
	     * decides which handler wins when several values match.
	     */
	    private static final String SITE_SINA = "sina.com.cn/";
	    private static final String SITE_SOHU = "sohu.com/";
	    private static final String SITE_YOUKU = "v.youku.com/";
	    private static final String SITE_TUDOU = "tudou.com";
	    private static final String SITE_KU6 = "v.ku6.com/";
	    private static final String SITE_56 = "56.com/";
	    private static final String SITE_LETV = "letv.com/";
	    private static final String SITE_6CN = "6.cn/";
	    private static final String SITE_YIXIA = "yixia.com/";
	    private static final String SITE_IFENG = "v.ifeng.com/";
	    private static final String SITE_CNTV = "cntv.cn/";
	    private static final String SITE_WASU = "wasu.cn";
	    private static final String SITE_QQ = "v.qq.com";
	    private static final String SITE_PPTV = "v.pptv.com/";
	    private static final String SITE_IQIYI = "iqiyi.com/";
	    
	    
	    /**
	     * Format templates in which String.format fills each %s with an id scraped from a page.
	     * TUDOU_M3U8 takes three pieces of one id.
	     */
	    private static final String YOUKU_LINK = "http://v.youku.com/player/getPlayList/VideoIDS/%s//timezone/+08/version/5/source/out?password=&ran=2513&n=3a"; 
	    private static final String YOUKU_M3U8 = "http://v.youku.com/player/getM3U8/vid/%s/type//video.m3u8";
	    private static String KU6_LINK = "http://v.ku6.com/repaste.htm?url=%s";
	    private static final String QQ_LINK = "http://vpic.video.qq.com//%s_160_90_3.jpg";
	    
	    
	    private static final String SHORTURI_REGEX = "http://t.cn/[a-zA-Z0-9]+";
	    private static final String SOHU_OPEN = "http://share.vrs.sohu.com/Video_Share.action?url=%s";
	    private static final String SOHU_M3U8 = "http://my.tv.sohu.com/ipad/%s.m3u8";
	    private static final String SOHU_M3U8_ = "http://hot.vrs.sohu.com/ipad%s.m3u8";
	    private static final String TUDOU_M3U8 = "http://m3u8.tdimg.com/%s/%s/%s/3.m3u8";
	    /**
	     * Format codes passed as the hd parameter of the flvcat query in parseBy51Tv.
	     */
	    private static final int MP4 = 1;
	    private static final int M3U8 = 2;
	    private static final int FLV = 3; 
	    
	    /**
	     * Compiled once and reused by every parse2ShortUrl call.
	     */
	    private static final Pattern SHORTURI__PATTERN =
	            Pattern.compile(SHORTURI_REGEX, Pattern.DOTALL);
	    private static final String PARSE_FLVCD = "http://www.flvcd.com/parse.php?flag=one&format=real&kw=%s";
	    
	    private static final String PARSE_FLVURL = "http://www.flvurl.net/?url=%s";

	    /**
	     * Returns the rest of the line after the first "pic:" found in any script tag, or null if
	     * there is none. The label, single quotes and commas are then removed, so pic:'x.jpg',
	     * becomes x.jpg.
	     */
	    private static String parseSina(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("pic:.*");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("pic:|'|,", "").trim();
	            }
	        }
	        return null;
	    }

	    /**
	     * Shared by parseYouKu and parseTYoukuM3u8. It finds "videoId2= " (including the space) in
	     * the first script tag that contains it and returns the rest of the line with the label
	     * and single quotes removed, so videoId2= 'abc' gives abc. Returns null if no script tag
	     * contains it.
	     */
	    private static String getYouKuVideoId2(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("videoId2= .*");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("videoId2=|'", "").trim();
	            }
	        }
	        return null;
	    }

	    /**
	     * Needs a second request. The id is put into YOUKU_LINK, the reply's text is parsed as
	     * JSON, and the logo field of the first data entry is the result. It returns null only
	     * when no id is found; a malformed reply throws JSONException to the caller.
	     */
	    private static String parseYouKu(Document doc)
	            throws JSONException, IOException {
	        String videoid = getYouKuVideoId2(doc);
	        if (videoid == null) {
	            return null;
	        }
	        String data = document(String.format(YOUKU_LINK, videoid)).text();
	        JSONObject object = new JSONObject(data);
	        JSONArray ja = object.getJSONArray("data");
	        return ja.getJSONObject(0).getString("logo");
	    }

	    /**
	     * group(0) includes the label as well as the value, which is why the label, both quote
	     * kinds and commas are stripped afterwards; pic = "x.jpg" gives x.jpg.
	     */
	    private static String parseTuDou(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("pic = \"(.*?)\"");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("pic =|'|\"|,", "").trim();
	            }
	        }
	        return null;
	    }

	    /**
	     * Receives the base URI rather than the page, because the cover comes from the SOHU_OPEN
	     * share query. The page address is URL-encoded into that query, and the text of the first
	     * coverurl element in the reply is returned.
	     */
	    private static String parseSohu(String url)
	            throws IOException {
	        return document(String.format(SOHU_OPEN, URLEncoder.encode(url))).getElementsByTag("coverurl").first().text();
	    }

	    /**
	     * Tries a cover: "..." entry in the page's scripts first. Only when none matches does it
	     * make a second request through KU6_LINK with the page's base URI. It then reads the first
	     * coverurl element and returns null if the reply has none.
	     */
	    private static String parseKu6(Document doc)
	            throws IOException {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("cover: \"(.*?)\"");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("cover:|\"|,|'", "").trim();
	            }
	        }
	        String url = String.format(KU6_LINK, URLEncoder.encode(doc.baseUri()));
	        es = document(url).getElementsByTag("coverurl");
	        return es.first() != null ? es.first().text() : null;
	    }

	    /**
	     * Matches a JSON-style img":"..." entry. The \\\\ alternative in the strip pattern removes
	     * backslashes, which turns an escaped value such as a\/b.jpg into a/b.jpg.
	     */
	    private static String parse56(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("img\":\"(.*?)\"");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("img\":|\"|,|'|\\\\", "").trim();
	            }
	        }
	        return null;
	    }

	    /**
	     * Works like parseSina, but the value must be in double quotes: pic:"x.jpg" gives x.jpg.
	     */
	    private static String parseLeTV(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("pic:\"(.*?)\"");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("pic:|\"|,|'", "").trim();
	            }
	        }
	        return null;
	    }

	    /**
	     * Returns the src of the first img inside the first element with class summary, or null
	     * when no element has that class.
	     */
	    private static String parse6(Document doc) {
	        Elements es = doc.getElementsByClass("summary");
	        for (Element e : es) {
	            Elements ess = e.getElementsByTag("img");
	            return ess.first().attr("src");
	        }
	        return null;
	    }

	    private static String parseYiXia(Document doc) {
	        return null;
	    }

	    /**
	     * Expects a space after the colon, as in img": "x.jpg". Only the label and the double
	     * quotes are stripped.
	     */
	    private static String parseIFeng(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("img\": \"(.*?)\"");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("img\":|\"", "").trim();
	            }
	        }
	        return null;
	    }

	    /**
	     * The ^ anchor is used without MULTILINE, so it matches only when the script body begins
	     * with flvImgUrl="..."; the same text later in a script is not found.
	     */
	    private static String parseCNTV(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("^flvImgUrl=\"(.*?)\"");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return s.replaceAll("flvImgUrl|=|\"", "").trim();
	            }
	        }
	        return null;
	    }

	    /**
	     * Builds the thumbnail address instead of reading one from the page. The alphanumeric
	     * value of vid:"..." is put into QQ_LINK, so vid:"abc12" fills the template with abc12.
	     */
	    private static String parseQQ(Document doc) {
	        Elements es = doc.getElementsByTag("script");
	        Pattern pattern = Pattern.compile("vid:\"([a-zA-Z0-9]+?)\"");
	        for (Element e : es) {
	            Matcher mt = pattern.matcher(e.html());
	            if (mt.find()) {
	                String s = mt.group(0);
	                return String.format(QQ_LINK, s.replaceAll("vid:|\"", "").trim());
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * Every page fetch in this class goes through here, with a 6000 ms timeout and a fixed
	     * iPad-style user agent. Jsoup follows redirects, so baseUri() of the result is the final
	     * address.
	     */
	    private static Document document(String url)
	            throws IOException {
	        return Jsoup.connect(url).timeout(6000).userAgent("AppleCoreMedia/1.0.0.7B367 " +
	                "(iPad; U; CPU OS 4_3_3 like Mac OS X)").get();
	    }
	    
	   
	    /**
	     * Dispatches on the base URI after redirects, not on url, so a short link is matched by
	     * the site it leads to. The tests run in the order written and the first match wins; with
	     * no match the result is null. Network and JSON errors propagate to the caller.
	     */
	    public static String parse2ThumbUrl(String url) throws IOException, JSONException {
	        Document doc = document(url);
	        String baseUrl = doc.baseUri();
	        Log.i(TAG, "parse video thumbnail from " + url);
	        return baseUrl.contains(SITE_YOUKU) ? parseYouKu(doc)
	                : baseUrl.contains(SITE_SINA) ? parseSina(doc)
	                : baseUrl.contains(SITE_SOHU) ? parseSohu(baseUrl)
	                : baseUrl.contains(SITE_TUDOU) ? parseTuDou(doc)
	                : baseUrl.contains(SITE_KU6) ? parseKu6(doc)
	                : baseUrl.contains(SITE_56) ? parse56(doc)
	                : baseUrl.contains(SITE_LETV) ? parseLeTV(doc)
	                : baseUrl.contains(SITE_6CN) ? parse6(doc)
	                : baseUrl.contains(SITE_YIXIA) ? parseYiXia(doc)
	                : baseUrl.contains(SITE_IFENG) ? parseIFeng(doc)
	                : baseUrl.contains(SITE_CNTV) ? parseCNTV(doc)
	                : baseUrl.contains(SITE_QQ) ? parseQQ(doc)
	                : null;
	    }

	   
	    
	    /**
	     * Collects every SHORTURI_REGEX match in order of appearance, duplicates included. Returns
	     * null for null input and an empty list when nothing matches.
	     */
	    public static List<String> parse2ShortUrl(String content) {
	        if (content == null) {
	            return null;
	        }
	        List<String> list = new ArrayList<String>();
	        Matcher m = SHORTURI__PATTERN.matcher(content);
	        while (m.find()) {
	            list.add(m.group(0));
	        }
	        return list;
	    }

	    /**
	     * Appends to the list it is given and returns it, so earlier entries are kept. It queries
	     * PARSE_FLVCD with the encoded url, cuts the page HTML between two marker strings, and
	     * adds the href of every link in that slice. A missing marker makes substring throw; any
	     * failure is logged and the list comes back with whatever was added before it.
	     */
	    private static List<String> parseByFlvCd(List<String> list, String url) {
	        try {
	            Document doc = document(String.format(
	                    PARSE_FLVCD, URLEncoder.encode(url)));
	            String data = doc.html();
	            Log.d(TAG, data);
	            // html(String) replaces the document's contents with the slice and returns the
	            // document, so the link search below sees only the slice.
	            Element element = doc.html(data.substring(data.indexOf("下载地址"),
	                    data.indexOf("花费时间")));
	            Elements as = element.getElementsByTag("a");

	            for (Element e : as) {
	                list.add(e.attr("href"));
	                Log.i(TAG, "get Video url : " + e.attr("href"));
	            }
	        } catch (Exception e1) {
	            e1.printStackTrace();
	            Log.e(TAG, "parse error!");
	        }
	        return list;
	    }
	    
	    /**
	     * The first fetch is made only to learn the redirected base URI, which is then sent to
	     * PARSE_FLVURL. Links are taken from the text after the marker string inside the
	     * previewbox div, and only absolute http or https hrefs are kept. A missing div or marker
	     * raises an exception that is printed, and the list is returned as far as it was filled.
	     */
	    private static List<String> parseByFlvUrl(List<String> list, String url) {
	        try {
	            Document doc = document(url);
	            url = doc.baseUri();

	            doc = document(String.format(
	                    PARSE_FLVURL, URLEncoder.encode(url)));

	            Element div = doc.getElementById("previewbox");
	            Elements as = doc.html(div.html().split("网址如下")[1]).getElementsByTag("a");
	            for (Element e : as) {
	                String href = e.attr("href");
	                if (href.startsWith("http://") | href.startsWith("https://")) {
	                    list.add(href);
	                    Log.i(TAG, "get Video url  : " + href);
	                }
	            }
	        } catch (Exception e1) {
	            e1.printStackTrace();
	        }
	        return list;
	    }
	    
	    /**
	     * Queries the flvcat servlet with the encoded url, the hd code and a random UUID token. It
	     * then reads the XML reply as GBK and collects the text of every flvurl element, matching
	     * the tag name case-insensitively. It always returns a list: empty when the request fails,
	     * and keeping the entries added before any parse error.
	     */
	    private static List<String> parseBy51Tv(String url, int hd) {
	        String query = String.format(
	                "http://service.51tv.com/flvcatServlet?maxd=1&sourceUrl=%s&hd=%s&token=%s",
	                URLEncoder.encode(url), String.valueOf(hd), UUID.randomUUID());

	        InputStream inputStream = null;
	        InputStreamReader isReader = null;
	        List<String> retval = new ArrayList<String>();
	        try {
	            inputStream = url2InputStream(query);
	            // request failed
	            if (inputStream == null) {
	                return retval;
	            }

	            XmlPullParser parser = Xml.newPullParser();
	            isReader = new InputStreamReader(inputStream, "GBK");
	            parser.setInput(isReader);
	            int eventType = parser.getEventType();
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	                switch (eventType) {
	                case XmlPullParser.START_TAG:
	                    String name = parser.getName();
	                    if (name.equalsIgnoreCase("flvurl")) {
	                        // nextText() leaves the parser on the end tag, so the following next()
	                        // continues after this element.
	                        retval.add(parser.nextText());
	                    }
	                    break;
	                default:
	                    break;
	                }
	                eventType = parser.next();
	            }
	        } catch (XmlPullParserException e2) {
	            e2.printStackTrace();
	        } catch (IOException e2) {
	            e2.printStackTrace();
	        } finally {
	            CloseUtils.closeIO(inputStream);
	            CloseUtils.closeIO(isReader);
	        }
	        return retval;
	    }
	    
	    /**
	     * Runs at most two rounds. In each round the first matching site rule fills the list; if
	     * the list is empty the MP4 flvcat query is tried, and a non-empty list ends the loop. For
	     * an address that matches no rule: round one appends flvcd links, then tries MP4, then
	     * M3U8. Round two passes that M3U8 list into parseByFlvCd, so a non-empty M3U8 result ends
	     * the loop there.
	     */
	    public static List<String> parse2Videos(String url) throws IOException {
	        List<String> list = new ArrayList<String>();
	        for (int i = 0; i < 2; i++) {
	            if (url.contains(SITE_TUDOU)) {
	                list = parseByFlvCd(list, url);
	            } else if (url.contains(SITE_YOUKU)) {
	                list = parseTYoukuM3u8(url);
	            } else if (url.contains(SITE_PPTV)) {
	                list = parseBy51Tv(url, M3U8);
	            } else if (url.contains(SITE_SOHU)) {
	                list = parseSohuM3u8(url);
	            } else if (url.contains(SITE_IQIYI)) {
	                list = parseBy51Tv(url, M3U8);
	            } else if (url.contains(SITE_WASU)) {
	                String playUrl = parseWasuUrl(url);
	                if (playUrl != null) {
	                    list.add(playUrl);
	                }
	            } else if (url.contains(SITE_QQ)) {
	                // The flvcd fallback runs only when the MP4 query returns an empty list, and
	                // it receives that empty list.
	                list = parseBy51Tv(url, MP4);
	                if(list.isEmpty()) {
	                    list = parseByFlvCd(list, url);
	                }
	            } else {
	                list = parseByFlvCd(list, url);
	            }
	            if (list.isEmpty()) {
	                list = parseBy51Tv(url, MP4);
	            }
	            if (!list.isEmpty()) {
	                break;
	            }
	            // This result is not checked here. The next round's branch either appends to it or
	            // replaces it, and after the second round it is returned as it is.
	            list = parseBy51Tv(url, M3U8);
	        }
	        return list;
	    }

	    /**
	     * Returns the address Jsoup ended on after following redirects, which resolves a short
	     * link to its target.
	     */
	    public static String baseUri(String url) throws IOException {
	        Document doc = document(url);
	        return doc.baseUri();
	    }
	    
	    /**
	     * Gets the vid from the SOHU_OPEN reply, then picks the template by the original url:
	     * addresses containing my.tv.sohu.com/ use SOHU_M3U8 and all others use SOHU_M3U8_. A
	     * failed request gives an empty list.
	     */
	    private static List<String> parseSohuM3u8(String url) {
	        List<String> list = new ArrayList<String>();
	        Document document;
	        try {
	            document = document(String.format(
	                    SOHU_OPEN, URLEncoder.encode(url)));
	        } catch (IOException ex) {
	            ex.printStackTrace();
	            return list;
	        }
	        String vid = document.getElementsByTag("vid").first().text();
	        
	        if (url.indexOf("my.tv.sohu.com/") != -1) {
	            list.add(String.format(SOHU_M3U8, vid));
	        } else {
	            list.add(String.format(SOHU_M3U8_, vid));
	        }
	        return list;
	    }

	    /**
	     * Builds the YOUKU_M3U8 address from the page's videoId2 value without a further request.
	     * The list is empty when the id is missing, and fetch errors propagate.
	     */
	    private static List<String> parseTYoukuM3u8(String url) throws IOException {
	        List<String> list = new ArrayList<String>();
	        Document document = document(url);
	        String videoid = getYouKuVideoId2(document);
	        if (videoid != null) {
	            list.add(String.format(YOUKU_M3U8, videoid));
	        }
	        return list;
	    }
	    
	    /**
	     * Reads the page line by line with its own HttpClient and stops at the first line
	     * containing _playUrl. The value is the text between the first pair of single quotes, so
	     * var _playUrl = 'x.mp4'; gives x.mp4. Returns null on a non-200 status, when no line
	     * matches, or on any exception.
	     */
	    private static String parseWasuUrl(String args) {
	        String m_playUrl = null;

	        InputStream is = null;
	        BufferedReader br = null;
	        HttpEntity entity = null;
	        HttpClient httpClient = new DefaultHttpClient();
	        try {
	            HttpGet get = new HttpGet(args);
	            HttpResponse response = httpClient.execute(get);
	            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                entity = response.getEntity();
	                is = entity.getContent();
	                br = new BufferedReader(new InputStreamReader(is));
	                String temp = null;
	                while ((temp = br.readLine()) != null) {
	                    if (temp.contains("_playUrl")) {
	                        // A matching line with no single quote throws here, and the catch
	                        // below turns that into a null result.
	                        m_playUrl = temp.split("'")[1];
	                        break;
	                    }
	                }
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            CloseUtils.closeIO(is);
	            CloseUtils.closeIO(br);
	            if (entity != null) {
	                try {
	                    // Drains whatever remains of the body so the connection can be released
	                    // before shutdown.
	                    entity.consumeContent();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	            // Also closes the connection of a reply whose body was not read.
	            httpClient.getConnectionManager().shutdown();
	        }
	        return m_playUrl;
	    }
	    
	    /**
	     * Returns the src of the first source element on the page, or null when the page has none
	     * or the fetch fails.
	     */
	    private static String parseTententM3u8(String url) throws IOException {
	        try {
	            Document document = document(url);
	            Elements elements = document.getElementsByTag("source");
	            if (elements.size() > 0) {
	                return elements.get(0).attr("src");
	            } else {
	                return null;
	            }
	        } catch (Exception e1) {
	            e1.printStackTrace();
	        }
	        return null;
	    }
	    
	    /**
	     * Reads the raw page and looks for a line shorter than 30 characters that contains iid:.
	     * The id after the colon is split into characters 0–2, 3–5 and the rest to fill
	     * TUDOU_M3U8, so iid: 123456789 fills the template with 123, 456 and 789.
	     */
	    private static String parseTuDouM3u8(String url) throws IOException {

	        InputStream is = url2InputStream(url);
	        BufferedReader br = new BufferedReader(new InputStreamReader(is));
	        String temp = null;

	        try {
	            while ((temp = br.readLine()) != null) {
	                String iid = null;
	                if (temp.length() < 30 && temp.contains("iid:")) {
	                    iid = temp.split(":")[1].trim();
	                    return String.format(TUDOU_M3U8, iid.substring(0, 3), iid.substring(3, 6),
	                            iid.substring(6, iid.length()));
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            CloseUtils.closeIO(is);
	            CloseUtils.closeIO(br);
	        }
	        return null;
	    }
	    

	    // the caller closes the returned stream; null when the request fails
	    private static InputStream url2InputStream(String url) {

	        InputStream inputStream = null;

	        HttpClient httpClient = new DefaultHttpClient();
	        HttpGet get = new HttpGet(url);
	        try {
	            HttpResponse response = httpClient.execute(get);
	            // Any status other than 200 gives null, the same result as a thrown request, so
	            // callers cannot tell these cases apart.
	            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                HttpEntity entity = response.getEntity();
	                inputStream = entity.getContent();
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        // Without a stream for the caller, nothing else releases the connection.
	        if (inputStream == null) {
	            httpClient.getConnectionManager().shutdown();
	        }
	        return inputStream;
	    }
}
