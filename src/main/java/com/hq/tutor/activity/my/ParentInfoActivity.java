package com.hq.tutor.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.login.RegisterInputStep1Activity;
import com.hq.tutor.model.CurrentUserInfo;

public class ParentInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_info);

        TextView textView = findViewById(R.id.textview_bar_title);
        textView.setText("家长资料");

        findViewById(R.id.layout_parent_name).setOnClickListener(v -> {
            Intent intent = new Intent(ParentInfoActivity.this, ChangeNameActivity.class);
            intent.putExtra("changeType", 1);
            startActivity(intent);
        });
        
        findViewById(R.id.layout_parent_identity).setOnClickListener(v -> {
            Intent intent = new Intent(ParentInfoActivity.this, RegisterInputStep1Activity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        });

        initBackView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String parentName = "";
        if(!TextUtils.isEmpty(CurrentUserInfo.get().name)) {
            parentName = CurrentUserInfo.get().name;
        }
        TextView textView = findViewById(R.id.textview_parent_name);
        textView.setText(parentName);

        String identity = "";
        if(!TextUtils.isEmpty(CurrentUserInfo.get().identity)) {
            identity = CurrentUserInfo.get().identity;
        }
        textView = findViewById(R.id.textview_parent_identity);
        textView.setText(identity);

        String phone = "";
        if(!TextUtils.isEmpty(CurrentUserInfo.get().phone)) {
            phone = CurrentUserInfo.get().phone;
        }
        textView = findViewById(R.id.textview_parent_phone);
        textView.setText(phone);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F5F6F8;
    }
}
