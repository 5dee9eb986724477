/*
 * Sends a study progress report for one piece of album content and does not wait for it. It copies
 * the album id and the content's id, type and total duration from ClassContent, adds the watched
 * duration given by the caller, and posts them with the current user's token through
 * AlbumContentService.
 */
package com.hq.tutor.activity.albumdetail.network;

import com.google.gson.JsonObject;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.EmptyResponse;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Consumer;

public class AlbumStudyReportHelper {
    //albumId:专辑id，必传
    //contentId:内容id，必传
    //contentType:内容类型(视频、字频)，必传
    //contentWatchDuration:内容已观看时长，必传
    //contentTotalDuration:内容总长度，必传
    public static void report(int albumid, ClassContent classContent, int duration) {
        JsonObject object = new JsonObject();
        object.addProperty("albumId", albumid);
        object.addProperty("contentId", classContent.contentId);
        object.addProperty("contentType", classContent.contentType);
        object.addProperty("contentWatchDuration", duration);
        object.addProperty("contentTotalDuration", classContent.duration);
        // Both callbacks are empty, so a successful response and any error are dropped and the
        // caller gets no result. The returned Disposable is not kept.
        RetrofitServiceManager
                .getInstance()
                .create(AlbumContentService.class)
                .albumStudyReport(CurrentUserInfo.get().token, object)
                .compose(ResponseTransformer.<EmptyResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<EmptyResponse>applySchedulers()).subscribe(new Consumer<EmptyResponse>() {
            @Override
            public void accept(@NotNull EmptyResponse emptyResponse) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NotNull Throwable throwable) {

            }
        });
    }
}
