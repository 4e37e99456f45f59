/*
 * Sets up the main menu: its layout, a Play button that starts GameActivity with an explicit
 * intent, and a suggestion button that shows FeatureSuggestionDialogFragment.
 */
package com.quavarex.matchygame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The main menu and the app's start: Play opens the game, and the player can suggest a feature.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GameActivity.class));
            }
        });
        findViewById(R.id.button_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes to the platform fragment manager under this tag, and
                // MainActivityTest finds it by the same tag, so the two must match.
                new FeatureSuggestionDialogFragment().show(getFragmentManager(), "Feature Suggestion Fragment");
            }
        });
    }
}
