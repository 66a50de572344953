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

import java.util.List;

import l.b_2;
import l.s.c_2;
import l.s.e_2;
import l.s.f_2;
import l.s.o;
import l.s.t;

public interface SamInterface {

    @e_2
    @Keep
    @o("/c2FtUHJvUGx1cy12My4wLjA=/register.php?")
    b_2<RegisterResponse> doRegister(@c_2("code") String reCodeEdt,
                                        @c_2("stbid") String deviceId,
                                        @c_2("macwifi") String macWifi,
                                        @c_2("maceth") String macEth,
                                        @c_2("serial") String serial,
                                        @c_2("model") String model,
                                        @c_2("version") String version);

    @e_2
    @Keep
    @o("/c2FtUHJvUGx1cy12My4wLjA=/restore.php?")
    b_2<RestoreResponse> doRestore(
                                        @c_2("stbid") String deviceId,
                                        @c_2("macwifi") String macWifi,
                                        @c_2("maceth") String macEth,
                                        @c_2("serial") String serial,
                                        @c_2("model") String model,
                                        @c_2("version") String version);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getVodCat.php?")
    b_2<List<Category>> doGetCategoryList(
                                        @t("token") String token,
                                        @t("mode") String mode);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getVods.php?")
    b_2<List<VodSummary>> doGetMoviesList(
                                        @t("token") String token,
                                        @t("catid") String catId,
                                        @t("mode") String md);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getVodInfo.php?")
    b_2<VodDetails> doGetMovieDetails(
                                        @t("token") String token,
                                        @t("vodid") String vodId,
                                        @t("mode") String md);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getSeriesCat.php?")
    b_2<List<Category>> doGetSeriesCategoryList(
                                        @t("token") String token,
                                        @t("mode") String mode);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getSeries.php?")
    b_2<List<SeriesSummary>> doGetSeriesList(
                                        @t("token") String token,
                                        @t("catid") String catId,
                                        @t("mode") String md);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getSerieInfo.php?")
    b_2<List<Series>> doGetSerieInfo(
                                        @t("token") String token,
                                        @t("serieid") String tag,
                                        @t("mode") String md);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getEpisodes.php?")
    b_2<List<Episode>> doGetSerieEpisodes(
                                        @t("token") String token,
                                        @t("serieid") String id,
                                        @t("saisonnum") String num,
                                        @t("mode") String md);

    @Keep()
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/news.php?")
    b_2<Object> doGetNews();

    @Keep()
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getPub.php?")
    b_2<MenuItem> doGetPub();

    @Keep()
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/maintenance.php?")
    b_2<MultiValidationResponse> doGetMaintenance();

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getLiveCat.php?")
    b_2<List<Category>> doGetLiveCategoryList(
                                        @t("token") String token,
                                        @t("mode") String mode);

    @Keep()
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getChannels.php?")
    b_2<List<Channel>> doGetLiveChannelsList(
                                        @t("token") String token,
                                        @t("catid") String catId,
                                        @t("mode") String md);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getEpg.php?")
    b_2<List<Program>> doGetEpg(
                                        @t("token") String token,
                                        @t("stream_id") String streamID);


    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getLiveSCat.php?")
    b_2<List<Category>> doGetLiveSCategoryList(
                                        @t("token") String token,
                                        @t("mode") String mode);

    @Keep()
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getSChannels.php?")
    b_2<List<Channel>> doGetLiveSChannelsList(
                                        @t("token") String token,
                                        @t("catid") String catId,
                                        @t("mode") String md);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getWCats.php?")
    b_2<List<Category>> doGetLiveWCategoryList(
                                        @t("token") String token);


    @Keep()
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getWChannels.php?")
    b_2<List<Channel>> doGetLiveWChannelsList(
                                        @t("token") String token,
                                        @t("catid") String catId);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getQuran.php?")
    b_2<List<QuranItem>> doGetQuran(
                                        @t("token") String token,
                                        @t("catid") String catId,
                                        @t("mode") String mode);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getMusics.php?")
    b_2<List<Object>> doGetMusics(
                                        @t("token") String token,
                                        @t("catid") String catId,
                                        @t("mode") String mode);

    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getQuranCat.php?")
    b_2<List<Category>> doGetQuranCategoryList(
                                        @t("token") String token,
                                        @t("mode") String mode);


    @Keep
    @f_2("/c2FtUHJvUGx1cy12My4wLjA=/getMusicCat.php?")
    b_2<List<Category>> doGetMusicCategoryList(
                                        @t("token") String token,
                                        @t("mode") String mode);
}
