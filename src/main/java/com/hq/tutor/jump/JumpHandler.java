/*
 * Turns a jump type and its JSON content into an activity launch. Type 0 opens a web page, and
 * type 1 opens an app page chosen by the JSON's page key; other types do nothing. Each branch
 * parses with Gson inside a try block, so malformed JSON or a missing field only prints a stack
 * trace and opens nothing.
 */
package com.hq.tutor.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hq.tutor.activity.albumdetail.AudioAlbumActivity;
import com.hq.tutor.activity.albumdetail.VideoAlbumActivity;
import com.hq.tutor.activity.live.LiveDetailActivity;
import com.hq.tutor.activity.live.LiveHomeOnlineActivity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.webview.WebViewActivity;
import com.hq.tutor.activity.webview.webview2.WebView2Activity;
import com.hq.tutor.common.AppStatic;

public class JumpHandler {
    public static void jump(Context activity, int jumpType, String jumpContent) {
        if (jumpType == 0) {  //H5
            try {
                Gson gson = new Gson();
                H5Jump h5Jump = gson.fromJson(jumpContent, H5Jump.class);
                if (!TextUtils.isEmpty(h5Jump.url)) {
                    // Expert pages get the user-info flag appended as a query part. Example: a URL
                    // with no '?' gets '?' plus the flag, and one ending in '?a=1' gets '&' plus
                    // it.
                    if (h5Jump.url.contains("expert-new")) {
                        if (!h5Jump.url.contains("?")) {
                            h5Jump.url += "?";
                        } else {
                            h5Jump.url += "&";
                        }
                        h5Jump.url += AppStatic.getIsNeedImproveUserInfo();
                    }
                    // URLs under the webview2 prefix go to WebView2Activity, which takes an
                    // Activity; a context of another kind throws ClassCastException, caught below.
                    if (h5Jump.url.contains("https://webview2.example")) {
                        WebView2Activity.inVoke((Activity) activity, h5Jump.url, h5Jump.title);
                    } else {
                        WebViewActivity.jump(activity, h5Jump.url, h5Jump.title, h5Jump.fullScreen);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (jumpType == 1) { //页面
            try {
                Gson gson = new Gson();
                JumpPage jumpPage = gson.fromJson(jumpContent, JumpPage.class);
                // page is matched case-insensitively; a null page throws and is caught, and an
                // unknown one opens nothing.
                if (jumpPage.page.equalsIgnoreCase("albumDetail")) {
                    // The same JSON is parsed again as the specific type once the page is known.
                    AlbumJump albumJump = gson.fromJson(jumpContent, AlbumJump.class);
                    jumpToAlbum(activity, albumJump.albumType, albumJump.albumId + "", albumJump.taskId);
                } else if (jumpPage.page.equalsIgnoreCase("trainingCamp")) {//训练营
                    // Training camp and home visit pages both open MainActivity, passing the raw
                    // type and content as extras.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("jumpType", jumpType);
                    intent.putExtra("jumpContent", jumpContent);
                    activity.startActivity(intent);
                } else if (jumpPage.page.equalsIgnoreCase("live")) {
                    LiveJump liveJump = gson.fromJson(jumpContent, LiveJump.class);
                    jumpToLive(activity, liveJump.type, liveJump.liveId);
                } else if (jumpPage.page.equalsIgnoreCase("homeVisit")) {//到家帮
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("jumpType", jumpType);
                    intent.putExtra("jumpContent", jumpContent);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void jumpToAlbum(Context context, int albumType, String albumId, int taskId) {
//音频albumType=1 5,其他视频
        if (albumType == 1 || albumType == 5) {
            Intent intent = new Intent(context, AudioAlbumActivity.class);
            intent.putExtra("albumid", albumId + "");
            intent.putExtra("taskid", taskId);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, VideoAlbumActivity.class);
            intent.putExtra("albumid", albumId + "");
            intent.putExtra("taskid", taskId);
            context.startActivity(intent);
        }
    }

    public static void jumpToLive(Context context, int type, int liveId) {
        // Live type 0 opens the detail page and any other type opens the online home page; liveId
        // is passed as a string extra.
        if (type == 0) {
            Intent intent = new Intent(context, LiveDetailActivity.class);
            intent.putExtra("liveid", liveId + "");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LiveHomeOnlineActivity.class);
            intent.putExtra("liveid", liveId + "");
            context.startActivity(intent);
        }
    }
}
