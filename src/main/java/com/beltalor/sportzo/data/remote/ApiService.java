/*
 * Retrofit interface for the app's GET endpoints, each a PHP script under a v1 path relative to
 * the client's base URL. Every method returns a Call, so the caller decides whether to execute it
 * or enqueue it. ChannelCategoriesFragment, for one, enqueues getChannelCategories.
 */
package com.beltalor.sportzo.data.remote;

import com.beltalor.sportzo.data.model.AppConfig;
import com.beltalor.sportzo.data.model.AppInfoResponse;
import com.beltalor.sportzo.data.model.Category;
import com.beltalor.sportzo.data.model.ChannelCategory;
import com.beltalor.sportzo.data.model.ChannelItem;
import com.beltalor.sportzo.data.model.ChannelStreamResponse;
import com.beltalor.sportzo.data.model.HighlightItem;
import com.beltalor.sportzo.data.model.MatchItem;
import com.beltalor.sportzo.data.model.StreamSource;
import com.beltalor.sportzo.data.model.UpdateConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("v1/app_info.php")
    Call<AppInfoResponse> getAppInfo();

    @GET("v1/categories.php")
    Call<List<Category>> getCategories();

    @GET("v1/highlights.php")
    Call<List<HighlightItem>> getHighlights();

    /**
     * The parameters are String and Integer, so a null leaves that query parameter out of the URL:
     * getMatches(s, null) sends only status. The same holds for getChannels.
     */
    @GET("v1/matches.php")
    Call<List<MatchItem>> getMatches(
            @Query("status") String status,
            @Query("category_id") Integer category_id
    );

    @GET("v1/config.php")
    Call<AppConfig> getConfig();

    @GET("v1/update_config.php")
    Call<UpdateConfig> getUpdateConfig();

    @GET("v1/streams.php")
    Call<List<StreamSource>> getStreams(@Query("match_id") int matchId);

    @GET("v1/channel_categories.php")
    Call<List<ChannelCategory>> getChannelCategories();

    @GET("v1/channels.php")
    Call<List<ChannelItem>> getChannels(
            @Query("status") String status,
            @Query("category_id") Integer categoryId
    );

    /**
     * Replies with a status/data envelope, not a bare list like the other list endpoints.
     */
    @GET("v1/channel_streams.php")
    Call<ChannelStreamResponse> getChannelStreams(@Query("channel_id") int channelId);
}
