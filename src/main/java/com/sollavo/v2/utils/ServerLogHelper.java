/*
 * Collects playback and player diagnostics as JSON and delivers them to the logging server in the
 * background. The single instance decides at construction whether logging is enabled; when it is
 * not, every method returns without effect and no queue or scheduler is created. Each send method
 * fills a fresh argument object and passes it to sendLog. sendLog's worker thread adds connection
 * details and a timestamp, wraps the arguments under details, and either sends the body at once or
 * queues it when offline. A one-second scheduled loop flushes the queue once a connection is
 * reported, and sendRequestToServer tags every body with the event name before sending it.
 */
package com.sollavo.v2.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.models.Model;
import com.sollavo.core.player.PlayerWrapper;
import com.sollavo.core.requests.ModelRequest;
import com.sollavo.core.requests.RecordEventRequest;
import com.sollavo.core.utils.ConnectionListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class is using for sending the data to logging server. ServerLogHelper is singleton.
 * To put the arguments in log use method put, This method could chain.
 */
public class ServerLogHelper implements Runnable {

    /**
     * Keys sent as the player_action value.
     */
    public enum PlayAction {
        /**
         * Each constant's key is the string sent under player_action, so renaming a constant
         * leaves the logged value unchanged but editing its key changes it.
         */
        ACTION_PLAY("action_play"),
        ACTION_STOP("action_stop"),
        ACTION_PAUSE("action_pause"),
        ACTION_RESUME("action_resume"),
        ACTION_NEXT("action_next"),
        ACTION_PREVIOUS("action_previous"),
        ACTION_SEEK_FORWARD("action_seek_forward30"),
        ACTION_SEEK_BACKWARD("action_seek_backward30");

        String key;

