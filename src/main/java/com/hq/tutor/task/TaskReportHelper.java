/*
 * Reports a finished study task to the server as fire-and-forget. It builds a JSON body from the
 * ids and the current user, posts it with the user's token, and ignores both result and error.
 */
package com.hq.tutor.task;

import com.google.gson.JsonObject;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.task.network.TaskService;

public class TaskReportHelper {
    public static void reportStudyTask(int albumId, int taskId) {
        JsonObject jsonObject = new JsonObject();
        // taskType is always "1" here; albumId is sent as a string while taskId stays numeric.
        jsonObject.addProperty("taskType", "1");
        jsonObject.addProperty("taskId", taskId);
        jsonObject.addProperty("albumId", "" + albumId);
        jsonObject.addProperty("userId", CurrentUserInfo.get().userId);
        // The baby fields are left out of the body entirely when the user has no baby.
        if (CurrentUserInfo.get().baby != null) {
            jsonObject.addProperty("babyId", CurrentUserInfo.get().baby.babyId);
            jsonObject.addProperty("babyGrade", CurrentUserInfo.get().baby.babyGrade);
        }
        TaskService service = RetrofitServiceManager.getInstance().create(TaskService.class);
        // The empty error consumer keeps RxJava from raising an unhandled error, so failures are
        // silent; the Disposable is not kept, so the request cannot be cancelled.
        service.taskComplete(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(unused -> {
                }, throwable -> {
                });
    }
}
