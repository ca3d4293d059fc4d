/*
 * Turns event callbacks from the player's page script into calls on Java listeners. Script calls
 * an annotated method with a JSON string. The method parses it into Java values or library types
 * on the WebView's bridge thread, then posts a Runnable to the handler given at construction, so
 * listeners run on that handler's thread. Inside the Runnable the matching public listener list is
 * walked in insertion order and null entries are skipped. In methods that catch them, JSON
 * failures are printed and the event is dropped. Adders, one remover and dispatchError let Java
 * code register listeners and raise errors along the same path.
 */
package com.longtailvideo.jwplayer.core.jsinterfaces;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdClickListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdCompleteListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdErrorListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdImpressionListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdPauseListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdPlayListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdSkippedListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdTimeListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnBeforeCompleteListener;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnBeforePlayListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnAudioTrackChangeListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnAudioTracksListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnBufferListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCaptionsChangeListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCaptionsListListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCompleteListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnErrorListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnFullscreenListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnIdleListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnMetaListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPauseListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlayListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlaylistCompleteListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlaylistItemListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlaylistListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnQualityChangeListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnQualityLevelsListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSetupErrorListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnTimeListener;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.utils.UrlInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is an interface for javascript events corresponding to the events in {@link
 * com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents} and {@link
 * com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents}. It also provides methods to add
 * listeners that will receive dispatched events
 */
public final class JsEventBridge {

  /**
   * One public list per event kind. Each list is read only when its Runnable runs on the handler's
   * thread, not when the bridge method is called. Entries keep insertion order, and listeners are
   * called in that order.
   */
  public ArrayList<OnSetupErrorListener> setupErrorListeners = new ArrayList<OnSetupErrorListener>();
  public ArrayList<OnPlaylistListener> playlistListeners = new ArrayList<>();
  public ArrayList<OnPlaylistItemListener> playlistItemListeners = new ArrayList<>();
  public ArrayList<OnPlayListener> playListeners = new ArrayList<>();
  public ArrayList<OnPauseListener> pauseListeners = new ArrayList<>();
  public ArrayList<OnBufferListener> bufferListeners = new ArrayList<>();
  public ArrayList<OnIdleListener> idleListeners = new ArrayList<>();
  public ArrayList<OnErrorListener> errorListeners = new ArrayList<>();
  public ArrayList<OnSeekListener> seekListeners = new ArrayList<>();
  public ArrayList<OnTimeListener> timeListeners = new ArrayList<>();
  public ArrayList<OnFullscreenListener> fullscreenListeners = new ArrayList<>();
  public ArrayList<OnQualityLevelsListener> qualityLevelsListeners = new ArrayList<>();
  public ArrayList<OnQualityChangeListener> qualityChangeListeners = new ArrayList<>();
  public ArrayList<OnAudioTracksListener> audioTracksListeners = new ArrayList<>();
  public ArrayList<OnAudioTrackChangeListener> audioTrackChangeListeners = new ArrayList<>();
  public ArrayList<OnCaptionsListListener> captionsListListeners = new ArrayList<>();
  public ArrayList<OnCaptionsChangeListener> captionsChangeListeners = new ArrayList<>();
  public ArrayList<OnAdClickListener> adClickListeners = new ArrayList<>();
  public ArrayList<OnAdCompleteListener> adCompleteListeners = new ArrayList<>();
  public ArrayList<OnAdSkippedListener> adSkippedListeners = new ArrayList<>();
  public ArrayList<OnAdErrorListener> adErrorListeners = new ArrayList<>();
  public ArrayList<OnAdImpressionListener> adImpressionListeners = new ArrayList<>();
  public ArrayList<OnAdTimeListener> adTimeListeners = new ArrayList<>();
  public ArrayList<OnAdPauseListener> adPauseListeners = new ArrayList<>();
  public ArrayList<OnAdPlayListener> adPlayListeners = new ArrayList<>();
  public ArrayList<OnMetaListener> metaListeners = new ArrayList<>();
  public ArrayList<OnPlaylistCompleteListener> playlistCompleteListeners = new ArrayList<>();
  public ArrayList<OnCompleteListener> completeListeners = new ArrayList<>();
  public ArrayList<OnBeforePlayListener> beforePlayListeners = new ArrayList<>();
  public ArrayList<OnBeforeCompleteListener> beforeCompleteListeners = new ArrayList<>();
  /**
   * Every dispatch goes through this handler's post, so listeners run on its Looper's thread in
   * the order the posts were made, always after the bridge method has returned.
   */
  private Handler handler;

