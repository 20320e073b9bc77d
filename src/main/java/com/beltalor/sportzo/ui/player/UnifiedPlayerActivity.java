/*
 * Turns the launching intent, or a server response, into a list of stream sources, shows them as
 * server chips and plays the chosen one in ExoPlayer. onCreate wires the views, the chip adapter
 * and the player, then calls loadSources, which always ends in showSources or an error.
 * showSources fills the shared sources list and calls play(0), and each chip tap calls play with
 * its position. currentIndex records the playing source for the error listener, contentType tags
 * every analytics event, and the player is released in onDestroy.
 */
package com.beltalor.sportzo.ui.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.sportzo.R;
import com.beltalor.sportzo.analytics.AnalyticsTracker;
import com.beltalor.sportzo.data.model.ChannelStream;
import com.beltalor.sportzo.data.model.StreamSource;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.beltalor.sportzo.ui.home.Adapter.ServerChipAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays a channel, a match or a highlight. The sources come from "channel_streams_json" (a Gson
 * list of ChannelStream), "video_url" (one source) or "channel_id" (ApiService.getStreams), in
 * that order. Each source is a server chip; the first one plays.
 */
public class UnifiedPlayerActivity extends AppCompatActivity {

    private PlayerView playerView;
    private TextView tvTitle;
    private TextView tvError;
    private ProgressBar progressBar;

    private ServerChipAdapter serverAdapter;
    private ExoPlayer player;
    private AnalyticsTracker analyticsTracker;

    /**
     * Shared by the chip adapter, play and the error listener; showSources refills it in place and
     * never reassigns it.
     */
    private final List<StreamSource> sources = new ArrayList<>();
    private int currentIndex = 0;
    private String title;
    private boolean isLive;
    /**
     * One of channel, highlight or match, set by whichever branch loadSources takes, and passed
     * with every analytics event.
     */
    private String contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        playerView = findViewById(R.id.playerView);
        tvTitle = findViewById(R.id.tvTitle);
        tvError = findViewById(R.id.tvError);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        analyticsTracker = AnalyticsTracker.getInstance(this);

        title = getIntent().getStringExtra("title");
        if (title == null) title = "";
        isLive = getIntent().getBooleanExtra("is_live", false);
        tvTitle.setText(title);

