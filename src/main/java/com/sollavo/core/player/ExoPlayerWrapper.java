/*
 * Plays a stream URL or local file through ExoPlayer and maps the player's callbacks onto the
 * PlayerWrapper state machine that callers use. setDataSource stores the URL while IDLE.
 * prepareAsync builds the track selector, load control, OkHttp-backed data sources and a media
 * source chosen by the URL's extension, then prepares the player. The ExoPlayer, audio,
 * media-source and track-selector callbacks feed back into setState and into the isError flag. A
 * watchdog runnable ticks once a second from prepareAsync until READY, and again after an error,
 * counting stall and error seconds; it may restart the player, or stop and release it. Buffer
 * sizes live in static fields that the constructor may overwrite from client feature settings, so
 * every instance shares them.
 */
package com.sollavo.core.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.clients.PlaybackDataStore;
import com.sollavo.core.models.ClientFeaturesModel;
import com.sollavo.core.utils.LocaleUtils;
import com.sollavo.core.utils.Logger;
import com.sollavo.core.utils.SollavoApplication;
import com.sollavo.v2.utils.ServerLogHelper;
import com.bralevio.v2.rc.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class ExoPlayerWrapper extends PlayerWrapper implements ExoPlayer.EventListener, AudioRendererEventListener,
    AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, TrackSelector.InvalidationListener
{

   private static final String TAG = "ExoPlayerWrapper";
   public static final String PLAYBACK_ACTION = "playbackAction";

   /**
    * Data sources built with useBandwidthMeter true feed transfer figures into this meter, and the
    * adaptive track selection reads its estimate; being static, it is shared by every instance.
    */
   private  static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
   /**
    * Defaults for the allocator and DefaultLoadControl. These fields are static and non-final, so
    * a positive value from the client settings in any constructor call replaces them for all later
    * instances too.
    */
   private static int BUFFER_SEGMENT_SIZE = 64 * 1024;
   private static int MIN_BUFFER_MS = 15000;    // 15000
   private static int MAX_BUFFER_MS = 30000;   // 30000
   private static int BUFFER_SEGMENT_COUNT = 256; // 256

   /**
    * Minimum load retries passed to the HLS and extractor media sources.
    */
   private static int MIN_LOAD_RETRY_COUNT = 5;
   /**
    * Watchdog restarts allowed before a live show is stopped instead; with 1, the first long stall
    * restarts the player and the second stops it.
    */
   private static int MIN_RELOAD_COUNT = 1;
   // period of time the player will buffer before playing the video. 6sec
   private static int MIN_PLAYABLE_DURATION = 6000;
   // buffered duration when the player is rebuffering in milliseconds.
   private static int MIN_PLAYABLE_DURATION_AFTER_REBUFFER = 1500;

   // in seconds, checked once per TIME_INTERVAL
   private static int MIN_BUFFERING_TIME = MIN_PLAYABLE_DURATION * 3 / 1000;
   /**
    * Watchdog tick period in milliseconds; each tick adds one to the stall or error counter, so
    * the counts read as seconds.
    */
   private static int TIME_INTERVAL = 1000; // 1 second

   /**
    * Null until prepareAsync and again after release; rewinds, isSeekEnabled and
    * getCurrentPlaybackParameters call it without a null check, so they need a prepared player.
    */
   private SimpleExoPlayer _player;
   private MediaCodecRenderer _audioTrackRenderer;

   /**
    * Set by setDataSource only while IDLE, or directly by changePlayedUrl; prepareAsync refuses to
    * run while it is null or empty.
    */
   private String _streamUrl;
   /**
    * Last volume requested through setVolume; prepareAsync resets it to 1 for each new player.
    */
   private float _currentVolume;
   /**
    * Built in prepareAsync before the data source factories, which read it and userAgent when they
    * are created.
    */
   private OkHttpClient okHttpClient;
   private DataSource.Factory mediaDataSourceFactory;
   private String userAgent;
   /**
    * Created in prepareAsync on the calling thread's looper; media sources deliver their load
    * events to this wrapper through it.
    */
   private Handler mainHandler;
   private DefaultTrackSelector trackSelector;

   /**
    * Consecutive watchdog ticks spent in STATE_BUFFERING without an error.
    */
   private int bufferingSecsCount = 0;
   /**
    * Consecutive watchdog ticks with an error on a live show; reaching MIN_BUFFERING_TIME stops
    * playback.
    */
   private int errorBufferingSecCount = 0;
   /**
    * Set by player and load errors (load errors keep it only for live shows) and cleared when the
    * player reaches READY; it switches the watchdog to the error countdown.
    */
   private boolean isError = false;
   /**
    * Set through setInternetLost; while true the watchdog keeps ticking with its stall counters
    * held at zero.
    */
   private boolean internetLost = false;
   /**
    * Restarts done by the watchdog for the current stream; compared with MIN_RELOAD_COUNT.
    */
   private int reInitCount = 0;
   /**
    * Set by removeBufferingListener so that a tick which still runs exits at once; prepareAsync
    * and onPlayerError clear it before posting again.
    */
   private boolean isKillListener = false;

   /**
    * Bound to the looper of the thread that constructs the wrapper, so every watchdog tick,
    * including its restartPlayer and release calls, runs on that thread.
    */
   private Handler handler = new Handler();
   /**
    * This watchdog runs once per TIME_INTERVAL while the player prepares, buffers or has an
    * error. It re-creates the player once after a long stall. After a second stall, or a long
    * error on a live show, it stops and releases the player. It stops re-posting itself whenever
    * hasToContinue ends up false.
    */
   private Runnable bufferingListener = new Runnable()
   {
      @Override
      public void run()
      {
         // After removeBufferingListener a tick returns without re-posting, which ends the chain.
         if (isKillListener) {
            return;
         }

         boolean hasToContinue = true;

         // Errors and lost connectivity suspend stall counting: the stall counter and restart
         // count start over, so after the error clears a stall must again last a full
         // MIN_BUFFERING_TIME.
         if (isError || internetLost) {
            bufferingSecsCount = 0;
            reInitCount = 0;

            // Only errors with connectivity present count toward the stop; while internetLost is
            // true the watchdog just keeps ticking.
            if (isError && !internetLost) {
               // Live shows get a countdown: the eighteenth error tick in a row stops playback,
               // records ACTION_STOP, releases the player and shows the connection error.
               // On-demand shows keep ticking with no limit.
               if(PlaybackDataStore.getInstance().isPlayedShowLive()) {
                  errorBufferingSecCount++;
                  if (errorBufferingSecCount >= MIN_BUFFERING_TIME) {
                     Log.d(TAG, "No need re-init player any more. Stop it and release");
                     // stop runs before release because release nulls _player, after which stop
                     // could only change the state.
                     stop();
                     PlaybackServiceHelper.setLastAction(PlaybackService.ACTION_STOP);
                     release();
                     errorBufferingSecCount = 0;
                     hasToContinue = false;
                     String message = LocaleUtils.getInstance().getString(R.string.connection_error_message);
                     // A Toast failure is caught and printed rather than thrown out of the
                     // handler's run.
                     try {
                        Toast.makeText(SollavoApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               } else {
                  Log.d(TAG,"Played show isn't live. Do not need to use auto stopper");
                  hasToContinue = true;
               }
            }
         } else {
            // Without an error the error countdown starts over.
            errorBufferingSecCount = 0;

            // Only STATE_BUFFERING counts as a stall; any other state, or a null player, resets
            // the count.
            if(_player != null && _player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
               // check time of playback
               bufferingSecsCount++;
            } else {
               bufferingSecsCount = 0;
               errorBufferingSecCount = 0;
            }

            // MIN_BUFFERING_TIME is fixed at class load as 6000 * 3 / 1000 = 18, so the
            // constructor's override of MIN_PLAYABLE_DURATION does not change it; at one tick per
            // second a stall must last about 18 seconds.
            if (bufferingSecsCount >= MIN_BUFFERING_TIME) {
               // First stall: restartPlayer stops, releases and prepares again. prepareAsync
               // resets reInitCount to 0 and posts a fresh watchdog, so the increment after it
               // leaves reInitCount at 1 for the new player. With an empty URL prepareAsync posts
               // nothing, and the watchdog stays stopped.
               if (reInitCount < MIN_RELOAD_COUNT) {
                  Log.d(TAG,"Player in buffering already 10 seconds. Start re-init player.");
                  restartPlayer();
                  reInitCount++;
                  bufferingSecsCount = 0;
                  // restarting posts a new listener itself
                  hasToContinue = false;
               } else {
                  // A second stall stops a live show the same way as the error countdown. An
                  // on-demand show keeps buffering, and because bufferingSecsCount is not reset
                  // here, each further buffering tick logs again.
                  if(PlaybackDataStore.getInstance().isPlayedShowLive()) {
                     Log.d(TAG,"No need re-init player any more. Stop it and release");
                     stop();
                     PlaybackServiceHelper.setLastAction(PlaybackService.ACTION_STOP);
                     release();
                     reInitCount = 0;
                     bufferingSecsCount = 0;
                     hasToContinue = false;
                     String message = LocaleUtils.getInstance().getString(R.string.connection_error_message);
                     Toast.makeText(SollavoApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                  } else {
                     hasToContinue = true;
                     Log.d(TAG,"Played show isn't live. Do not need to use auto stopper");
                  }
               }
            }
         }

         // Re-posting after each tick makes the runnable a self-repeating timer; apart from this
         // line, only prepareAsync and onPlayerError post it.
         if (hasToContinue) {
            handler.postDelayed(this, TIME_INTERVAL);
         }
      }
   };

   public ExoPlayerWrapper(Context context) {
      super(context);

      // Copies positive values from the client's ExoPlayer settings over the static buffer
      // defaults; zero or negative values, missing features or missing settings keep the current
      // values for this and every later wrapper.
      if (SollavoDataStore.getInstance().getClientFeatures() != null) {
         ClientFeaturesModel.ExoplayerSettings exoplayerSettings = SollavoDataStore.getInstance().getClientFeatures().getExoplayerSettings();
         if (exoplayerSettings != null) {
            if (exoplayerSettings.getExoMinBufferMs() > 0) {
               MIN_BUFFER_MS = exoplayerSettings.getExoMinBufferMs();
            }
            if (exoplayerSettings.getExoMaxBufferMs() > 0) {
               MAX_BUFFER_MS = exoplayerSettings.getExoMaxBufferMs();
            }

            if (exoplayerSettings.getExoBufferForPlaybackMs() > 0) {
               MIN_PLAYABLE_DURATION = exoplayerSettings.getExoBufferForPlaybackMs();
            }
            if (exoplayerSettings.getExoBufferForPlaybackAfterRebufferMs() > 0) {
               MIN_PLAYABLE_DURATION_AFTER_REBUFFER = exoplayerSettings.getExoBufferForPlaybackAfterRebufferMs();
            }

            if (exoplayerSettings.getExoIndividualAllocationSize() > 0) {
               BUFFER_SEGMENT_SIZE = exoplayerSettings.getExoIndividualAllocationSize();
            }
            if (exoplayerSettings.getExoInitialAllocationCount() > 0) {
               BUFFER_SEGMENT_COUNT = exoplayerSettings.getExoInitialAllocationCount();
            }
         }
      }
   }

   @Override
   public void setDataSource(String url) {
      // Outside IDLE the URL is ignored with only a log line; reset first to change it, or use
      // changePlayedUrl.
      if (_currentState == State.IDLE) {
         _streamUrl = url;
      } else {
         Logger.logD("ExoPlayer: Can't set stream URL while player in state " + _currentState);
      }
   }

   /**
    * Runs from the watchdog; prepareAsync reuses _streamUrl to build a fresh player and post a new
    * watchdog.
    */
   private void restartPlayer() {
      Log.d(TAG,"1) Stop current playing");
      stop();
      Log.d(TAG,"2) Release current player");
      release();
      Log.d(TAG,"3) Re-init player");
      prepareAsync();
   }

   private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
      // Wraps the OkHttp factory in DefaultDataSourceFactory so non-HTTP URIs such as local files
      // are also readable. It reads okHttpClient and userAgent at call time, so it must run after
      // prepareAsync sets them.
      return new DefaultDataSourceFactory(_context, useBandwidthMeter ? BANDWIDTH_METER : null, buildHttpDataSourceFactory(useBandwidthMeter));
   }

   /**
    * With useBandwidthMeter false it passes null, so manifest and playlist loads do not feed the
    * meter.
    */
   private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
      return new OkHttpDataSourceFactory(okHttpClient, userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
   }

   @Override
   public String getDataSource() {
      return _streamUrl;
   }

   @Override
   public void prepareAsync() {
      prepareAsync(true);
   }

   @Override
   public void prepareAsync(boolean autoStart) {
      // An empty or null URL returns before anything is built, leaving _player and the watchdog as
      // they were.
      if (TextUtils.isEmpty(_streamUrl)) {
         Logger.logE("ExoPlayer: stream url cannot be null");
         return;
      }

      // Counters start over and the watchdog is posted before the player exists; its first tick,
      // one interval later, finds the player being prepared.
      bufferingSecsCount = 0;
      reInitCount = 0;
      isKillListener = false;
      handler.postDelayed(bufferingListener, TIME_INTERVAL);

      mainHandler = new Handler();
      // 1. Create a default TrackSelector
      TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
      // init registers this wrapper for onTrackSelectionsInvalidated.
      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
      trackSelector.init(this);

      Context context;
      // Falls back to the application context when the wrapper was built with a null one.
      if (_context != null) {
         context = _context;
      } else {
         context = SollavoApplication.getAppContext();
      }

      // Each allocation is BUFFER_SEGMENT_SIZE bytes, 64 KiB by default. The load control loads
      // below MIN_BUFFER_MS, stops above MAX_BUFFER_MS, and needs MIN_PLAYABLE_DURATION ms
      // buffered to start, or MIN_PLAYABLE_DURATION_AFTER_REBUFFER after a rebuffer.
      DefaultAllocator defaultAllocator = new DefaultAllocator(true, BUFFER_SEGMENT_SIZE);
      LoadControl loadControl = new DefaultLoadControl(defaultAllocator, MIN_BUFFER_MS, MAX_BUFFER_MS,
              MIN_PLAYABLE_DURATION, MIN_PLAYABLE_DURATION_AFTER_REBUFFER);
      // Reports the buffer settings in effect for this player to the server log.
      ServerLogHelper.getInstance(context)
              .sendExoplayerLog(MIN_BUFFER_MS, MAX_BUFFER_MS, MIN_PLAYABLE_DURATION, MIN_PLAYABLE_DURATION_AFTER_REBUFFER);

      // EXTENSION_RENDERER_MODE_PREFER gives extension decoders priority over platform decoders
      // when both are available.
      _player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
              trackSelector, loadControl);


      _player.addListener(this);
      _player.setAudioDebugListener(this);
      // With autoStart false the player prepares but waits; onPlayerStateChanged then reports
      // PREPARED instead of STARTED at READY.
      _player.setPlayWhenReady(autoStart);

      // A new player starts at full volume, so the stored volume is reset to match; an earlier
      // setVolume is not applied to it.
      _currentVolume = 1f;

      userAgent = Util.getUserAgent(context, "ExoPlayerWrapper");
      // OkHttp retries connection failures and follows redirects before ExoPlayer sees an error.
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
          .retryOnConnectionFailure(true)
          .followRedirects(true);

      // A client feature can limit the client to HTTP/1.1.
      if (SollavoDataStore.getInstance().getClientFeatures() != null && SollavoDataStore.getInstance().getClientFeatures().isExcludeHttp2()) {
         clientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
      }

      okHttpClient = clientBuilder.build();

      // This factory reports to the bandwidth meter and is used for SmoothStreaming and DASH
      // chunks; manifests and playlists use a factory without the meter.
      mediaDataSourceFactory = buildDataSourceFactory(true);

      // Anything starting with "http", https included, is parsed as a URL; anything else is
      // treated as a local file path.
      Uri streamUri = (_streamUrl.startsWith("http") ? Uri.parse(_streamUrl) : Uri.fromFile(new File(_streamUrl)));
      MediaSource videoSource = buildMediaSource(streamUri, null);

      // 4. Prepare the player with the source.
      _player.prepare(videoSource, true, true);

      // State moves to PREPARING only when autoStart is true; otherwise it stays as it was until
      // READY reports PREPARED.
      if (autoStart) {
         setState(State.PREPARING, TAG + "prepareAsync");
      }
   }

   /**
    * Picks the source class from an extension: overrideExtension with a dot added, else the URI's
    * last path segment. Both callers pass null, so the segment decides. For example, "index.m3u8"
    * infers TYPE_HLS and builds an HlsMediaSource, "manifest.mpd" gives DASH, and a segment with
    * no known extension gives TYPE_OTHER and an ExtractorMediaSource.
    */
   private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
      int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
              : !TextUtils.isEmpty(uri.getLastPathSegment()) ? uri.getLastPathSegment() : "");
      switch (type) {
         case C.TYPE_SS:
            return new SsMediaSource(uri, buildDataSourceFactory(false),
                    new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
         case C.TYPE_DASH:
            return new DashMediaSource(uri, buildDataSourceFactory(false),
                    new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
         case C.TYPE_HLS:
            // HLS and extractor sources retry failed loads at least MIN_LOAD_RETRY_COUNT times
            // before reporting an error.
            return new HlsMediaSource(uri, buildDataSourceFactory(false), MIN_LOAD_RETRY_COUNT, mainHandler, this);
         case C.TYPE_OTHER:
            return new ExtractorMediaSource(uri, buildDataSourceFactory(false), new DefaultExtractorsFactory(), MIN_LOAD_RETRY_COUNT,
                    mainHandler, this, null);
         default: {
            throw new IllegalStateException("Unsupported type: " + type);
         }
      }
   }

   @Override
   public void setPlayingSpeed(final float speed, final float pitch) {
      // Applies speed and pitch on a new background thread, so this returns before the change
      // takes effect; _player is read twice, and a release in between would throw the
      // NullPointerException caught here.
      new Thread(new Runnable() {
         @Override
         public void run() {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, pitch);
            if (_player != null) {
               try {
                  _player.setPlaybackParameters(playbackParameters);
               } catch (NullPointerException e) {
                  Log.e(TAG, "Cannot set the new parameters to the player instance", e);
               }
            }
         }
      }).start();
   }

   @Override
   public int rewinds(float seconds) {
      // Moves by seconds relative to the current position. From 5000 ms, -2.5 gives 2500 and
      // seeks; -10 gives -5000, which does not seek but is still returned. Only the lower bound of
      // zero is checked.
      long newTime = (long)(_player.getCurrentPosition() + seconds * 1000f);
      if (newTime >= 0) {
         _player.seekTo(newTime);
      }

      return (int)newTime;
   }

   public PlaybackParameters getCurrentPlaybackParameters() {
      return _player.getPlaybackParameters();
   }

   /**
    * Audio renderer callbacks, registered by setAudioDebugListener in prepareAsync, are only
    * logged; an underrun is logged as an error with its buffer figures.
    */
   @Override
   public void onAudioEnabled(DecoderCounters counters) {
      Log.d(TAG, "Exoplayer V2. onAudioEnabled");
   }

   @Override
   public void onAudioSessionId(int sessionId) {
      Log.d(TAG, "Exoplayer V2. onAudioSessionId");
   }

   @Override
   public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
      Log.d(TAG, "Exoplayer V2. onAudioDecoderInitialized");
   }

   @Override
   public void onAudioInputFormatChanged(Format format) {
      Log.d(TAG, "Exoplayer V2. onAudioInputFormatChanged");
   }

   @Override
   public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
      Log.e(TAG, "Exoplayer V2. onAudioTrackUnderrun(). " +
          "Buffer size = " + bufferSize +
          ", bufferSizeMs = " + bufferSizeMs +
          "elapsedSinceLastFeedMs = " + elapsedSinceLastFeedMs);
   }

   @Override
   public void onAudioDisabled(DecoderCounters counters) {
      Log.d(TAG, "Exoplayer V2. onAudioDisabled");
   }

   @Override
   public void changePlayedUrl(String streamUrl) {
      // Without a player, or with an empty URL, this falls back to prepareAsync, which does
      // nothing for an empty URL. Otherwise it keeps the player and swaps the source: stop, seek
      // to 0, prepare with the state reset, then play. The URL is parsed with no local-file
      // fallback, and the watchdog is not posted again.
      _streamUrl = streamUrl;
      if (_player == null || TextUtils.isEmpty(_streamUrl)) {
         prepareAsync();
      } else {
         Uri streamUri = Uri.parse(_streamUrl);
         MediaSource videoSource = buildMediaSource(streamUri, null);

         _player.stop();
         _player.seekTo(0);
         _player.prepare(videoSource, false, true);
         _player.setPlayWhenReady(true);
         Log.d(TAG, ". Changed ondemand show and as a result, changed played URL.");
         setState(State.PREPARING, TAG  + ". Changed ondemand show and as a result, changed played URL.");
      }
   }

   /*
    * Returns if player is playing right now
    * player just need to be initialized and playWhenReady = "set to true on play and false on pause"  !!!
    */
   @Override
   public boolean isPlaying() {
      // ERROR overrides the player's own state, so a player that reports READY after an error
      // still counts as not playing.
      return _player != null
          && _currentState != PlayerWrapper.State.ERROR
          && _player.getPlaybackState() == ExoPlayer.STATE_READY
          && _player.getPlayWhenReady();
   }

   /*
    * Use this method to move position to requred millis.
    * Only applied when the player is prepared, started, paused or complete.
    */
   @Override
   public void seekTo(int millis) {
      if (EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
         _player.seekTo(millis);
      }
   }

   @Override
   public boolean isSeekEnabled() {
      // Live windows are dynamic, so they are reported as not seekable even when ExoPlayer marks
      // them seekable.
      Timeline timeline = _player.getCurrentTimeline();
      if (timeline != null) {
         Timeline.Window window = timeline.getWindow(_player.getCurrentWindowIndex(), new Timeline.Window());
         return !window.isDynamic && window.isSeekable;
      }
      return false;
   }

   /*
    * Method for main pause while playing.
    */
   @Override
   public void pause() {
      // PREPARED is not in the list, so pausing a player that was prepared without autoStart does
      // nothing.
      if (EnumSet.of(State.STARTED, State.PAUSED).contains(_currentState)) {
         _player.setPlayWhenReady(false);
         Log.d(TAG, "playing was paused manually");
         setState(State.PAUSED, TAG + "playing was paused manually");
      }
   }

   @Override
   public void start() {
      Logger.logE("ERROR: " + "start()" + " with State = " + _currentState);
      // Moves to STARTED at once instead of waiting for the READY callback; states outside the
      // list are ignored.
      if (EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
         _player.setPlayWhenReady(true);
         setState(State.STARTED);
      }
   }

   @Override
   public void forcedStop() {
      // Unlike stop, this applies in every state, leaves the position where it was, and sets
      // STOPPED even without a player.
      if (_player != null) {
         _player.stop();
      }
      setState(State.STOPPED, TAG + ". Forced stop player.");
   }

   @Override
   public void setInternetLost(boolean isInternetLost) {
      this.internetLost = isInternetLost;
   }

   @Override
   public void stop() {
      Logger.logD("stop()");
      Logger.logE("ERROR: " + "stop()" + " with State = " + _currentState);
      // STOPPED is in the list, so a second stop stops and rewinds again. The message reads
      // _currentState before setState runs, so it records the state being left.
      if (EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE, State.PREPARING).contains(_currentState)) {
           if (_player != null) {
              _player.stop();
              _player.seekTo(0);
           }

           setState(State.STOPPED, "ExoPlayerWrapper. Was stopped with state" + _currentState);
      }
   }

   @Override
   public void reset() {
      // Returning to IDLE is what lets setDataSource accept a new URL; release leaves the state
      // unchanged, so reset adds it.
      if (!_currentState.equals(State.IDLE)) {
         Log.d(TAG, "reset() the player");
         release();
         setState(State.IDLE, "reset the player");
      }
   }

   private void removeBufferingListener() {
      if (handler != null && bufferingListener != null) {
         // The flag is set before the callbacks are removed so that a tick which still runs exits
         // without re-posting; onPlayerError reads the same flag to see that the watchdog is
         // stopped.
         isKillListener = true;
         try {
            handler.removeCallbacks(bufferingListener);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void release() {
      // All of this happens only when a player exists: the listener is removed before release so
      // the wrapper stops receiving its events, then the player and track selector are nulled and
      // the watchdog removed. The state is left unchanged.
      if (_player != null) {
         _player.removeListener(this);
         _player.release();
         Logger.logE("ERROR: ExoPlayer. 'release' Remove buffering position listener");
         _player = null;
         trackSelector = null;
         removeBufferingListener();
      }
      Logger.logD("release()");
   }

   @Override
   public void setPosition(int position) {
      Logger.logV("MPS setPosition position: " + position + " player=" + _player + " _currentState=" + _currentState);
      // Unlike seekTo, this also accepts STOPPED and checks for a null player; seek exceptions are
      // logged and ignored.
      if (_player != null && EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
         try
         {
            _player.seekTo(position);
         } catch (Exception exc) {
            Logger.logV("MPS seekTo exception: " + exc);
         }
      }
   }

   @Override
   public int getPosition() {
      if (_player != null && EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
         // Player sometimes throw exception when we requesting update
         // for position (mostly when state = State.STOPPED).
         int duration = getDuration();
         // At the end the duration is returned, so the position reads as complete; with an unknown
         // duration of -1 it falls through to the player's position.
         if (_currentState == State.PLAYBACK_COMPLETE && duration >= 0) {
            return duration;
         }

         try {
            return (int)_player.getCurrentPosition();
         } catch (Exception e) {
            return -1;
         }
      }

      return -1;
   }

   @Override
   public int getDuration() {
      if (_player != null && EnumSet.of(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE).contains(_currentState)) {
         try {
            // An unknown duration (C.TIME_UNSET) is reported as -1.
            long duration = _player.getDuration();
            // The int cast wraps for durations above Integer.MAX_VALUE ms, about 24.8 days.
            return duration == C.TIME_UNSET ? -1 : (int)duration;
         } catch (Exception e) {
            return -1;
         }
      }

      return -1;
   }

   @Override
   public void setVolume(float volume, boolean isCurrentIsHigher) {
      Logger.logD("ExoPlayerWrapper setVolume volume=" + volume);

      // With no player the value is only stored for getVolume; the next prepareAsync resets it to
      // 1.
      if (_player != null) {
         _player.setVolume(volume);
      }
      _currentVolume = volume;
   }

   @Override
   public float getVolume() {
      return _currentVolume;
   }

   @Override
   public void onLoadingChanged(boolean isLoading) {
      Log.e(TAG, "onLoadingChanged(). Is loading = " + isLoading);
   }

   @Override

   public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Reaching READY clears the error flag and stops the watchdog. Stall detection is needed
      // only until playback first becomes ready; a later error posts the watchdog again.
      if (playbackState == ExoPlayer.STATE_READY) {
         if (playWhenReady) {
            setState(State.STARTED);
            Log.e(TAG, "onPlayerStateChanged() set state to STARTED. Remove buffering listener");
         } else {
            setState(State.PREPARED);
            Log.e(TAG, "onPlayerStateChanged() set state to PREPARED. Remove buffering listener");
         }

         bufferingSecsCount = 0;
         isError = false;
         removeBufferingListener();

         ServerLogHelper.getInstance(_context)
             .sendExoplayerStateChangedLog("ExoPlayer.STATE_READY");
      }

      // ENDED maps to PLAYBACK_COMPLETE, which makes getPosition return the duration.
      if (playbackState == ExoPlayer.STATE_ENDED) {
         setState(PlayerWrapper.State.PLAYBACK_COMPLETE, TAG + ". Playing complete for " + _streamUrl);
         Log.e(TAG, "onPlayerStateChanged() set state to STATE_ENDED(STATE_COMPLETE");
         ServerLogHelper.getInstance(_context)
             .sendExoplayerStateChangedLog("ExoPlayer.STATE_ENDED");
      }

      // The non-short-circuit & gives the same result as && for two booleans. Buffering while
      // internetLost is set moves the wrapper to PREPARING; buffering with connectivity is only
      // logged and leaves the state alone.
      if (internetLost & (playbackState == ExoPlayer.STATE_BUFFERING)) {
         Log.e(TAG, "onPlayerStateChanged() set state to PREPARING");
         setState(PlayerWrapper.State.PREPARING, TAG + " is loading the data");
         ServerLogHelper.getInstance(_context)
             .sendExoplayerStateChangedLog("ExoPlayer.STATE_BUFFERING. Internet gone");
      } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
         Log.e(TAG, "onPlayerStateChanged(). playbackState is buffering: " + true);
         ServerLogHelper.getInstance(_context)
             .sendExoplayerStateChangedLog("ExoPlayer.STATE_BUFFERING. Internet exists");
      }

      // IDLE is only logged; the wrapper state does not change.
      if (playbackState == ExoPlayer.STATE_IDLE) {
         ServerLogHelper.getInstance(_context)
             .sendExoplayerStateChangedLog("ExoPlayer.STATE_IDLE");
      }
   }

   @Override
   public void onTimelineChanged(Timeline timeline, Object manifest) {

   }


   @Override
   public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
      Log.e(TAG, "onTracksChanged" + trackSelections);
   }


   @Override
   public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
      Log.e(TAG, "onPlaybackParametersChanged" + playbackParameters);
   }

   @Override
   public void onPlayerError(ExoPlaybackException e) {
      ServerLogHelper.getInstance(_context)
              .sendExoplayerErrorLog(getState(), e);
      // internetGone is set by bufferingOnLooseConnection and cleared by connectionBack; while it
      // is set an error is only logged, isError stays as it was, and the state is left alone.
      if (internetGone) {
         return;
      }

      // When the playback service asks to stop, PlaybackServiceHelper.stop runs first with the
      // live flag of the current show.
      if (PlaybackService.getInstance().getShouldStopFlag()) {
         PlaybackServiceHelper.stop(_context, PlaybackDataStore.getInstance().isPlayedShowLive());
      }

      // A message containing "429" moves to REDIRECT; any other error moves to ERROR.
      if (e != null && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("429")) {
         setState(PlayerWrapper.State.REDIRECT, TAG + ". Should make redirect to WEB. ERROR:" + e.getMessage());
      } else {
         String errorMessage = "UNKNOWN";
         try {
            if (e != null) {
               // With an empty message the source exception's message is used; if that lookup
               // fails, the catch below still sets ERROR with the exception's string form.
               errorMessage = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : e.getSourceException().getMessage();
            }
            setState(PlayerWrapper.State.ERROR, TAG + ". Playing error: " + errorMessage);
         } catch (Exception ex) {
            setState(PlayerWrapper.State.ERROR, TAG + ". Playing error: " + e);
         }
      }

      Logger.logE("ERROR: Exoplayer got an error " + e.getMessage());
      // This flag makes the watchdog switch to the error countdown on its next tick. The watchdog
      // stops at READY, so it is posted again here when it no longer runs.
      isError = true;
      // The _player check keeps a released wrapper from restarting the watchdog.
      if (isKillListener && _player != null) {
         isKillListener = false;
         handler.postDelayed(bufferingListener, TIME_INTERVAL);
      }
   }

   @Override
   public void onPositionDiscontinuity() {
      Log.d(TAG, "ExoPlayerWrapper:  onPositionDiscontinuity");
   }

   /**
    * Adaptive source load callbacks arrive through mainHandler and are only logged, except
    * onLoadError below.
    */
   @Override
   public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
      Log.d(TAG, "ExoPlayerWrapper:  onLoadStarted");
   }

   @Override
   public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
      Log.d(TAG, "ExoPlayerWrapper:  onLoadCompleted");
   }

   @Override
   public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                              int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
                              long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
      Log.d(TAG, "ExoPlayerWrapper:  onLoadCanceled");
   }

   @Override
   public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
      // A load error on an adaptive source always moves to PREPARING, even during playback.
      // isError is kept only for live shows, so on-demand load errors never start the error
      // countdown and the stall counter keeps running.
      ServerLogHelper.getInstance(_context)
          .sendExoplayerErrorLog(getState(), error);
      String errorMessage = (error != null) ? error.getMessage() : "UNKNOWN";

      setState(PlayerWrapper.State.PREPARING, TAG + ". Load Error: " + errorMessage);
      Log.d(TAG, "ExoPlayerWrapper: AdaptiveMediaSourceEvents.onLoadError " + errorMessage);

      isError = true;
      if (!PlaybackDataStore.getInstance().isPlayedShowLive()) {
         isError = false;
      }
   }

   @Override
   public void bufferingOnLooseConnection() {
      Logger.logD("Internet connection gone");
      Logger.logE("ERROR: Exoplayer. Internet connection gone. Player state: " + getState());
      // Applies only from states other than PREPARING and ERROR: it marks internetGone, which
      // makes onPlayerError return early, and shows PREPARING.
      if (!EnumSet.of(State.PREPARING, State.ERROR).contains(getState())) {
         internetGone = true;
         setState(State.PREPARING);
      }
   }

   @Override
   public void connectionBack() {
      // Clears the flag only; it neither restarts playback nor changes the state.
      internetGone = false;
   }

   @Override
   public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
      Log.d(TAG, "ExoPlayerWrapper:  onUpstreamDiscarded");
   }

   @Override
   public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
      Log.d(TAG, "ExoPlayerWrapper:  onDownstreamFormatChanged");
   }


   @Override
   public void onLoadError(IOException error) {
      // Extractor source load errors move to PREPARING only while not playing, unlike the adaptive
      // onLoadError; isError follows the same live-only rule.
      ServerLogHelper.getInstance(_context)
          .sendExoplayerErrorLog(getState(), error);
      String errorMessage = (error != null) ? error.getMessage() : "UNKNOWN";

      if (!isPlaying()) {
         setState(PlayerWrapper.State.PREPARING, TAG + ". Load Error: " + errorMessage);
      }
      Logger.logE("ERROR: " + "ExtractorMediaSourcesEvents. onLoadError: " + errorMessage);

      isError = true;
      if (!PlaybackDataStore.getInstance().isPlayedShowLive()) {
         isError = false;
      }
   }

   @Override
   public void onTrackSelectionsInvalidated() {
      // Invalidation is only logged; tracks are not selected again here.
      Log.d(TAG, "ExoPlayerWrapper:  onTrackSelectionsInvalidated()");
   }
}
