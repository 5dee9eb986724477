package com.hq.tutor.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.main.MainActivity;

public class MyStudyWithNoRecordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_study_with_no_record);

        TextView tv = findViewById(R.id.textview_bar_title);
        tv.setText("我的学习");

        findViewById(R.id.textview_jump_to_mainpage).setOnClickListener(v -> {
            Intent intent = new Intent(MyStudyWithNoRecordActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }
}
