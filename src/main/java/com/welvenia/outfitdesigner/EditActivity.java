package com.welvenia.outfitdesigner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The editor: a canvas of the width:height ratio given by the int extras "width" and "height",
 * fitted to the screen, on which ClipArt elements from the gallery or the camera are placed.
 */
public class EditActivity extends AppCompatActivity {
    /**
     * One entry per element on the canvas, in stacking order: the image's id as a string, the
     * image (a Uri or a Bitmap) and its text. The same index describes one element in all three.
     */
    public static ArrayList alId = new ArrayList();
    public static ArrayList alImages = new ArrayList();
    public static ArrayList alTexts = new ArrayList();

    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    RelativeLayout parentLayout, outputLayout, guidelines;
    RecyclerView editLayersRecyclerView;
    LayersRecyclerViewAdapter layersAdapter;
    View shirt;
    Uri savedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        alId = new ArrayList();
        alImages = new ArrayList();
        alTexts = new ArrayList();

        final int width = getIntent().getIntExtra("width", 1);
        final int height = getIntent().getIntExtra("height", 1);

        parentLayout = findViewById(R.id.parentLayout);
        outputLayout = findViewById(R.id.outputLayout);
        guidelines = findViewById(R.id.guidelines);
        editLayersRecyclerView = findViewById(R.id.editLayersRecyclerView);
        shirt = findViewById(R.id.shirt);

        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                // The canvas takes the whole width or the whole height, whichever keeps the ratio.
                ViewGroup.LayoutParams params = outputLayout.getLayoutParams();
                if (parentLayout.getWidth() * height > parentLayout.getHeight() * width) {
                    params.height = parentLayout.getHeight();
                    params.width = parentLayout.getHeight() * width / height;
                } else {
                    params.width = parentLayout.getWidth();
                    params.height = parentLayout.getWidth() * height / width;
                }
                outputLayout.setLayoutParams(params);
            }
        });

        // A tap on the empty canvas hides every element's handles. ClipArt's delete taps it too,
        // so the layer list is refreshed here.
        outputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAll();
                layersAdapter.notifyDataSetChanged();
            }
        });

        layersAdapter = new LayersRecyclerViewAdapter(outputLayout);
        editLayersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        editLayersRecyclerView.setAdapter(layersAdapter);
        new ItemTouchHelper(new ItemMoveCallback(layersAdapter)).attachToRecyclerView(editLayersRecyclerView);

        findViewById(R.id.editLayers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLayersRecyclerView.setVisibility(editLayersRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        findViewById(R.id.addElement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] sources = {getString(R.string.gallery), getString(R.string.camera)};
                new AlertDialog.Builder(EditActivity.this)
                        .setTitle(getString(R.string.addItem))
                        .setItems(sources, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, REQUEST_GALLERY);
                                } else {
                                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                                }
                            }
                        })
                        .show();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAll();
                savedUri = saveImage(EditActivity.this, outputLayout);
                if (savedUri != null) {
                    shirt.setVisibility(View.VISIBLE);
                }
            }
        });

        shirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditActivity.this, ShirtActivity.class).setData(savedUri));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            addClipArt(null, data.getData(), 0);
        } else if (requestCode == REQUEST_CAMERA) {
            addClipArt((Bitmap) data.getExtras().get("data"), null, 1);
        }
    }

    /**
     * Type 0 shows the uri and type 1 the bitmap, as ClipArt takes them.
     */
    private void addClipArt(Bitmap bitmap, Uri uri, int type) {
        int id = View.generateViewId();
        final ClipArt clipArt = new ClipArt(this, id, bitmap, uri, type, guidelines);
        outputLayout.addView(clipArt);

        alId.add("" + id);
        alImages.add(type == 1 ? bitmap : uri);
        alTexts.add("");
        layersAdapter.notifyDataSetChanged();

        // The random place needs the canvas's size, known once it has been laid out.
        outputLayout.post(new Runnable() {
            @Override
            public void run() {
                clipArt.setLocation();
            }
        });
    }

    private void disableAll() {
        for (int i = 0; i < outputLayout.getChildCount(); i++) {
            ((ClipArt) outputLayout.getChildAt(i)).disableAll();
        }
    }

    /**
     * Writes the layout as a PNG into Pictures/<app_name>, has the media store scan it and returns
     * its Uri, or null when it could not be written. ShirtActivity saves through it too.
     */
    static Uri saveImage(Activity activity, ViewGroup layout) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".png");

        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }

        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        Toast.makeText(activity, activity.getString(R.string.imageSaved), Toast.LENGTH_SHORT).show();
        // A path without a scheme, as DesignsFragment loads its files.
        return Uri.parse(file.getAbsolutePath());
    }
}