  public JsEventBridge(Handler handler) {
    this.handler = handler;
  }

  /** Receives setup error callbacks */
  @JavascriptInterface
  public final void onSetupError(String paramsJsonStr) {
    // If the payload is not a JSON object or has no "message" key, JSONException is thrown before
    // anything is posted, so the trace is printed and no listener is called.
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      final String message = paramsJson.getString("message");
      // Only the extracted final String is captured by the Runnable; the parsed JSONObject is not
      // carried across threads.
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              // The list is iterated when the post runs, so a listener added after this bridge
              // call but before the handler gets to it still receives the event.
              for (OnSetupErrorListener listener : setupErrorListeners) {
                if (listener != null) {
                  listener.onSetupError(message);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives playlist callbacks */
  @JavascriptInterface
  public final void onPlaylist(String paramsJsonStr) {
    // Unlike most handlers here this one catches nothing, so an exception thrown while parsing or
    // intercepting propagates out of the bridge call instead of being printed.
    final List<PlaylistItem> playlist = PlaylistItem.listFromJson(paramsJsonStr);

    // Each item passes through UrlInterceptor on the bridge thread before the post, so listeners
    // only ever receive items after interception.
    for (PlaylistItem item : playlist) {
      UrlInterceptor.interceptItemUrls(item);
    }

    handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (OnPlaylistListener listener : playlistListeners) {
              if (listener != null) {
                listener.onPlaylist(playlist);
              }
            }
          }
        });
  }