        PlayAction(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static final String PLAY_ACTION_KEY = "player_action";
    private static final String PLAY_EVENT_OWNER = "action_owner";
    private static final String EXOPLAYER_EXCEPTION_KEY = "exoplayer_error";
    private static final String ACTION_KEY = "action";
    private static final String EXOPLAYER_STATE_KEY = "exoplayer_latest_state";
    private static final String EXOPLAYER_ACTION = "exoplayer_action";
    private static final String STREAMER_PLAYER_EXCEPTION_KEY = "streamer_player_error";
    private static final String STREAMER_PLAYER_STATE_KEY = "streamer_player_latest_state";
    private static final String STREAMER_PLAYER_ACTION = "streamer_player_action";
    private static final String MIN_BUFFER_KEY = "min_buffer_ms";
    private static final String MAX_BUFFER_KEY = "max_buffer_ms";
    private static final String DURATION_FOR_PLAYBACK_KEY = "duration_for_playback_ms";
    private static final String DURATION_FOR_PLAYBACK_AFTER_REBOFFER_KEY = "duration_for_playback_after_rebuffer_ms";
    private static final String SHOW_SONG_NAME_KEY = "show_song_name";
    private static final String IS_LIVE_KEY = "is_live";
    private static final String STREAM_KEY = "stream";
    private static final String EXOPLAYER_STATE_CHANGED_KEY = "exoplayer_state_changed";

    //Connection argument
    private static final String IS_CONNECTED_KEY = "is_connected";
    private static final String CONNECTION_LEVEL_KEY = "connection_level";
    private static final String CONNECTION_TYPE_KEY = "connection_type";
    private static final String IS_INTERNET_EXISTS = "is_internet_exists";


    private static final String CONNECTION_KEY = "connection";

    /**
     * sendRequestToServer adds the event/log pair to the outer body, next to details, not to the
     * argument object.
     */
    private static final String EVENT_KEY = "event";
    private static final String EVENT_NAME = "log";
    private static final String LOG_TIME = "log_time";


    /**
     * Single-thread scheduler that runs the flush loop; like delayedLogs, it is created only when
     * logging is enabled.
     */
    private ScheduledExecutorService handler;
    /**
     * Filled by sendLog worker threads and drained by the scheduled loop, both holding its lock.
     */
    private volatile ArrayList<JSONObject> delayedLogs;
    private static ServerLogHelper instance;
    private Context context;
    /**
     * Fixed at construction from the client features and false when they are absent, which makes
     * the helper a no-op for its whole lifetime.
     */
    private boolean isAvailable = false;
    /**
     * Set by callers before a play action and reset after each playable log, so it marks only the
     * next one.
     */
    private boolean isManualClick = false;

    private ServerLogHelper(Context context) {
        // The features are read only once here; because getInstance caches the first instance, a
        // later change to shouldSendLogs does not turn logging on or off.
        if (SollavoDataStore.getInstance().getClientFeatures() != null)
            isAvailable = SollavoDataStore.getInstance().getClientFeatures().shouldSendLogs();

        if (isAvailable) {
            // The context from the first getInstance call is kept and later used to read the
            // network type.
            this.context = context;
            delayedLogs = new ArrayList<>();
            handler = Executors.newScheduledThreadPool(1);
            start();
        }
    }

    public void start() {
        if (isAvailable) {
            // run() calls start() again, so the single scheduler thread polls once a second.
            handler.schedule(this, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void run() {
        if (isAvailable) {
            if (ConnectionListener.getInstatnce().checkConnection()) {
                // Queued logs are flushed only once a connection is reported; the list's lock keeps
                // logs from being added during the flush.
                if (delayedLogs != null && delayedLogs.size() > 0) {
                    synchronized (delayedLogs) {
                        for (JSONObject log : delayedLogs) {
                            sendRequestToServer(log);
                        }
                        delayedLogs.clear();
                    }
                }
            }
            start();
        }
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static ServerLogHelper getInstance(Context mContext) {
        if (instance == null) {
            instance = new ServerLogHelper(mContext);
        }
        return instance;
    }

    /**
     * This method put data to jsonObject, class jsonobject not thread save!
     */
    public synchronized ServerLogHelper put(JSONObject args, String key, Object value) {
        if (isAvailable) {
            try {
                // With the platform's JSONObject, a null value removes the key instead of storing
                // it, so a null stream url leaves stream out of the log. Any put failure is logged
                // and swallowed, and the helper is returned either way so calls can chain.
                args.put(key, value);
            } catch (Exception e) {
                Log.e("ServerLogHelper", "Cant put the argument. ERROR: " + e);
            }
        }
        return this;
    }

    /**
     *
     * @param action The playable action
     * @param streamUrl Stream url
     * @param showSongName Current song name or showname
     * @param isLive Indicate if is live mode?
     */
    public synchronized void sendPlaybleLog(PlayAction action, String streamUrl, String showSongName, boolean isLive) {
        if (isAvailable) {
            JSONObject args = new JSONObject();
            // The owner is read before the flag is cleared below. After setManulClick(true), an
            // ACTION_PLAY log carries action_owner manually and player_action action_play, and the
            // next log carries programmatically.
            put(args, PLAY_EVENT_OWNER, isManualClick() ? "manually" : "programmatically");
            put(args, PLAY_ACTION_KEY, action.getKey());
            put(args, STREAM_KEY, streamUrl);
            put(args, SHOW_SONG_NAME_KEY, showSongName);
            put(args, IS_LIVE_KEY, isLive);
            sendLog(args);
            setManulClick(false);
        }
    }

    public boolean isManualClick() {
        return isManualClick;
    }

    public void setManulClick(boolean manulClick) {
        isManualClick = manulClick;
    }

    public synchronized void sendExoplayerErrorLog(PlayerWrapper.State latestExoplayerAction, @Nullable Exception latestException) {
        if (isAvailable) {
            JSONObject args = new JSONObject();
            put(args, ACTION_KEY, EXOPLAYER_ACTION);
            // The state object is stored as it is; the exception, when present, is stored as its
            // toString text and is otherwise omitted.
            put(args, EXOPLAYER_STATE_KEY, latestExoplayerAction);
            if (latestException != null)
                put(args, EXOPLAYER_EXCEPTION_KEY, latestException.toString());
            sendLog(args);
        }
    }

    public synchronized void sendExoplayerLog(int minbBuffer, int maxBuffer, int durationForPlayback, int durationForPlaybackAfterRebofer) {
        if (isAvailable) {
            JSONObject args = new JSONObject();
            // Buffer settings share the exoplayer_action value with error and state-change logs,
            // and only the extra keys tell these logs apart.
            put(args, ACTION_KEY, EXOPLAYER_ACTION);
            put(args, MIN_BUFFER_KEY, minbBuffer);
            put(args, MAX_BUFFER_KEY, maxBuffer);
            put(args, DURATION_FOR_PLAYBACK_KEY, durationForPlayback);
            put(args, DURATION_FOR_PLAYBACK_AFTER_REBOFFER_KEY, durationForPlaybackAfterRebofer);
            sendLog(args);
        }
    }

    public synchronized void sendExoplayerStateChangedLog(String state) {
        if (isAvailable) {
            JSONObject args = new JSONObject();
            put(args, ACTION_KEY, EXOPLAYER_ACTION);
            put(args, EXOPLAYER_STATE_CHANGED_KEY, state);
            sendLog(args);
        }
    }


    /**
     * Makes a blocking HTTP request and returns true only if its content can be read; an unknown
     * host or any other I/O error gives false. It is reached only from sendLog's worker thread
     * through getConnectionIfo, so the wait stays off the caller's thread.
     */
    private static boolean checkInternetExists() {
        try {
            URL url = new URL("http://www.google.com");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            try {
                urlc.getContent();
            } finally {
                urlc.disconnect();
            }
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * This method create connection argument, which consist of such params is_connected,
     * connection_level, connection_type, is_internet_exists.
     * This param will add to every request in JSON object in string "connection"
     */
    private JSONObject getConnectionIfo() {
        // Each call fills its own object, so concurrent senders do not share one.
        JSONObject connectionParams = new JSONObject();
        if (isAvailable) {
            // Records network type, signal level, the listener's connection check and the live
            // probe together; when logging is off, the object stays empty.
            put(connectionParams, CONNECTION_TYPE_KEY, ConnectionListener.getInstatnce().getNetworkType(context));
            put(connectionParams, CONNECTION_LEVEL_KEY, ConnectionListener.getInstatnce().getNetworkSignal());
            put(connectionParams, IS_CONNECTED_KEY, ConnectionListener.getInstatnce().checkConnection());
            put(connectionParams, IS_INTERNET_EXISTS, checkInternetExists());
        }
        return connectionParams;
    }


    /**
     * This method put connection parameter to TO param JSON objects
     * and init sending request to server.
     */
    private synchronized void sendLog(final JSONObject arguments) {
        if (isAvailable) {
            try {
                // A new thread per log keeps the network probe and the send off the caller, which
                // only pays for starting the thread while it holds the helper's lock.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process
                                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        // The argument object is changed on the worker thread after sendLog
                        // returns, so callers must not reuse it. These put calls wait for the
                        // helper's lock just like any send method does.
                        put(arguments, CONNECTION_KEY, getConnectionIfo());
                        // The time is taken when the worker runs, not when the log was requested,
                        // formatted as day.month.two-digit year followed by
                        // hours:minutes:seconds:milliseconds in the default locale.
                        put(arguments, LOG_TIME, new SimpleDateFormat("dd.MM.yy HH:mm:ss:SSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()))
                        );
                        JSONObject requestBody = new JSONObject();

                        try {
                            // The server body nests all the arguments under details.
                            requestBody.put("details", arguments);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The connection is checked after the probe; when offline, the body waits
                        // in delayedLogs until run finds a connection, and the event key is added
                        // only when it is finally sent.
                        if (!ConnectionListener.getInstatnce().checkConnection()) {
                            synchronized (delayedLogs) {
                                delayedLogs.add(requestBody);
                            }
                        } else {
                            sendRequestToServer(requestBody);
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                Log.e("ServerLogHelper", "Cant send the log. ERROR: " + e);
            }
        }
    }

    private void sendRequestToServer(JSONObject requestBody) {
        if (isAvailable) {
            put(requestBody, EVENT_KEY, EVENT_NAME);
            // The response is only written to the log; a failed request is not queued again.
            RecordEventRequest.getLogRequest(EVENT_NAME, requestBody).send(new ModelRequest.ResponseHandler() {
                @Override
                public void onSuccess(ModelRequest request, Model model) {
                    Log.d("ServerLogHelper", "All is good. Log request was successfully sent");
                }

                @Override
                public void onFailure(ModelRequest request, Throwable throwable, String str) {
                    Log.d("ServerLogHelper", "Error in sending Log request");
                }
            });
        }
    }

}
