/*
 * Shared constants for a DLNA/UPnP control point built on Cling: service types and names for
 * rendering, transport and content directory, Intent extra and broadcast keys, network hint text,
 * and the integer codes that callbacks and handlers exchange. Result codes are grouped by tens
 * (actions 20–38, browse 40s, subscription 50s, position 60s, transport-state values 70s), so none
 * of them collides with the handler message numbers 1–13. The static block fills the
 * transport-state map once when the class loads, and INSTANCEID is one shared unsigned value for
 * actions that take an instance argument.
 */
package com.alvilin.mediacenter.utils;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportState;

public class Constants {
    /**
     * Prefix text that ends in a colon and a space, so whatever is appended reads as its
     * continuation.
     */
    public final static String APP_NAME = "DLNA Control Point: ";
    // Service Type
    public final static UDAServiceType SERVICE_TYPE_RENDER = new UDAServiceType(
            "RenderingControl");
    /**
     * Like the render type above, UDAServiceType puts the bare name into the standard UPnP schema
     * namespace with version 1 when no version is given, so each constant matches any service
     * advertised with that type.
     */
    public final static UDAServiceType SERVICE_TYPE_AV = new UDAServiceType(
            "AVTransport");
    public final static UDAServiceType  SERVICE_TYPE_SERVER = new UDAServiceType(
            "ContentDirectory");

    // Service
    public final static String DLNA_SERVICE_RENDER_AV = "AVTransport";
    /**
     * Bare service type names, the same words the UDAServiceType constants above wrap, without
     * namespace or version, for lookups by plain string.
     */
    public final static String DLNA_SERVICE_RENDER = "RenderingControl";
    public final static String DLNA_SERVICE_SERVER = "ContentDirectory";

    // Intent param
    public final static String INTENT_LISTRENDER_TO_LISTFILE_DEVICEINFO = "INTENT_LISTRENDER_TO_LISTFILE_DEVICEINFO";
    /**
     * Each Intent key's value equals its own name, so keys stay distinct as long as the constant
     * names do.
     */
    public final static String INTENT_LISTFILE_TO_LISTFILE_OBJECTID = "INTENT_LISTFILE_TO_LISTFILE_OBJECTID";
    public final static String INTENT_LISTFILE_TO_CONTROLRENDER_URI = "INTENT_LISTFILE_TO_CONTROLRENDER_URI";
    public final static String INTENT_LISTFILE_TO_CONTROLRENDER_URIS = "INTENT_LISTFILE_TO_CONTROLRENDER_URIS";
    // Callback param
    public final static String OPERATION_CALLBACK_RENDER = "OPERATION_CALLBACK_RENDER";
    /**
     * Callback keys follow the same rule of being valued as their own names.
     */
    public final static String OPERATION_CALLBACK_SERVER = "OPERATION_CALLBACK_SERVER";

    // Common Parameter
    public final static String OPERATION_CALLBACK_ACTION_RESULT = "OPERATION_CALLBACK_ACTION_RESULT";
    public final static String OPERATION_CALLBACK_ACTION_RESULT_MSG = "OPERATION_CALLBACK_ACTION_RESULT_MSG";

    // Common Parameters(0 ~ )
    public final static int HANDLER_MESSAGE_BASE = 0;
    /**
     * Step used by the success and failure code formulas below; it is 1, unlike the other
     * *_BASE_CASE constants, which equal the tens digit of their group.
     */
    public final static int HANDLER_MESSAGE_BASE_CASE = 1;
    // Control Parameters
    public final static int HANDLER_MESSAGE_SETAVTRANSPORTURI = 1;
    /**
     * Control handler messages run 1 to 13; SETAVTRANSPORTURI through SEEK (1–5) equal the offset
     * their result codes add, e.g. PLAY 2 gives success 22 and failure 32, but the match stops at
     * 6, where GETPOSITIONINFO shares its number with the SETMUTE offset.
     */
    public final static int HANDLER_MESSAGE_PLAY = 2;
    public final static int HANDLER_MESSAGE_STOP = 3;
    public final static int HANDLER_MESSAGE_PAUSE = 4;
    public final static int HANDLER_MESSAGE_SEEK = 5;
    public final static int HANDLER_MESSAGE_GETPOSITIONINFO = 6;
    public final static int HANDLER_MESSAGE_ETTRANSPORTINFO = 7;
    public final static int HANDLER_MESSAGE_LASTCHANGE = 8;
    public final static int HANDLER_MESSAGE_FAILURE = 9;
    public final static int HANDLER_MESSAGE_SETAVTRANSPORTURI_AGAIN_DEVICE_IS_NULL = 10;
    public final static int HANDLER_MESSAGE_SETAVTRANSPORTURI_AGAIN_SERVICE_IS_NULL = 11;
    public final static int HANDLER_MESSAGE_LOADING_IMAGE = 12;
    /**
     * HANDLER_MAIN_MESSAGE_SET_URI continues the same numbering at 13, so in a switch over these
     * values it differs from every control message.
     */
    public final static int HANDLER_MAIN_MESSAGE_SET_URI = 13;

