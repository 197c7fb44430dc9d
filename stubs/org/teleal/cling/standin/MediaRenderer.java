// Stand-in for a DLNA media renderer on the network (a TV): AVTransport keeps the URI, transport
// state and a position that advances with time while playing; RenderingControl keeps mute. It
// fetches a URI it is given (HTTP GET or open) and refuses one that can't be fetched. The track
// duration comes from the res duration of the URI's metadata, else from the MP4 header of the media
// fetched (read as the soft-decoder stand-in reads it); without either it plays on unbounded.
package org.teleal.cling.standin;

import com.alvilin.mediacenter.player.VlcMediaPlayer;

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
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.Item;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MediaRenderer {
    private final RemoteDevice device;
    private String uri;
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long duration = -1; // ms, -1 when unknown
    private long position; // ms, as of 'since' while playing
    private long since;
    private boolean mute;

    @SuppressWarnings("rawtypes")
    MediaRenderer() {
        device = new RemoteDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes("mediacenter-renderer".getBytes()).toString())),
                new DeviceDetails("Stand-in TV (renderer)"), "Mediacenter stand-in MediaRenderer 1.0",
                new Service(new UDAServiceType("AVTransport")) {
                    public void invoke(ActionInvocation invocation) throws ActionException {
                        avTransport(invocation);
                    }
                }, new Service(new UDAServiceType("RenderingControl")) {
                    public void invoke(ActionInvocation invocation) throws ActionException {
                        renderingControl(invocation);
                    }
                });
    }

    public RemoteDevice getDevice() {
        return device;
    }

    private void avTransport(ActionInvocation inv) throws ActionException {
        StandInNetwork.checkInstance(inv);
        if ("SetAVTransportURI".equals(inv.getActionName())) {
            String newUri = StandInNetwork.input(inv, "CurrentURI");
            if (newUri == null || newUri.isEmpty()) {
                throw new ActionException(ErrorCode.INVALID_ARGS, "No CurrentURI");
            }
            String meta = StandInNetwork.input(inv, "CurrentURIMetaData");
            String[] error = new String[1];
            long media = fetch(newUri, error);
            setUri(newUri, meta == null ? "" : meta, error[0], media);
            return;
        }
        synchronized (this) {
            long now = position();
            switch (inv.getActionName()) {
                // This stub ignores the Speed input that AVTransport's Play takes, so playback
                // always advances at wall-clock rate through position().
                case "Play":
                    requireMedia();
                    position = duration >= 0 && now >= duration ? 0 : now;
                    since = System.currentTimeMillis();
                    state = TransportState.PLAYING;
                    break;
                case "Pause":
                    if (state != TransportState.PLAYING) {
                        throw new ActionException(ErrorCode.TRANSITION_NOT_AVAILABLE, "Not playing: " + state);
                    }
                    state = TransportState.PAUSED_PLAYBACK;
                    break;
                case "Stop":
                    position = 0;
                    if (uri != null) {
                        state = TransportState.STOPPED;
                    }
                    break;
                case "Seek":
                    seek(StandInNetwork.input(inv, "Unit"), StandInNetwork.input(inv, "Target"));
                    break;
                // This stub fills only TrackDuration, TrackURI and AbsTime, while AVTransport also
                // defines Track, TrackMetaData, RelTime, RelCount and AbsCount; getOutput gives
                // null for those.
                case "GetPositionInfo":
                    inv.setOutput("TrackDuration", formatTime(Math.max(duration, 0)));
                    inv.setOutput("TrackURI", uri == null ? "" : uri);
                    inv.setOutput("AbsTime", formatTime(now));
                    break;
                case "GetCurrentTransportActions":
                    inv.setOutput("Actions", state == TransportState.PLAYING ? "Pause,Stop,Seek"
                            : state == TransportState.PAUSED_PLAYBACK ? "Play,Stop,Seek"
                            : uri != null ? "Play,Seek" : "");
                    break;
                default:
                    throw new ActionException(ErrorCode.INVALID_ACTION, inv.getActionName());
            }
        }
    }

    private synchronized void setUri(String newUri, String meta, String fetchError, long mediaDuration) throws ActionException {
        position = 0;
        state = TransportState.STOPPED;
        if (fetchError != null) {
            uri = null;
            duration = -1;
            throw new ActionException(ErrorCode.RESOURCE_NOT_FOUND, newUri + ": " + fetchError);
        }
        uri = newUri;
        duration = durationOf(meta);
        if (duration < 0) {
            duration = mediaDuration;
        }
    }

    private void requireMedia() throws ActionException {
        if (uri == null) {
            throw new ActionException(ErrorCode.TRANSITION_NOT_AVAILABLE, "No media");
        }
    }

    private void seek(String unit, String target) throws ActionException {
        // This stub accepts only the two time units and moves to the same point from the track's
        // start for both; AVTransport also defines count and track-number seek modes.
        if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
            throw new ActionException(ErrorCode.SEEK_MODE_NOT_SUPPORTED, String.valueOf(unit));
        }
        requireMedia();
        long to = parseTime(target);
        if (to < 0 || (duration >= 0 && to > duration)) {
            throw new ActionException(ErrorCode.ILLEGAL_SEEK_TARGET, String.valueOf(target));
        }
        position = to;
        since = System.currentTimeMillis();
    }

    /** The position now; reaching the end of a known duration stops there. */
    private long position() {
        // This stub decodes no media: the position is wall-clock time since the last Play or Seek,
        // counted only while the state is PLAYING.
        if (state == TransportState.PLAYING) {
            long now = System.currentTimeMillis();
            position += now - since;
            since = now;
            if (duration >= 0 && position >= duration) {
                position = duration;
                state = TransportState.STOPPED;
            }
        }
        return position;
    }

    private void renderingControl(ActionInvocation inv) throws ActionException {
        StandInNetwork.checkInstance(inv);
        String channel = StandInNetwork.input(inv, "Channel");
        if (channel != null && !"Master".equals(channel)) {
            throw new ActionException(ErrorCode.INVALID_ARGS, "No channel " + channel);
        }
        synchronized (this) {
            if ("GetMute".equals(inv.getActionName())) {
                inv.setOutput("CurrentMute", mute ? "1" : "0");
            } else if ("SetMute".equals(inv.getActionName())) {
                String desired = String.valueOf(StandInNetwork.input(inv, "DesiredMute"));
                if (!desired.matches("(?i)1|0|true|false|yes|no")) {
                    throw new ActionException(ErrorCode.INVALID_ARGS, "DesiredMute " + desired);
                }
                mute = desired.matches("(?i)1|true|yes");
            } else {
                // In this stub, ListPresets and SelectPreset, which RenderingControl requires,
                // land here with INVALID_ACTION, as does any action but GetMute and SetMute.
                throw new ActionException(ErrorCode.INVALID_ACTION, inv.getActionName());
            }
        }
    }

    /** The duration (ms) in the media's MP4 header, else -1; error[0] says why it can't be fetched. */
    private static long fetch(String uri, String[] error) {
        try {
            URLConnection c = new URL(uri).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 300) {
                error[0] = "HTTP " + ((HttpURLConnection) c).getResponseCode();
                return -1;
            }
            byte[] head;
            try (InputStream in = c.getInputStream()) {
                head = in.readNBytes(64 * 1024); // a stream has no end: only its head
            }
            int ms = VlcMediaPlayer.probe(new ByteArrayInputStream(head))[0];
            return ms > 0 ? ms : -1;
        } catch (Exception e) {
            error[0] = e.toString();
            return -1;
        }
    }

    private static long durationOf(String meta) {
        try {
            List<Item> items = new DIDLParser().parse(meta).getItems();
            Res res = items.isEmpty() ? null : items.get(0).getFirstResource();
            return res == null || res.getDuration() == null ? -1 : parseTime(res.getDuration());
        } catch (Exception e) {
            return -1;
        }
    }

    /** "H+:MM:SS[.F+]" in ms, or -1. */
    static long parseTime(String s) {
        if (s == null || !s.trim().matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
            return -1;
        }
        String[] p = s.trim().split(":");
        return (Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60) * 1000
                + Math.round(Double.parseDouble(p[2]) * 1000);
    }

    static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
