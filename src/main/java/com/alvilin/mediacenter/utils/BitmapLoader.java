/*
 * Loads thumbnails for media paths, HTTP images and weibo posts off the UI thread. A getBitmap
 * call returns a default bitmap at once and the decoded one on a later call. Each call checks the
 * static weak-reference cache, then queues a cancelable task on a shared pool unless the key is
 * already in progress or marked invalid. A task tries a file cache, then downloads or extracts and
 * scales the image. It reports through a Handler that stores the result, clears the working entry
 * and, a second after the last update, pings mCallback so the caller can ask again.
 */
package com.alvilin.mediacenter.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alvilin.mediacenter.R;
import com.alvilin.mediacenter.share.IWeibo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapLoader {

    private final static String TAG = BitmapLoader.class.getName();
    public final static String HTTP_STREAM = "http";
    public final static String CACHE = "CACHE";

    public enum CACHE_MODE {
        CACHE_MEMORY, CACHE_FILE, CACHE_NO,
    }

    /**
     * Byte limit that clearCache compares against the summed length of the files in the cache
     * directory; reaching it, not only exceeding it, triggers deletion.
     */
    private final static int MAX_CACHE_SIZE = 30000000;// 30M
    // 弱引用缓存
    private static HashMap<String, WeakReference<Bitmap>> sCache =
            new HashMap<String, WeakReference<Bitmap>>();
    /**
     * Shared by every BitmapLoader instance. Tasks are Cancelable so a pending decode can be
     * aborted through its Options.
     */
    private final static StopableThreadPool sExecutor = new StopableThreadPool();// 任务线程池

    /**
     * Keys whose load produced no bitmap without being cancelled. Every getBitmap overload skips
     * them, so they are never retried while the class stays loaded.
     */
    private static List<String> sInValidList = new ArrayList<String>();
    /**
     * Keys with a task queued or running. It keeps the private getBitmap from queuing the same key
     * twice, and it is cleared by the Handler or by ThumbnailThread.cancel.
     */
    private static List<String> sWorkingList = new ArrayList<String>();

    /**
     * Fallback thumbnail size, replaced by the bounds of the video default drawable in
     * initThumbnailWH when those are positive.
     */
    private static int sTHUMBNAIL_W = 106;
    private static int sTHUMBNAIL_H = 88;
    private static Bitmap sThumbnailPlay;
    private static Bitmap sDirThumbnail, sAudioThumbnail, sImageThumbnail, sVideoThumbnail,
            sTVThumbnail;

    private static String sCacheDir;
    private CACHE_MODE mCacheMode = CACHE_MODE.CACHE_MEMORY;
    private Context mContext;

    static {
        // Runs when the class loads, so sCacheDir is set before any weibo task calls
        // transformCachePath. It stays null if external storage gives no directory or the folder
        // cannot be created.
        if (sCacheDir == null) {
            createCacheDir();
        }
    }

    /**
     * Carries one request key and its target size to a worker, and the decoded bitmap back to the
     * Handler. The one-argument form leaves width and height at 0.
     */
    private class Result {
        String path;
        Bitmap bm;
        int width, height;

        public Result(String path) {
            this.path = path;
        }

        public Result(String path, int w, int h) {
            this.path = path;
            this.width = w;
            this.height = h;
        }

        @Override
        public String toString() {
            return path == null ? super.toString() : path;
        }

        @Override
        public boolean equals(Object o) {
            // Two Results are equal when their paths match. With a null path, toString falls back
            // to the identity string.
            return this.toString().equals(o.toString());
        }
    }

    public interface ILoadCallback {
        public void load(Bitmap b, ImageView iv);
    }

    /**
     * Each task owns its own Options. Cancelling calls requestCancelDecode, which aborts an
     * in-progress decode and sets mCancel. createHttpBitmap and createBitmap also poll mCancel
     * between steps.
     */
    private abstract class AbsThread implements StopableThreadPool.Cancelable {

        protected BitmapFactory.Options options = new BitmapFactory.Options();

        @Override
        public void cancel() {
            options.requestCancelDecode();
        }

        /**
         * A null bitmap is treated as invalid only when the task was not cancelled. A cancelled
         * task with no bitmap still takes the update branch, so its key leaves the working list
         * without being blacklisted. Both messages are handled on the Handler's thread.
         */
        void callBack(Result res, ILoadCallback callBack) {
            if (res.bm == null && !options.mCancel) {
                mH.obtainMessage(MSG_INVALID, res).sendToTarget();
            } else {
                // A callback runs on this worker thread; the result is cached either way.
                if (callBack != null)
                    callBack.load(res.bm, null);
                mH.obtainMessage(MSG_UPDATE, res).sendToTarget();
            }
        }
    }

    private class ThumbnailThread extends AbsThread {

        Result result;

        ILoadCallback callBack;

        public ThumbnailThread(Result res) {
            this(res, null);
        }

        public ThumbnailThread(Result res, ILoadCallback callback) {

            result = res;
            callBack = callback;
        }

        @Override
        public void run() {
            Result res = result;
            try {
                // This file cache sits in the app's private cache directory under the MD5 of the
                // request path. It is separate from sCacheDir, which the weibo task uses.
                String path = mContext.getCacheDir().getAbsolutePath() + "/"
                        + BitmapLoader.getMD5(res.path.getBytes());
                res.bm = getBitmapFromCacheFile(path);
                // Returning inside try still runs finally, so a cache hit is reported through
                // callBack like a fresh decode.
                if (res.bm != null)
                    return;
                // Any key starting with "http" is downloaded and sampled. Every other path goes
                // through the video thumbnail route, which scales and rounds corners.
                if (res.path.startsWith(HTTP_STREAM)) {
                    res.bm = createHttpBitmap(res.path, options, res.width, res.height);
                } else {
                    res.bm =
                            BitmapLoader.getThumbailFromVideo(mContext, res.path, res.width,
                                    res.height);
                }

                // The decoded bitmap is written to the file cache only in CACHE_FILE mode. In the
                // other modes it lives only in the weak in-memory cache.
                if (mCacheMode == CACHE_MODE.CACHE_FILE) {
                    BitmapLoader.cacheBitmap2File(res.bm, path);
                }
                if (options.mCancel)
                    return;
            } catch (Exception e) {
                // failures are reported through callBack as an invalid path
            } finally {
                // Every outcome reaches callBack, including exceptions. Those leave res.bm null
                // and mark the key invalid unless the task was cancelled.
                callBack(res, callBack);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            // Dropping the key here lets a later getBitmap queue it again, even if the cancelled
            // task still posts a message.
            sWorkingList.remove(result.path);
            Log.w(TAG, "work cancel:" + result.path);
        }
    }

    /**
     * 异步处理微博下载图片
     */
    private class WeiboBitmapThread extends AbsThread {

        IWeibo weiBo;
        int width, height;

        public WeiboBitmapThread(IWeibo weibo, int w, int h) {
            weiBo = weibo;
            width = w;
            height = h;
        }

        @Override
        public void run() {
            String id = weiBo.getId();
            Result res = new Result(id);
            try {
                // The cache file is named by the weibo id inside sCacheDir, not by a hash of the
                // picture URL.
                String path = transformCachePath(id);
                // 看原创图片是否已缓存到手机
                Bitmap bm = getBitmapFromCacheFile(path);
                if (bm != null) {
                    res.bm = bm;
                    return;
                }
                // 是否原创图片
                bm = createHttpBitmap(weiBo.getPicture(), options, -1, -1);
                // The attached picture is decoded at full size (-1, -1 disables sampling) and then
                // cropped from its top-left corner to at most width × height. For example, 400×300
                // with a 106×88 target keeps the top-left 106×88. This branch does not write the
                // cache file.
                if (bm != null) {
                    // 剪裁成原spec分辨率
                    int w = bm.getWidth(), h = bm.getHeight();
                    w = w > width ? width : w;
                    h = h > height ? height : h;
                    bm = Bitmap.createBitmap(bm, 0, 0, w, h);
                    res.bm = bm;
                    return;
                }
                // 解析 url ,获取缩略图
                List<String> list = ParseUrl.parse2ShortUrl(weiBo.getText());
                // Short links are taken from the post text first and from the repost text only
                // when the post has none.
                if (list.isEmpty()) {
                    list = ParseUrl.parse2ShortUrl(weiBo.getRepostText());
                }
                // If neither text has a short link, get(0) throws. The Exception catch then leaves
                // res.bm null, so callBack marks the id invalid.
                String su = list.get(0), url = ParseUrl.parse2ThumbUrl(su);
                bm = createHttpBitmap(url, options, width, height);
                if (bm == null)
                    return;
                // The link thumbnail is stretched to exactly width × height, and only this bitmap
                // is saved under the id's cache path.
                bm = _scaleBitmap(bm, width, height);
                cacheBitmap2File(bm, path);
                res.bm = bm;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                callBack(res, null);
            }
        }
    }

    /**
     * @param w
     *            spec width
     * @param h
     *            spec height
     */
    public Bitmap getBitmap(IWeibo weibo, Bitmap def, int w, int h) {
        // The weibo id is the cache, working-list and invalid-list key. A null weibo just returns
        // def.
        if (weibo != null) {
            String path = weibo.getId();
            if (!sInValidList.contains(path))
                def = getBitmap(weibo.getId(), def, w, h, new WeiboBitmapThread(weibo, w, h));
        }
        return def;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this BitmapLoader.
     * So the cache and lists change on that thread, while callBack only posts from workers.
     */
    private Handler mH = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Result res = (Result) msg.obj;
            switch (msg.what) {
                case MSG_UPDATE: {
                    // Only a weak reference is kept, so a bitmap nobody else holds can be
                    // collected, and the next getBitmap will load it again.
                    sCache.put(res.path, new WeakReference<Bitmap>(res.bm));
                    // This debounces the refresh. A burst of updates produces one MSG_LOAD a
                    // second after the last one, not one per bitmap.
                    mH.removeMessages(MSG_LOAD);
                    mH.sendEmptyMessageDelayed(MSG_LOAD, LOAD_TIME_DELAYED);
                    sWorkingList.remove(res.path);
                }
                    break;
                case MSG_INVALID: {
                    sWorkingList.remove(res.path);
                    sInValidList.add(res.path);
                }
                    break;
                case MSG_LOAD: {
                    // The refresh signal passes no bitmap or view. The receiver is expected to
                    // call getBitmap again and pick results up from sCache.
                    if (mCallback != null)
                        mCallback.load(null, null);
                }
                    break;
                default:
                    break;
            }
        }
    };

    public ILoadCallback mCallback;

    private static final int MSG_UPDATE = 1;
    private static final int MSG_INVALID = 3;
    private static final int MSG_LOAD = 4;
    private static final int LOAD_TIME_DELAYED = 1000;

    public BitmapLoader(Context context, CACHE_MODE mode) {
        // Both initializers only decode drawables whose static field is still null, so later
        // instances reuse the first instance's bitmaps.
        initThumbnailWH(context);
        initDefThumbnail(context);
        mContext = context;
        mCacheMode = mode;
    }

    private static Bitmap getFromCache(String uri) {
        WeakReference<Bitmap> wr = sCache.get(uri);
        return (wr != null) ? wr.get() : null;
    }

    public Bitmap getBitmap(String uri, Bitmap def, int w, int h, ILoadCallback callback) {
        if (sInValidList.contains(uri))
            Log.w(TAG, "invalid : " + uri);
        else
            def = getBitmap(uri, def, w, h, new ThumbnailThread(new Result(uri, w, h), callback));
        return def;
    }

    public Bitmap getBitmap(String uri, Bitmap def, final int w, final int h) {
        if (sInValidList.contains(uri))
            Log.w(TAG, "invalid : " + uri);
        else
            def = getBitmap(uri, def, w, h, new ThumbnailThread(new Result(uri, w, h)));
        return def;
    }

    /**
     * An empty or null key returns def unchanged. A cache hit returns the cached bitmap. A miss
     * queues the task only when no task for that key is already working, and still returns def.
     */
    private Bitmap getBitmap(String uri, Bitmap def, final int w, final int h, AbsThread thread) {
        if (!TextUtils.isEmpty(uri)) {
            Bitmap bm = getFromCache(uri);
            if (bm != null)
                def = bm;
            else if (!sWorkingList.contains(uri)) {
                sWorkingList.add(uri);
                sExecutor.execute(thread);
            }
        }
        return def;
    }

    public void destroy() {
    }

    /**
     * 初始化缩略图宽高
     */
    public static void initThumbnailWH(Context context) {
        // Guarded by the play icon, so the bounds are read only until that icon decodes. The
        // inJustDecodeBounds pass reads only the drawable's size without allocating pixels.
        if (sThumbnailPlay == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Resources r = context.getResources();
            BitmapFactory.decodeResource(r, R.drawable.ic_video_default, opts);
            if (opts.outWidth > 0)
                sTHUMBNAIL_W = opts.outWidth;
            if (opts.outHeight > 0)
                sTHUMBNAIL_H = opts.outHeight;
            sThumbnailPlay = BitmapFactory.decodeResource(r, R.drawable.ic_thumbnail_play);
        }
    }

    public static Bitmap createBitmap(BitmapFactory.Options options, String uri, int width,
            int height) {
        if (uri == null) {
            return null;
        } else if (uri.startsWith(HTTP_STREAM)) {
            return createHttpBitmap(uri, options, width, height);
        }
        return createBitmap(uri, options, width, height);
    }

    private static Bitmap _scaleBitmap(Bitmap bm, int width, int height) {
        Matrix m = new Matrix();
        int w = bm.getWidth(), h = bm.getHeight();
        // The two axes are scaled separately, so the aspect ratio is not kept. For example, 96×96
        // to 106×88 gives sx ≈ 1.104 and sy ≈ 0.917.
        float sx = (float) width / w, sy = (float) height / h;
        m.postScale(sx, sy);
        Bitmap dump = Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
        // The input bitmap is recycled unless it came back unscaled. Callers must use only the
        // returned bitmap.
        if (dump != bm)
            bm.recycle();
        return dump;
    }

    /**
     * 生成网络图片
     */
    private static Bitmap createHttpBitmap(String uri, BitmapFactory.Options options, int target_w,
            int target_h) {
        // The whole response is read into memory first because it is decoded twice: once for
        // bounds and once for pixels.
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        Bitmap dump = null;
        try {
            URL url = new URL(uri);
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();

            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                // Cancellation is checked after each 512-byte read, so a cancelled download stops
                // within one chunk. The finally block still closes both streams.
                if (options.mCancel) {
                    return null;
                }
                baos.write(buffer, 0, length);
            }
            baos.flush();
            byte[] data = baos.toByteArray();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            
            dump = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // BitmapFactory reports a failed bounds decode as -1 sizes. This returns null before
            // any pixel allocation.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, target_w, target_h);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // This reuses the caller's Options, so its sample size and config stay changed after
            // the call.
            dump = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return dump;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(is);
            CloseUtils.closeIO(baos);
        }
        return null;
    }

    /**
     * 生成本地图片
     */
    private static Bitmap createBitmap(String uri, BitmapFactory.Options options, int target_w,
            int target_h) {
        Bitmap dump = null;
        try {
            // A null Options is replaced locally. Such a call cannot be cancelled, because no one
            // else holds the object.
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(uri, options);
            // As with HTTP, only a successful and uncancelled bounds pass leads to the sampled
            // pixel decode. A missing file gives -1 sizes here.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, target_w, target_h);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            dump = BitmapFactory.decodeFile(uri, options);// 获取图片资源
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return dump;
    }

    public static Bitmap getThumbailFromImage(BitmapFactory.Options options, String uri,
            int width, int height) {
        if (uri == null) {
            return null;
        } else if (uri.startsWith(HTTP_STREAM)) {
            return createHttpBitmap(uri, options, width, height);
        }
        return createBitmap(uri, options, width, height);
    }

    public static Bitmap getThumbailFromVideo(Context context, String uri, int width, int height) {
        if (uri == null)
            return null;
        else {
            // The MICRO_KIND frame is scaled to width × height, which recycles the frame. The
            // rounding step then recycles the scaled copy, so only its new bitmap survives.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(uri, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bm != null) {
                bm = getRoundedCornerBitmap(context, _scaleBitmap(bm, width, height), 10f);
            }
            return bm;
        }
    }

    /**
     * 获取圆角图片，播放视频类型的图片使用
     */
    private static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, float roundPx) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The rounded rectangle is drawn first. SRC_ATOP then paints the source only where that
        // shape is opaque, which clips the corners.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        bitmap.recycle();
        Rect srcRect = new Rect(-w / 2, -h / 2, w, h);
        // The play overlay is drawn only when initThumbnailWH has decoded it.
        if (sThumbnailPlay != null)
            canvas.drawBitmap(sThumbnailPlay, srcRect, rectF, paint);
        return output;
    }

    /***
     * 缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bm, int w, int h) {
        return _scaleBitmap(bm, w, h);
    }

    private static int computeSampleSize(BitmapFactory.Options opt, int target_width,
            int target_height) {
        int size = 1;
        if (target_width > 0 && target_height > 0) {
            // The area ratio uses integer division before the square root. For example, 1000×800
            // over 100×80 gives 100, sqrt 10, sample size 10. For 300×200 over 106×88, 60000/9328
            // is 6, sqrt ≈ 2.45, and the ceiling is 3. A zero or negative target keeps size 1.
            size = (int) Math.ceil(Math.sqrt(opt.outWidth * opt.outHeight
                    / (target_width * target_height)));
            // This floor matters when the source is smaller than the target, because the integer
            // ratio is then 0.
            if (size < 1)
                size = 1;
        }
        return size;
    }

    public static void initDefThumbnail(Context context) {
        Resources r = context.getResources();
        sDirThumbnail = (sDirThumbnail == null ? BitmapFactory.decodeResource(r,
                R.drawable.ic_dir) : sDirThumbnail);
        sAudioThumbnail = (sAudioThumbnail == null ? BitmapFactory.decodeResource(r,
                R.drawable.ic_music_default) : sAudioThumbnail);
        sImageThumbnail = (sImageThumbnail == null ? BitmapFactory.decodeResource(r,
                R.drawable.ic_img_default) : sImageThumbnail);
        sVideoThumbnail = (sVideoThumbnail == null ? BitmapFactory.decodeResource(r,
                R.drawable.ic_video_default) : sVideoThumbnail);
        sTVThumbnail = (sTVThumbnail == null ? BitmapFactory.decodeResource(r,
                R.drawable.ic_tv_default) : sTVThumbnail);
    }

    /**
     * 通过type的值决定使用什么默认图片
     */
    public static Bitmap getDefThumbnail(int type) {
        // Types 6, 2 and 8, 7, and 3 and 4 select the audio, TV, image and directory icons. Every
        // other value falls back to the video icon, which may still be null before
        // initDefThumbnail runs.
        switch (type) {
            case 6:
                return sAudioThumbnail;
            case 2:
            case 8:
                return sTVThumbnail;
            case 7:
                return sImageThumbnail;
            case 3:
            case 4:
                return sDirThumbnail;
            default:
                return sVideoThumbnail;
        }
    }

    public static Bitmap getDirBitmap() {
        return sDirThumbnail;
    }

    public static Bitmap getVideoDefBitmap() {
        return sVideoThumbnail;
    }

    public static Bitmap getImageDefBitmap() {
        return sImageThumbnail;
    }

    public static Bitmap getAudioDefBitmap() {
        return sAudioThumbnail;
    }

    public static Bitmap getTVDefBitmap() {
        return sTVThumbnail;
    }

    private static final char[] HEXDIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static MessageDigest sMESSAGEDIGEST;
    static {
        try {
            // If MD5 is unavailable, sMESSAGEDIGEST stays null and getMD5 returns null.
            sMESSAGEDIGEST = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static String getMD5(byte[] source) {
        if (sMESSAGEDIGEST == null)
            return null;
        // digest() finishes the hash and resets the shared instance, so each call hashes only its
        // own bytes.
        sMESSAGEDIGEST.update(source);
        byte tmp[] = sMESSAGEDIGEST.digest();
        char str[] = new char[32];
        for (int i = 0, k = 0; i < 16; i++) {
            byte byte0 = tmp[i];
            // The byte is sign-extended before the shift, and masking keeps only the high nibble.
            // For example, 0xA3 (-93) becomes 0xFFFFFFA3, which shifts to ...FFA and masks to 'a',
            // and the low nibble gives '3'.
            str[k++] = HEXDIGITS[byte0 >>> 4 & 0xf];
            str[k++] = HEXDIGITS[byte0 & 0xf];
        }
        return new String(str);
    }

    private static void createCacheDir() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir != null) {
            String cache_dir = dir.getAbsolutePath() + "/com.alvilin.togicplayer/";
            File cache = new File(cache_dir);
            // sCacheDir is assigned only when the folder already exists or is created now. The
            // stored value keeps its trailing slash.
            if (cache.exists() || cache.mkdir()) {
                sCacheDir = cache_dir;
            }
        }
    }

    private static String transformCachePath(String path) {
        return sCacheDir + "/" + path;
    }

    /**
     * 将本地文件转化为图像
     * 
     * @param path
     *            文件路径
     * @return Bitmap
     */
    public static Bitmap getBitmapFromCacheFile(String path) {
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(f);
                    // decodeStream returns null for content it cannot parse. That null reaches
                    // callers as a cache miss, the same as a missing file.
                    return BitmapFactory.decodeStream(fis);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    CloseUtils.closeIO(fis);
                }
            }
        }
        return null;
    }

    /**
     * 缓存图像到指定的文件里
     * 
     * @param bm
     *            源图像对象
     * @param path
     *            缓存文件路径
     */
    public static void cacheBitmap2File(Bitmap bm, String path) {
        if (bm != null && path != null) {
            File f = new File(path);
            // An existing file is never overwritten. createNewFile also returns false if another
            // writer created the file in between, and then nothing is written.
            if (!f.exists()) {
                FileOutputStream fos = null;
                ByteArrayOutputStream baos = null;
                try {
                    if (f.createNewFile()) {
                        fos = new FileOutputStream(f);
                        baos = new ByteArrayOutputStream();
                        // The bitmap is compressed fully into memory and then written in one call.
                        bm.compress(Bitmap.CompressFormat.PNG, 85, baos);
                        fos.write(baos.toByteArray());
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    CloseUtils.closeIO(baos);
                    CloseUtils.closeIO(fos);
                }
            }
        }
    }

    /**
     * 清理缓存目录，如果超出最大限制的话
     */
    public static void clearCache() {
        if (sCacheDir != null) {
            File f = new File(sCacheDir);
            if (f.exists()) {
                final File[] fs = f.listFiles();
                long size = 0L;
                // Only the direct children's lengths are summed.
                for (File ff : fs) {
                    size += ff.length();
                }
                if (size >= MAX_CACHE_SIZE) {
                    // Once the limit is reached, every listed file is deleted, not just enough to
                    // get under the limit. The deletion runs on a new thread, so the caller does
                    // not wait for it.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            for (File ff : fs) {
                                ff.delete();
                            }
                        };
                    };
                    t.start();
                }
            }
        }
    }
}