    // Callback Operation Result Code Parameters(20 ~ )
    public final static int OPERATION_CALLBACK_ACTION_BASE = 20;
    /**
     * SUCCESS equals the base 20 and FAILURE starts at 30; the *_CASE values 2 and 3 are the tens
     * digits of those two groups.
     */
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS = 20;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE = 30;
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_CASE = 2;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_CASE = 3;
    // Success Code
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_SETAVTRANSPORTURI = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE;
    /**
     * Multiplication binds before addition, so each code is 20 + 1 × n: SETAVTRANSPORTURI 21, PLAY
     * 22, STOP 23, PAUSE 24, SEEK 25, SETMUTE 26, GETMUTE 27, CHECK_STATUS 28.
     */
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_PLAY = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE
            * 2;
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_STOP = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE
            * 3;
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_PAUSE = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE
            * 4;
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_SEEK = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE
            * 5;
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_SETMUTE = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE
            * 6;
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_GETMUTE = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE
            * 7;
    public final static int OPERATION_CALLBACK_ACTION_SUCCESS_CHECK_STATUS = OPERATION_CALLBACK_ACTION_SUCCESS
            + HANDLER_MESSAGE_BASE_CASE
            * 8;
    // Failure Code
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_SETAVTRANSPORTURI = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE;
    /**
     * Same pattern on 30: SETAVTRANSPORTURI 31 up to CHECK_STATUS 38, so each failure code is its
     * success code plus 10.
     */
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_PLAY = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE
            * 2;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_STOP = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE
            * 3;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_PAUSE = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE
            * 4;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_SEEK = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE
            * 5;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_SETMUTE = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE
            * 6;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_GETMUTE = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE
            * 7;
    public final static int OPERATION_CALLBACK_ACTION_FAILURE_CHECK_STATUS = OPERATION_CALLBACK_ACTION_FAILURE
            + HANDLER_MESSAGE_BASE_CASE
            * 8;

    // Callback Browse Result Code Parameters(40 ~ )
    public final static int OPERATION_CALLBACK_BROWSE_BASE = 40;
    /**
     * Browse results go from 41 for success straight to 45 for failure, and BASE_CASE 4 is the
     * tens digit of the group.
     */
    public final static int OPERATION_CALLBACK_BROWSE_SUCCESS = 41;
    public final static int OPERATION_CALLBACK_BROWSE_FAILURE = 45;
    public final static int OPERATION_CALLBACK_BROWSE_BASE_CASE = 4;

    // Callback Subscription Result Code Parameters(50 ~ )
    public final static int OPERATION_CALLBACK_SUBSCRIPTION_BASE = 50;
    /**
     * Subscription codes follow the same shape: 51 success, 55 failure, 56 the device-removed
     * failure, and BASE_CASE 5 as the tens digit.
     */
    public final static int OPERATION_CALLBACK_SUBSCRIPTION_SUCCESS = 51;
    public final static int OPERATION_CALLBACK_SUBSCRIPTION_FAILURE = 55;
    public final static int OPERATION_CALLBACK_SUBSCRIPTION_FAILURE_DEVICE_WAS_REMOVED = 56;
    public final static int OPERATION_CALLBACK_SUBSCRIPTION_BASE_CASE = 5;

