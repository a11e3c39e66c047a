/*
 * Hosts the home and designs screens in one container and swaps them on bottom-bar taps.
 */
package com.welvenia.outfitdesigner;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The start: HomeFragment in main_fragment, and a bottom bar whose first word shows HomeFragment
 * and whose second shows DesignsFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the fragment that was showing, so a new
        // HomeFragment is added only on first start.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        LinearLayout bottomBar = findViewById(R.id.readableBottomBar);
        bottomBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new HomeFragment());
            }
        });
        bottomBar.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new DesignsFragment());
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // Replace drops whatever sits in main_fragment and puts nothing on the back stack; each
        // tap builds a new fragment, so the screen starts afresh.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();
    }
}
