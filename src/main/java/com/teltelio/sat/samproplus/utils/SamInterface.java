/*
 * Declares the Retrofit endpoints of the app's API, built against the client from
 * SamClient.getRetrofit. Every path starts with "/" and the same first segment, so Retrofit
 * resolves it from the host root and drops any path in the base URL. Each response passes through
 * SamClient's decrypt interceptor before Gson maps it to the declared model. Register and restore
 * are form POSTs carrying device identifiers. The other endpoints are GETs, most taking a token
 * plus a category id or mode.
 */
package com.teltelio.sat.samproplus.utils;

import androidx.annotation.Keep;

import app.model.Category;
import app.model.Channel;
import app.model.Episode;
import app.model.MenuItem;
import app.model.Program;
import app.model.QuranItem;
import app.model.Series;
import app.model.SeriesSummary;
import app.model.VodDetails;
import app.model.VodSummary;
import app.response.MultiValidationResponse;
import app.response.RegisterResponse;
import app.response.RestoreResponse;
import com.teltelio.sat.samproplus.models.Music;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SamInterface {

    /**
     * Sends the registration code with the device id, both MAC addresses, serial, model and
     * version as form fields; Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @Keep
    @POST("/c2FtUHJvUGx1cy12My4wLjA=/register.php?")
    Call<RegisterResponse> doRegister(@Field("code") String reCodeEdt,
                                        @Field("stbid") String deviceId,
                                        @Field("macwifi") String macWifi,
                                        @Field("maceth") String macEth,
                                        @Field("serial") String serial,
                                        @Field("model") String model,
                                        @Field("version") String version);

    @FormUrlEncoded
    @Keep
    @POST("/c2FtUHJvUGx1cy12My4wLjA=/restore.php?")
    Call<RestoreResponse> doRestore(
                                        @Field("stbid") String deviceId,
                                        @Field("macwifi") String macWifi,
                                        @Field("maceth") String macEth,
                                        @Field("serial") String serial,
                                        @Field("model") String model,
                                        @Field("version") String version);

    /**
     * Fetches video-on-demand categories; a null token or mode is omitted from the query string
     * rather than sent empty.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getVodCat.php?")
    Call<List<Category>> doGetCategoryList(
                                        @Query("token") String token,
                                        @Query("mode") String mode);

    /**
     * Lists the video-on-demand entries of one category id as summaries.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getVods.php?")
    Call<List<VodSummary>> doGetMoviesList(
                                        @Query("token") String token,
                                        @Query("catid") String catId,
                                        @Query("mode") String md);

    /**
     * Fetches the details for one video-on-demand id.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getVodInfo.php?")
    Call<VodDetails> doGetMovieDetails(
                                        @Query("token") String token,
                                        @Query("vodid") String vodId,
                                        @Query("mode") String md);

    /**
     * Fetches series categories, with the same token and mode parameters as the other category
     * calls.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getSeriesCat.php?")
    Call<List<Category>> doGetSeriesCategoryList(
                                        @Query("token") String token,
                                        @Query("mode") String mode);

    /**
     * Lists the series of one category id as summaries.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getSeries.php?")
    Call<List<SeriesSummary>> doGetSeriesList(
                                        @Query("token") String token,
                                        @Query("catid") String catId,
                                        @Query("mode") String md);

    /**
     * Sends the series id as the "serieid" query parameter and is declared as a list of Series
     * rather than a single object.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getSerieInfo.php?")
    Call<List<Series>> doGetSerieInfo(
                                        @Query("token") String token,
                                        @Query("serieid") String tag,
                                        @Query("mode") String md);

    /**
     * Lists the episodes of one series id; num is sent as "saisonnum" and chooses which group of
     * episodes comes back.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getEpisodes.php?")
    Call<List<Episode>> doGetSerieEpisodes(
                                        @Query("token") String token,
                                        @Query("serieid") String id,
                                        @Query("saisonnum") String num,
                                        @Query("mode") String md);

    /**
     * Declared as Call<Object>, so Gson returns generic maps, lists, strings or numbers instead of
     * a model class.
     */
    @Keep()
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/news.php?")
    Call<Object> doGetNews();

    /**
     * Takes no parameters, so the request carries no token.
     */
    @Keep()
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getPub.php?")
    Call<MenuItem> doGetPub();

    /**
     * Takes no parameters and parses the reply into a MultiValidationResponse.
     */
    @Keep()
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/maintenance.php?")
    Call<MultiValidationResponse> doGetMaintenance();

    /**
     * Fetches live channel categories.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getLiveCat.php?")
    Call<List<Category>> doGetLiveCategoryList(
                                        @Query("token") String token,
                                        @Query("mode") String mode);

    /**
     * Lists the live channels of one category id.
     */
    @Keep()
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getChannels.php?")
    Call<List<Channel>> doGetLiveChannelsList(
                                        @Query("token") String token,
                                        @Query("catid") String catId,
                                        @Query("mode") String md);

    /**
     * Fetches the program guide for one stream id, sent as "stream_id", with no mode parameter.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getEpg.php?")
    Call<List<Program>> doGetEpg(
                                        @Query("token") String token,
                                        @Query("stream_id") String streamID);


    /**
     * Same parameters as doGetLiveCategoryList but a separate server path, getLiveSCat.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getLiveSCat.php?")
    Call<List<Category>> doGetLiveSCategoryList(
                                        @Query("token") String token,
                                        @Query("mode") String mode);

    /**
     * Lists channels from the getSChannels path for one category id.
     */
    @Keep()
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getSChannels.php?")
    Call<List<Channel>> doGetLiveSChannelsList(
                                        @Query("token") String token,
                                        @Query("catid") String catId,
                                        @Query("mode") String md);

    /**
     * Takes only a token, unlike the other category calls, which also send a mode.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getWCats.php?")
    Call<List<Category>> doGetLiveWCategoryList(
                                        @Query("token") String token);


    /**
     * Takes a token and a category id but no mode.
     */
    @Keep()
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getWChannels.php?")
    Call<List<Channel>> doGetLiveWChannelsList(
                                        @Query("token") String token,
                                        @Query("catid") String catId);

    /**
     * Lists Quran items for one category id.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getQuran.php?")
    Call<List<QuranItem>> doGetQuran(
                                        @Query("token") String token,
                                        @Query("catid") String catId,
                                        @Query("mode") String mode);

    /**
     * Returns models from the app's own package, com.teltelio.sat.samproplus.models.Music, rather
     * than from the app.model package.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getMusics.php?")
    Call<List<Music>> doGetMusics(
                                        @Query("token") String token,
                                        @Query("catid") String catId,
                                        @Query("mode") String mode);

    /**
     * Fetches the categories whose ids can be passed to doGetQuran.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getQuranCat.php?")
    Call<List<Category>> doGetQuranCategoryList(
                                        @Query("token") String token,
                                        @Query("mode") String mode);


    /**
     * Fetches the categories whose ids can be passed to doGetMusics.
     */
    @Keep
    @GET("/c2FtUHJvUGx1cy12My4wLjA=/getMusicCat.php?")
    Call<List<Category>> doGetMusicCategoryList(
                                        @Query("token") String token,
                                        @Query("mode") String mode);
}
