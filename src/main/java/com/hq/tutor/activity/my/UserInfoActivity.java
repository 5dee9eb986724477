/*
 * Profile screen with three rows that open the child-info, own-info and interest screens. Each row
 * first passes AppModel.onCheckPerfectSutdent and navigates only on its success callback. Names
 * are refreshed in onResume, so edits made in those screens show on return.
 */
package com.hq.tutor.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.login.RegisterInputStep3Activity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.model.CurrentUserInfo;

public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        TextView title = findViewById(R.id.textview_bar_title);
        title.setText("个人资料");
        // onFail is empty, so a failed check just ends the click with nothing shown here.
        findViewById(R.id.layout_kid_info).setOnClickListener(v -> {
            AppModel.onCheckPerfectSutdent(UserInfoActivity.this, new CallBack() {
                @Override
                public void onSuc(Object result) {
                    startActivity(new Intent(UserInfoActivity.this, KidInfoActivity.class));
                }

                @Override
                public void onFail(Throwable e) {

                }
            });
        });
        findViewById(R.id.layout_myself_info).setOnClickListener(v -> {
            AppModel.onCheckPerfectSutdent(UserInfoActivity.this, new CallBack() {
                @Override
                public void onSuc(Object result) {
                    startActivity(new Intent(UserInfoActivity.this, ParentInfoActivity.class));
                }

                @Override
                public void onFail(Throwable e) {

                }
            });
        });
        findViewById(R.id.layout_user_interest).setOnClickListener(v -> {
            AppModel.onCheckPerfectSutdent(UserInfoActivity.this, new CallBack() {
                @Override
                public void onSuc(Object result) {
                    Intent intent = new Intent(UserInfoActivity.this, RegisterInputStep3Activity.class);
                    // type 1 goes to RegisterInputStep3Activity as an extra; how it is read is up
                    // to that activity.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }

                @Override
                public void onFail(Throwable e) {

                }
            });
        });
        initBackView();
    }

    /**
     * Runs on first show and on each return from a child screen, re-reading CurrentUserInfo so
     * changes appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A null baby or an empty babyName both show as an empty string.
        String babyName = CurrentUserInfo.get().baby == null || TextUtils.isEmpty(CurrentUserInfo.get().baby.babyName) ? "" : CurrentUserInfo.get().baby.babyName;
        ((TextView)findViewById(R.id.textview_kid_name)).setText(babyName);
        String name = TextUtils.isEmpty(CurrentUserInfo.get().name) ? "" : CurrentUserInfo.get().name;
        ((TextView)findViewById(R.id.textview_my_name)).setText(name);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
