package com.welvenia.outfitdesigner;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A saved design, the Uri in the intent's data, on a shirt as a DesignClipArt 450 px wide and as
 * high as keeps the design's ratio. Save writes the shirt with its design like the editor does.
 */
public class ShirtActivity extends AppCompatActivity {
    RelativeLayout shirtBackground;
    DesignClipArt designClipArt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shirt);

        Uri uri = getIntent().getData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);

        shirtBackground = findViewById(R.id.shirtBackground);
        designClipArt = new DesignClipArt(this, uri, 450 * options.outHeight / options.outWidth);
        shirtBackground.addView(designClipArt);

        shirtBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                designClipArt.disableAll();
            }
        });

        findViewById(R.id.ssave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                designClipArt.disableAll();
                EditActivity.saveImage(ShirtActivity.this, shirtBackground);
            }
        });
    }
}