  /** Receives playlistItem callbacks */
  @JavascriptInterface
  public final void onPlaylistItem(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // getInt also accepts a numeric string or a fractional number and truncates it, so "2" or
      // 2.9 both yield 2; a missing key throws and the event is dropped.
      final int index = paramsJson.getInt("index");

      // getJSONObject throws when "item" is missing or is not an object, so PlaylistItem.parseJson
      // below only ever sees a real JSON object.
      JSONObject playlistItemJson = paramsJson.getJSONObject("item");
      final PlaylistItem item = PlaylistItem.parseJson(playlistItemJson);

      // Same interception as in onPlaylist, applied to the single item before it is handed to
      // listeners together with its index.
      UrlInterceptor.interceptItemUrls(item);

      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnPlaylistItemListener listener : playlistItemListeners) {
                if (listener != null) {
                  listener.onPlaylistItem(index, item);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives play callbacks */
  @JavascriptInterface
  public final void onPlay(String paramsJsonStr) {
    try {
      // The state handed to listeners is the payload's "oldstate" value; parseOldStateJson parses
      // the string and maps that value to a PlayerState.
      final PlayerState state = parseOldStateJson(paramsJsonStr);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnPlayListener listener : playListeners) {
                if (listener != null) {
                  listener.onPlay(state);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives pause callbacks */
  @JavascriptInterface
  public final void onPause(String paramsJsonStr) {
    try {
      // Parsed exactly as in onPlay: the payload must carry an "oldstate" whose upper-cased value
      // names a PlayerState constant.
      final PlayerState state = parseOldStateJson(paramsJsonStr);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnPauseListener listener : pauseListeners) {
                if (listener != null) {
                  listener.onPause(state);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives buffer callbacks */
  @JavascriptInterface
  public final void onBuffer(String paramsJsonStr) {
    try {
      // Parsing and posting match onPlay and onPause; only the list that is iterated differs.
      final PlayerState state = parseOldStateJson(paramsJsonStr);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnBufferListener listener : bufferListeners) {
                if (listener != null) {
                  listener.onBuffer(state);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives idle callbacks */
  @JavascriptInterface
  public final void onIdle(String paramsJsonStr) {
    try {
      // The idle handler follows the same oldstate path, so the same naming rule for the state
      // value applies.
      final PlayerState state = parseOldStateJson(paramsJsonStr);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnIdleListener listener : idleListeners) {
                if (listener != null) {
                  listener.onIdle(state);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives playback error callbacks */
  @JavascriptInterface
  public final void onError(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // Same shape as onSetupError, but it feeds errorListeners, which is the list dispatchError
      // also uses.
      final String message = paramsJson.getString("message");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnErrorListener listener : errorListeners) {
                if (listener != null) {
                  listener.onError(message);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final void dispatchError(final String message) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (OnErrorListener listener : errorListeners) {
              if (listener != null) {
                listener.onError(message);
              }
            }
          }
        });
  }

  /** Receives seek callbacks */
  @JavascriptInterface
  public final void onSeek(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);

      // Both values go through getInt, so a fractional value is truncated: a position of 30.9
      // arrives as 30. Unlike onTime, neither value is scaled to milliseconds.
      final int position = paramsJson.getInt("position");
      final int offset = paramsJson.getInt("offset");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnSeekListener listener : seekListeners) {
                if (listener != null) {
                  listener.onSeek(position, offset);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives time callbacks */
  @JavascriptInterface
  public final void onTime(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // getString returns a JSON number as text, so numbers and numeric strings both work.
      // parseSecondsToMillis then scales them: a position of 12.5 becomes 12500 and a duration of
      // 60 becomes 60000.
      final long position = parseSecondsToMillis(paramsJson.getString("position"));
      final long duration = parseSecondsToMillis(paramsJson.getString("duration"));
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnTimeListener listener : timeListeners) {
                if (listener != null) {
                  listener.onTime(position, duration);
                }
              }
            }
          });
    } catch (JSONException | NumberFormatException e) {
      // NumberFormatException is caught alongside JSONException because Float.valueOf rejects
      // non-numeric text; in either case this time update is dropped.
      e.printStackTrace();
    }
  }

  /** Receives fullscreen callbacks */
  @JavascriptInterface
  public final void onFullscreen(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // getBoolean accepts true or false, or the strings "true" and "false" in any case; any other
      // value throws and the event is dropped.
      final boolean fullscreen = paramsJson.getBoolean("fullscreen");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnFullscreenListener listener : fullscreenListeners) {
                if (listener != null) {
                  listener.onFullscreen(fullscreen);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives quality level callbacks */
  @JavascriptInterface
  public final void onQualityLevels(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // The whole payload object, not a nested key, is handed to QualityLevel.parseJson.
      final List<QualityLevel> qualityLevels = QualityLevel.parseJson(paramsJson);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnQualityLevelsListener listener : qualityLevelsListeners) {
                if (listener != null) {
                  listener.onQualityLevels(qualityLevels);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives quality level change callbacks */
  @JavascriptInterface
  public final void onQualityChange(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // currentQuality is forwarded as a plain int and is not checked against the levels last
      // reported by onQualityLevels.
      final int currentQuality = paramsJson.getInt("currentQuality");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnQualityChangeListener listener : qualityChangeListeners) {
                if (listener != null) {
                  listener.onQualityChange(currentQuality);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives audio track callbacks */
  @JavascriptInterface
  public final void onAudioTracks(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // As with quality levels, AudioTrack.parseJson receives the entire payload object.
      final List<AudioTrack> audioTracks = AudioTrack.parseJson(paramsJson);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAudioTracksListener listener : audioTracksListeners) {
                if (listener != null) {
                  listener.onAudioTracks(audioTracks);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives audio track change callbacks */
  @JavascriptInterface
  public final void onAudioTrackChange(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // currentTrack follows the same getInt rules as the other integer fields here: it is
      // truncated when fractional and throws when missing.
      final int currentTrack = paramsJson.getInt("currentTrack");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAudioTrackChangeListener listener : audioTrackChangeListeners) {
                if (listener != null) {
                  listener.onAudioTrackChange(currentTrack);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives captions list callbacks */
  @JavascriptInterface
  public final void onCaptionsList(String paramsJsonStr) {
    // The raw string goes straight to Caption.listFromJson and there is no try, so nothing in this
    // method catches a failure there.
    final List<Caption> captions = Caption.listFromJson(paramsJsonStr);
    // When listFromJson yields null, interception is skipped but the post still happens, so
    // caption-list listeners are called with null.
    if (captions != null) {
      UrlInterceptor.interceptCaptionUrls(captions);
    }
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (OnCaptionsListListener listener : captionsListListeners) {
              if (listener != null) {
                listener.onCaptionsList(captions);
              }
            }
          }
        });
  }

  /** Receives captions change callbacks */
  @JavascriptInterface
  public final void onCaptionsChange(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);

      final int track = paramsJson.getInt("track");
      // "tracks" must be a JSON array, because getJSONArray throws when it is absent or of another
      // type. This overload of listFromJson takes the array, while onCaptionsList passes the raw
      // string.
      final List<Caption> tracks = Caption.listFromJson(paramsJson.getJSONArray("tracks"));
      // As in onCaptionsList, a null list skips interception but is still delivered, alongside the
      // track index.
      if (tracks != null) {
        UrlInterceptor.interceptCaptionUrls(tracks);
      }
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnCaptionsChangeListener listener : captionsChangeListeners) {
                if (listener != null) {
                  listener.onCaptionsChange(track, tracks);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad click callbacks */
  @JavascriptInterface
  public final void onAdClick(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // Every ad handler below requires "tag". getString turns a non-string value into its text,
      // and only a missing key throws.
      final String tag = paramsJson.getString("tag");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdClickListener listener : adClickListeners) {
                if (listener != null) {
                  listener.onAdClick(tag);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad complete callbacks */
  @JavascriptInterface
  public final void onAdComplete(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // Same single-field parse as onAdClick; only the target list differs.
      final String tag = paramsJson.getString("tag");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdCompleteListener listener : adCompleteListeners) {
                if (listener != null) {
                  listener.onAdComplete(tag);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad skipped callbacks */
  @JavascriptInterface
  public final void onAdSkipped(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // Skipped ads follow the onAdClick pattern: one required tag and one post.
      final String tag = paramsJson.getString("tag");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdSkippedListener listener : adSkippedListeners) {
                if (listener != null) {
                  listener.onAdSkipped(tag);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad error callbacks */
  @JavascriptInterface
  public final void onAdError(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      final String tag = paramsJson.getString("tag");
      // Unlike tag, message is optional: optString returns "unknown" when the key is absent, so a
      // payload with only a tag still reaches listeners.
      final String message = paramsJson.optString("message", "unknown");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdErrorListener listener : adErrorListeners) {
                if (listener != null) {
                  listener.onAdError(tag, message);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad impression callbacks */
  @JavascriptInterface
  public final void onAdImpression(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      final String tag = paramsJson.getString("tag");
      // The keys are all lower case, and both are required; if either is missing, getString throws
      // and no impression is dispatched.
      final String creativeType = paramsJson.getString("creativetype");
      final String adPosition = paramsJson.getString("adposition");
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdImpressionListener listener : adImpressionListeners) {
                if (listener != null) {
                  listener.onAdImpression(tag, creativeType, adPosition);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad time receive callbacks */
  @JavascriptInterface
  public final void onAdTime(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      final String tag = paramsJson.getString("tag");
      // Position and duration are scaled to milliseconds as in onTime; for example, 4.25 becomes
      // 4250.
      final long position = parseSecondsToMillis(paramsJson.getString("position"));
      final long duration = parseSecondsToMillis(paramsJson.getString("duration"));
      // sequence is optional: when it is absent or not numeric, optInt yields -1, which listeners
      // receive unchanged.
      final int sequence = paramsJson.optInt("sequence", -1);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdTimeListener listener : adTimeListeners) {
                if (listener != null) {
                  listener.onAdTime(tag, position, duration, sequence);
                }
              }
            }
          });
    } catch (JSONException | NumberFormatException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad pause callbacks */
  @JavascriptInterface
  public final void onAdPause(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      final String tag = paramsJson.getString("tag");
      // The state is read from the object already parsed for tag, using parseOldState rather than
      // parseOldStateJson, so the payload is parsed only once.
      final PlayerState state = parseOldState(paramsJson);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdPauseListener listener : adPauseListeners) {
                if (listener != null) {
                  listener.onAdPause(tag, state);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives ad play callbacks */
  @JavascriptInterface
  public final void onAdPlay(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      final String tag = paramsJson.getString("tag");
      // Mirrors onAdPause: tag and oldstate both come from the single parsed object.
      final PlayerState state = parseOldState(paramsJson);
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnAdPlayListener listener : adPlayListeners) {
                if (listener != null) {
                  listener.onAdPlay(tag, state);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives meta callbacks */
  @JavascriptInterface
  public final void onMeta(String paramsJsonStr) {
    try {
      JSONObject paramsJson = new JSONObject(paramsJsonStr);
      // Only the nested "meta" object reaches Metadata.parseJson, and getJSONObject throws if it
      // is missing; the rest of the payload is ignored.
      final Metadata metadata = Metadata.parseJson(paramsJson.getJSONObject("meta"));
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnMetaListener listener : metaListeners) {
                if (listener != null) {
                  listener.onMeta(metadata);
                }
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Receives playlistComplete callbacks */
  @JavascriptInterface
  public final void onPlaylistComplete() {
    // This and the three handlers after it take no payload: nothing is parsed, and each call makes
    // exactly one post.
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (OnPlaylistCompleteListener listener : playlistCompleteListeners) {
              if (listener != null) {
                listener.onPlaylistComplete();
              }
            }
          }
        });
  }

  /** Receives complete callbacks */
  @JavascriptInterface
  public final void onComplete() {
    // Completion uses the same argument-free path as onPlaylistComplete and goes to a separate
    // list.
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (OnCompleteListener listener : completeListeners) {
              if (listener != null) {
                listener.onComplete();
              }
            }
          }
        });
  }

  /** Receives beforePlay callbacks */
  @JavascriptInterface
  public final void onBeforePlay() {
    // Handler posts without delay run first in, first out, so if script reports beforePlay before
    // play, listeners receive them in that order too.
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (OnBeforePlayListener listener : beforePlayListeners) {
              if (listener != null) {
                listener.onBeforePlay();
              }
            }
          }
        });
  }

  /** Receives beforeComplete callbacks */
  @JavascriptInterface
  public final void onBeforeComplete() {
    // The same first-in, first-out ordering relates beforeComplete to a later complete call.
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            for (OnBeforeCompleteListener listener : beforeCompleteListeners) {
              if (listener != null) {
                listener.onBeforeComplete();
              }
            }
          }
        });
  }

  /** Bridge from JSON to internal JW library types */
  private static PlayerState parseOldStateJson(String json) throws JSONException {
    // Wraps the raw string for the play, pause, buffer and idle handlers; the ad handlers, which
    // also need tag, call parseOldState on their own parsed object instead.
    return parseOldState(new JSONObject(json));
  }

  private static PlayerState parseOldState(JSONObject json) throws JSONException {
    // Locale.US makes upper-casing independent of the device locale, so "idle" becomes "IDLE" even
    // where the default locale maps i to a dotted capital.
    String state = json.getString("oldstate").toUpperCase(Locale.US);
    // valueOf needs an exact constant name after upper-casing: "paused" is looked up as "PAUSED",
    // and a name with no matching constant throws IllegalArgumentException rather than
    // JSONException.
    return PlayerState.valueOf(state);
  }

  /* =================================    Listeners adders / removers   ================================ */

  public final void addPlaylistListener(OnPlaylistListener listener) {
    // Adders append without checking for null or duplicates. Dispatch skips null entries, and a
    // listener added twice is called twice per event.
    playlistListeners.add(listener);
  }

  public final void addPlaylistItemListener(OnPlaylistItemListener listener) {
    playlistItemListeners.add(listener);
  }

  public final void addPlayListener(OnPlayListener listener) {
    playListeners.add(listener);
  }

  public final void addPauseListener(OnPauseListener listener) {
    pauseListeners.add(listener);
  }

  public final void addBufferListener(OnBufferListener listener) {
    bufferListeners.add(listener);
  }

  public final void addIdleListener(OnIdleListener listener) {
    idleListeners.add(listener);
  }

  public final void addTimeListener(OnTimeListener listener) {
    timeListeners.add(listener);
  }

  public final void addFullscreenListener(OnFullscreenListener listener) {
    fullscreenListeners.add(listener);
  }

  public final void addQualityLevelsListener(OnQualityLevelsListener listener) {
    qualityLevelsListeners.add(listener);
  }

  public final void addQualityChangeListener(OnQualityChangeListener listener) {
    qualityChangeListeners.add(listener);
  }

  public final void addAudioTracksListener(OnAudioTracksListener listener) {
    audioTracksListeners.add(listener);
  }

  public final void addAudioTrackChangeListener(OnAudioTrackChangeListener listener) {
    audioTrackChangeListeners.add(listener);
  }

  /**
   * ArrayList.remove(Object) drops only the first equal entry and reports whether one was found,
   * so a listener added twice needs two removals.
   */
  public final boolean removeCaptionsListListener(OnCaptionsListListener listener) {
    return captionsListListeners.remove(listener);
  }

  public final void addCaptionsChangeListener(OnCaptionsChangeListener listener) {
    captionsChangeListeners.add(listener);
  }

  public final void addAdCompleteListener(OnAdCompleteListener listener) {
    adCompleteListeners.add(listener);
  }

  public final void addAdSkippedListener(OnAdSkippedListener listener) {
    adSkippedListeners.add(listener);
  }

  public final void addAdErrorListener(OnAdErrorListener listener) {
    adErrorListeners.add(listener);
  }

  public final void addAdTimeListener(OnAdTimeListener listener) {
    adTimeListeners.add(listener);
  }

  public final void addCompleteListener(OnCompleteListener listener) {
    completeListeners.add(listener);
  }

  public final void addBeforePlayListener(OnBeforePlayListener listener) {
    beforePlayListeners.add(listener);
  }

  public final void addBeforeCompleteListener(OnBeforeCompleteListener listener) {
    beforeCompleteListeners.add(listener);
  }

  private static long parseSecondsToMillis(String seconds) throws NumberFormatException {
    // Float.valueOf trims surrounding whitespace and accepts forms such as "12.5", "1e3", "NaN"
    // and "Infinity"; other text throws NumberFormatException for the caller to catch.
    float secondsFloat = Float.valueOf(seconds);
    // The product is computed in float, then the cast truncates toward zero: "1.5" gives 1500 and
    // "0.0004" gives 0. NaN casts to 0, and above 2^24 ms (16,777,216, about 4.7 hours) float can
    // no longer represent every millisecond.
    return ((long) (secondsFloat * 1000));
  }
}