        RecyclerView rvServers = findViewById(R.id.rvServers);
        rvServers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // A chip tap plays the source at the tapped position; play ignores positions outside the
        // list.
        serverAdapter = new ServerChipAdapter((s, position) -> play(position));
        rvServers.setAdapter(serverAdapter);

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The spinner shows only while buffering and hides in every other state, including
                // ready, idle and ended.
                progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                progressBar.setVisibility(View.GONE);
                // currentIndex is the source last passed to play, so the error is logged against
                // the server that failed, and the user can then pick another chip.
                StreamSource s = sources.get(currentIndex);
                analyticsTracker.logVideoError(contentType, title, s.type, isLive, currentIndex,
                        error.errorCode, error.getMessage());
                showError("Playback error " + error.errorCode + ": " + error.getMessage());
            }
        });

        // Called last, after the player and adapter exist, because showSources may call play at
        // once.
        loadSources();
    }

    /**
     * Example: an intent that carries both channel_streams_json and video_url is played as a
     * channel, and video_url is ignored.
     */
    private void loadSources() {
        String json = getIntent().getStringExtra("channel_streams_json");
        String videoUrl = getIntent().getStringExtra("video_url");

        if (json != null) {
            contentType = "channel";
            // Gson returns null for JSON null or empty input, and the null check below turns that
            // into an empty list and the no-stream message.
            List<ChannelStream> streams = new Gson().fromJson(json, new TypeToken<List<ChannelStream>>() {}.getType());
            List<StreamSource> list = new ArrayList<>();
            if (streams != null) {
                for (ChannelStream cs : streams) list.add(toSource(cs));
            }
            showSources(list);
            return;
        }

        if (videoUrl != null) {
            contentType = "highlight";
            // A single source with only a URL, so it has no extra headers and no type, and play
            // decides HLS from the URL alone.
            StreamSource s = new StreamSource();
            s.url = videoUrl;
            List<StreamSource> list = new ArrayList<>();
            list.add(s);
            showSources(list);
            return;
        }

        contentType = "match";
        progressBar.setVisibility(View.VISIBLE);
        // A missing channel_id is sent as 0.
        ApiClient.api().getStreams(getIntent().getIntExtra("channel_id", 0)).enqueue(new Callback<List<StreamSource>>() {
            @Override
            public void onResponse(Call<List<StreamSource>> call, Response<List<StreamSource>> res) {
                // The response can arrive after the screen has closed; returning early keeps it
                // from touching the views of a finishing activity or the released player.
                if (isFinishing() || isDestroyed()) return;
                progressBar.setVisibility(View.GONE);
                // An error status or an empty body becomes an empty list, so the user sees the
                // no-stream message, which differs from the network-failure message below.
                showSources(res.isSuccessful() && res.body() != null ? res.body() : new ArrayList<>());
            }

            @Override
            public void onFailure(Call<List<StreamSource>> call, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                progressBar.setVisibility(View.GONE);
                showError("Stream load failed");
            }
        });
    }

    /**
     * Copies the connection fields one to one, and the stream label becomes the chip name.
     */
    private static StreamSource toSource(ChannelStream cs) {
        StreamSource s = new StreamSource();
        s.id = cs.getId();
        s.name = cs.getLabel();
        s.url = cs.getStreamUrl();
        s.type = cs.getStreamType();
        s.referer = cs.getReferer();
        s.origin = cs.getOrigin();
        s.userAgent = cs.getUserAgent();
        s.authToken = cs.getAuthToken();
        return s;
    }

    private void showSources(List<StreamSource> list) {
        sources.clear();
        sources.addAll(list);
        serverAdapter.submit(sources);
        // Logged before the empty check, so a screen with zero sources is still counted, with a
        // source count of 0.
        analyticsTracker.logPlayerOpen(contentType, title, isLive, sources.size());

        if (sources.isEmpty()) {
            showError("No stream available");
            return;
        }
        play(0);
    }

    private void play(int index) {
        // An out-of-range index does nothing and leaves the current playback and chip selection
        // unchanged.
        if (index < 0 || index >= sources.size()) return;
        currentIndex = index;
        serverAdapter.setSelected(index);
        tvError.setVisibility(View.GONE);

        StreamSource s = sources.get(index);
        // Only non-blank values become headers, and they are trimmed; for example, a referer of "
        // x " is sent as "x", and a blank origin sends no Origin header.
        Map<String, String> headers = new HashMap<>();
        putHeader(headers, "Referer", s.referer);
        putHeader(headers, "Origin", s.origin);
        putHeader(headers, "Authorization", s.authToken);

        // A fresh factory is built on every play, so headers and the user agent from an earlier
        // source never carry over. Cross-protocol redirects let an http link redirect to https or
        // back.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(headers);
        if (notEmpty(s.userAgent)) http.setUserAgent(s.userAgent);

        MediaItem.Builder item = new MediaItem.Builder().setUri(s.url == null ? "" : s.url);
        // Forcing the HLS MIME type lets a source whose type says hls play as HLS even when its
        // URL lacks .m3u8; for other sources the factory works out the format itself.
        if (isHls(s)) item.setMimeType(MimeTypes.APPLICATION_M3U8);
        // Widevine DRM is added only when a license URL is set. The license request carries
        // drmToken as its Authorization header, separate from the stream's own authToken.
        if (notEmpty(s.licenseUrl)) {
            Map<String, String> licenseHeaders = new HashMap<>();
            putHeader(licenseHeaders, "Authorization", s.drmToken);
            item.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(s.licenseUrl)
                    .setLicenseRequestHeaders(licenseHeaders)
                    .build());
        }

        // Setting a new media source replaces the previous stream, and prepare with
        // play-when-ready starts the new one with no further tap.
        player.setMediaSource(new DefaultMediaSourceFactory(http).createMediaSource(item.build()));
        player.prepare();
        player.setPlayWhenReady(true);
        analyticsTracker.logVideoStart(contentType, title, s.type, isLive, index);
    }

    /**
     * Case-insensitive: a type containing hls or m3u8, or a URL containing .m3u8 anywhere, counts;
     * for example, type HLS_LIVE or a URL ending .M3U8?x=1 both match.
     */
    private static boolean isHls(StreamSource s) {
        String type = s.type == null ? "" : s.type.toLowerCase();
        String url = s.url == null ? "" : s.url.toLowerCase();
        return type.contains("hls") || type.contains("m3u8") || url.contains(".m3u8");
    }

    private static void putHeader(Map<String, String> headers, String name, String value) {
        if (notEmpty(value)) headers.put(name, value.trim());
    }

    /**
     * Strings of only spaces count as empty, so they never become headers or a user agent.
     */
    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
