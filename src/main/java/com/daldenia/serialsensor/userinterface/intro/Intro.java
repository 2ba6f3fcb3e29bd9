package com.daldenia.serialsensor.userinterface.intro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.daldenia.serialsensor.R;

/**
 * Shown on the first launch: how a session is set up.
 */
public class Intro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_done).setOnClickListener(view -> finish());
    }
}
