package com.lanneria.athit.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.activity.MainActivity;

/**
 * 首次启动的介绍页。WelcomeActivity opens it while pref "is_first_load" is unset; leaving it
 * records that the first launch is over and goes on to MainActivity.
 */
public class IntroduceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        findViewById(R.id.introduce_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppPreferences(IntroduceActivity.this).putBoolean("is_first_load", false);
                startActivity(new Intent(IntroduceActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
            }
        });
    }
}