    // Callback Position Result Code Parameters(60 ~ )
    public final static int OPERATION_CALLBACK_POSITION_BASE = 60;
    /**
     * Position codes: 61 success, 65 failure, 66 the failure named for 404, and BASE_CASE 6 as the
     * tens digit.
     */
    public final static int OPERATION_CALLBACK_POSITION_SUCCESS = 61;
    public final static int OPERATION_CALLBACK_POSITION_FAILURE = 65;
    public final static int OPERATION_CALLBACK_POSITION_FAILURE_404 = 66;
    public final static int OPERATION_CALLBACK_POSITION_BASE_CASE = 6;

    // Network hints and broadcasts
    public final static String HINT_NETWORK_CONNECT_WIFI = "Connect wifi!   Please wait...";
    /**
     * User-facing hint text; the runs of spaces inside each string are part of the displayed
     * message.
     */
    public final static String HINT_NETWORK_CONNECT_ETHERNET = "Connect ethernet!   Please wait...";
    public final static String HINT_NETWORK_DISCONNECT = "Network disconnect!   Please check network connect...";

    /**
     * Short tags for the connection type, separate from the hint strings above.
     */
    public final static String NETWORK_CONNECT_WIFI = "WIFI";
    public final static String NETWORK_CONNECT_ETHERNET = "ETH";

    /**
     * Broadcast action and extra names, each valued as its own name.
     */
    public final static String BROADCAST_NETWORK_STATUS = "BROADCAST_NETWORK_STATUS";
    public final static String BROADCAST_NETWORK_DISCONNECT = "BROADCAST_NETWORK_DISCONNECT";
    public final static String BROADCAST_NETWORK_SWITCH = "BROADCAST_NETWORK_SWITCH";
    public final static String BROADCAST_NETWORK_SWITCH_WIFI = "BROADCAST_NETWORK_SWITCH_WIFI";
    public final static String BROADCAST_NETWORK_SWITCH_ETHERNET = "BROADCAST_NETWORK_SWITCH_ETHERNET";
    public final static String BROADCAST_NETWORK_STATUS_VALUE = "BROADCAST_NETWORK_STATUS_VALUE";

    /**
     * Transport-state values 71–78 sit in the 70 group with CASE 7 as the tens digit; within this
     * class, the static map below is their only link to Cling's TransportState.
     */
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION = 70;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_NO_MEDIA_PRESENT = 71;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_PLAYING = 72;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_STOPPED = 73;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_PAUSED_PLAYBACK = 74;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_PAUSED_RECORDING = 75;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_TRANSITIONING = 76;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_RECORDING = 77;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_CUSTOM = 78;
    public final static int OPERATION_CALLBACK_VALUE_BASE_ACTION_CASE = 7;

    // Map of transport state to callback value
    public static final Map<TransportState,Integer> state = new HashMap<TransportState,Integer>();
    static {
        // Runs once at class load; each put ties one TransportState to its 7x value, so PLAYING
        // maps to 72 and STOPPED to 73, and get on a state not put here returns null.
        state.put(TransportState.NO_MEDIA_PRESENT, OPERATION_CALLBACK_VALUE_BASE_ACTION_NO_MEDIA_PRESENT);
        state.put(TransportState.PLAYING, OPERATION_CALLBACK_VALUE_BASE_ACTION_PLAYING);
        state.put(TransportState.STOPPED, OPERATION_CALLBACK_VALUE_BASE_ACTION_STOPPED);
        state.put(TransportState.PAUSED_PLAYBACK, OPERATION_CALLBACK_VALUE_BASE_ACTION_PAUSED_PLAYBACK);
        state.put(TransportState.PAUSED_RECORDING, OPERATION_CALLBACK_VALUE_BASE_ACTION_PAUSED_RECORDING);
        state.put(TransportState.TRANSITIONING, OPERATION_CALLBACK_VALUE_BASE_ACTION_TRANSITIONING);
        state.put(TransportState.RECORDING, OPERATION_CALLBACK_VALUE_BASE_ACTION_RECORDING);
        state.put(TransportState.CUSTOM, OPERATION_CALLBACK_VALUE_BASE_ACTION_CUSTOM);
    }
    
    /**
     * Unsigned 32-bit value 0, built once so every action call that needs an InstanceID can share
     * the same object.
     */
    public final static UnsignedIntegerFourBytes INSTANCEID = new UnsignedIntegerFourBytes(0L);
}
