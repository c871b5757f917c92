package com.mimeren.basemodule.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mimeren.basemodule.manager.MActivityManager;

/**
 * AppCompatActivity that is kept on the MActivityManager stack from create to destroy.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MActivityManager.getActivityManager().addACT(this);
    }

    @Override
    protected void onDestroy() {
        MActivityManager.getActivityManager().removeACT(this);
        super.onDestroy();
    }
}
