// Stand-in for a DLNA media server on the network: ContentDirectory Browse over a local folder
// (sub-folders are containers, video, audio and image files are items, hidden files are left out;
// an item's duration is read from its MP4 header).
// Object ids are "0" for the folder and "0/<relative path>" below it. A jlhttp server on 127.0.0.1
// serves the files at the items' res URLs.
package org.teleal.cling.standin;

import com.alvilin.mediacenter.player.VlcMediaPlayer;

import net.freeutils.httpserver.HTTPServer;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class MediaServer {
    private static final Map<String, String> MIME = new HashMap<String, String>();
    static {
        String[] table = { "video/mp4 mp4 m4v", "video/x-matroska mkv", "video/x-msvideo avi", "video/x-flv flv f4v",
                "video/mp2t ts", "video/3gpp 3gp", "video/quicktime mov", "video/x-ms-wmv wmv", "video/x-ms-asf asf",
                "video/webm webm", "video/mpeg mpg mpeg vob", "video/vnd.rn-realvideo rm rmvb", "audio/mpeg mp3",
                "audio/mp4 m4a", "audio/aac aac", "audio/x-wav wav", "audio/flac flac", "audio/ogg ogg",
                "image/jpeg jpg jpeg", "image/png png", "image/gif gif", "image/bmp bmp" };
        for (String row : table) {
            String[] p = row.split(" ");
            for (int i = 1; i < p.length; i++) {
                MIME.put(p[i], p[0]);
                HTTPServer.addContentType(p[0], p[i]);
            }
        }
    }

    private final File root;
    private final RemoteDevice device;
    private final HTTPServer http;
    private volatile ServerSocket socket;
    private final String base;

    @SuppressWarnings("rawtypes")
    MediaServer(File folder) throws IOException {
        root = folder.getCanonicalFile();
        http = new HTTPServer() {
            @Override
            protected ServerSocket createServerSocket() throws IOException {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
                return socket = s;
            }
        };
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dlna-media-server");
            t.setDaemon(true);
            return t;
        }));
        http.getVirtualHost(null).addContext("/{*}", new HTTPServer.FileContextHandler(root));
        startDaemon();
        base = "http://127.0.0.1:" + socket.getLocalPort();
        device = new RemoteDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(root.getPath().getBytes("UTF-8")).toString())),
                new DeviceDetails("Stand-in media server (" + root.getName() + ")"), "Mediacenter stand-in MediaServer 1.0",
                new Service(new UDAServiceType("ContentDirectory")) {
                    public void invoke(ActionInvocation invocation) throws ActionException {
                        browse(invocation);
                    }
                });
    }

    /** jlhttp's accept thread takes the daemon flag of the thread that starts it. */
    private void startDaemon() throws IOException {
        final IOException[] error = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                http.start();
            } catch (IOException e) {
                error[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    File getRoot() {
        return root;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    void stop() {
        http.stop();
    }

    private void browse(ActionInvocation inv) throws ActionException {
        if (!"Browse".equals(inv.getActionName())) {
            throw new ActionException(ErrorCode.INVALID_ACTION, inv.getActionName());
        }
        String id = String.valueOf(StandInNetwork.input(inv, "ObjectID"));
        String flag = StandInNetwork.input(inv, "BrowseFlag");
        long start = number(inv, "StartingIndex");
        long count = number(inv, "RequestedCount");
        File file = resolve(id);
        DIDLContent didl = new DIDLContent();
        int total;
        if ("BrowseDirectChildren".equals(flag)) {
            if (!file.isDirectory()) {
                throw new ActionException(ErrorCode.NO_SUCH_OBJECT, "Not a container: " + id);
            }
            List<File> children = children(file);
            total = children.size();
            for (long i = start; i < total && (count == 0 || i < start + count); i++) {
                File child = children.get((int) i);
                add(didl, child, id + "/" + child.getName());
            }
        } else {
            throw new ActionException(ErrorCode.INVALID_ARGS, "BrowseFlag " + flag);
        }
        try {
            inv.setOutput("Result", new DIDLParser().generate(didl));
        } catch (Exception e) {
            throw new ActionException(ErrorCode.ACTION_FAILED, e.toString(), e);
        }
        inv.setOutput("NumberReturned", String.valueOf(didl.getContainers().size() + didl.getItems().size()));
        inv.setOutput("TotalMatches", String.valueOf(total));
        inv.setOutput("UpdateID", "0");
    }

    private static long number(ActionInvocation inv, String name) throws ActionException {
        String s = StandInNetwork.input(inv, name);
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new ActionException(ErrorCode.INVALID_ARGS, name + " " + s);
        }
    }

    private File resolve(String id) throws ActionException {
        try {
            File file = "0".equals(id) ? root : id.startsWith("0/") ? new File(root, id.substring(2)).getCanonicalFile() : null;
            if (file != null && file.exists() && (file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator))) {
                return file;
            }
        } catch (IOException e) {
            // an id that is no path is no object
        }
        throw new ActionException(ErrorCode.NO_SUCH_OBJECT, id);
    }

    private static String mimeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME.get(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** Folders first, then media files, each by name. */
    private static List<File> children(File dir) {
        List<File> list = new ArrayList<File>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!f.isHidden() && (f.isDirectory() || mimeOf(f) != null)) {
                list.add(f);
            }
        }
        list.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    private void add(DIDLContent didl, File file, String id) {
        String parentID = id.substring(0, id.lastIndexOf('/'));
        if (file.isDirectory()) {
            didl.addContainer(new Container(id, parentID, file.getName(), null, "object.container.storageFolder",
                    children(file).size()));
            return;
        }
        String mime = mimeOf(file);
        if (mime == null) {
            mime = "application/octet-stream";
        }
        String clazz = mime.startsWith("video") ? "object.item.videoItem"
                : mime.startsWith("audio") ? "object.item.audioItem.musicTrack" : "object.item.imageItem.photo";
        String name = file.getName();
        String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        didl.addItem(new Item(id, parentID, title, null, clazz,
                new Res(new ProtocolInfo("http-get:*:" + mime + ":*"), file.length(), duration(file), url(id))));
    }

    /** "HH:MM:SS" from the file's MP4 header, or null. */
    private static String duration(File file) {
        try {
            int ms = VlcMediaPlayer.probe(new FileInputStream(file))[0];
            return ms > 0 ? MediaRenderer.formatTime(ms) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String url(String id) {
        StringBuilder sb = new StringBuilder(base);
        try {
            for (String segment : id.substring(2).split("/")) {
                sb.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
