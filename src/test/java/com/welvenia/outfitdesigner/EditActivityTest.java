/*
 * Robolectric tests of the editor, driven as a user would drive it. Each test opens EditActivity
 * with width and height extras and adds elements by answering the add dialog with a gallery or
 * camera result. It then touches handles, drags rows in the layer list or saves. After each action
 * the main looper is advanced, so the work EditActivity posts, the canvas sizing and each
 * element's placement, has run before the checks. The static lists are read directly to check that
 * they stay index-aligned with the canvas children.
 */
package com.welvenia.outfitdesigner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * With 1:1 the canvas is square. With 1080:1920 on the test screen, the height-bound branch is
     * taken, so the canvas fills the parent's height and keeps a height to width ratio of
     * 1920/1080 within 0.01.
     */
    @Test
    public void theCanvasHasTheRatioOfTheExtrasFittedToTheScreen() {
        View square = open(1, 1).findViewById(R.id.outputLayout);
        assertTrue(square.getWidth() > 0);
        assertEquals(square.getWidth(), square.getHeight());

        EditActivity activity = open(1080, 1920);
        View canvas = activity.findViewById(R.id.outputLayout);
        View parent = activity.findViewById(R.id.parentLayout);
        assertEquals(1920.0 / 1080, (double) canvas.getHeight() / canvas.getWidth(), 0.01);
        assertEquals(parent.getHeight(), canvas.getHeight());

        int height = canvas.getHeight();
        // Showing the layer list must not resize the canvas once it has been fitted.
        activity.findViewById(R.id.editLayers).performClick();
        idle(100);
        assertEquals(height, canvas.getHeight());
        assertEquals(1920.0 / 1080, (double) canvas.getHeight() / canvas.getWidth(), 0.01);
    }

    @Test
    public void elementsComeFromTheGalleryAndTheCameraOneEntryEach() throws IOException {
        EditActivity activity = open(1, 1);
        addFromGallery(activity);
        addFromCamera(activity);

        RelativeLayout canvas = activity.findViewById(R.id.outputLayout);
        assertEquals(2, canvas.getChildCount());
        assertEquals(2, EditActivity.alId.size());
        assertEquals(2, EditActivity.alTexts.size());
        assertTrue(EditActivity.alImages.get(0) instanceof Uri);
        assertTrue(EditActivity.alImages.get(1) instanceof Bitmap);
        assertNotEquals(EditActivity.alId.get(0), EditActivity.alId.get(1));
        for (int i = 0; i < 2; i++) {
            assertEquals(clip(activity, i), canvas.getChildAt(i));
        }

        // A new EditActivity replaces the static lists, so nothing from the previous editor
        // remains.
        open(1, 1);
        assertTrue(EditActivity.alId.isEmpty() && EditActivity.alImages.isEmpty() && EditActivity.alTexts.isEmpty());
    }

    @Test
    public void theHandlesMoveScaleRotateFlipAndDelete() {
        EditActivity activity = open(1, 1);
        addFromCamera(activity);
        addFromCamera(activity);
        ClipArt clip = clip(activity, 0);
        View guidelines = activity.findViewById(R.id.guidelines);

        // A 50 px drag to the right moves the element's left margin by 50, and the guidelines show
        // only while the drag lasts.
        int left = clip.layoutParams.leftMargin;
        touch(clip, MotionEvent.ACTION_DOWN, 100, 100);
        touch(clip, MotionEvent.ACTION_MOVE, 150, 100);
        assertEquals(View.VISIBLE, guidelines.getVisibility());
        touch(clip, MotionEvent.ACTION_UP, 150, 100);
        assertEquals(View.INVISIBLE, guidelines.getVisibility());
        assertEquals(left + 50, clip.layoutParams.leftMargin);

        touch(clip.btnscl, MotionEvent.ACTION_DOWN, 300, 300);
        touch(clip.btnscl, MotionEvent.ACTION_MOVE, 340, 340);
        idle(100);
        assertEquals(330, clip.getWidth());

        touch(clip.btnrot, MotionEvent.ACTION_DOWN, 900, 100);
        touch(clip.btnrot, MotionEvent.ACTION_MOVE, 900, 900);
        assertNotEquals(0f, clip.getRotation());

        // Turned 90°, the clip's height lies across the screen: a drag 40 px left grows it by 80.
        clip.setRotation(90);
        int height = clip.getHeight();
        touch(clip.btnscl, MotionEvent.ACTION_DOWN, 300, 300);
        touch(clip.btnscl, MotionEvent.ACTION_MOVE, 260, 300);
        idle(100);
        assertEquals(330, clip.getWidth());
        assertEquals(height + 80, clip.getHeight());

        // Flip mirrors the image view inside the element by setting its horizontal scale to -1.
        clip.btnflp.performClick();
        assertEquals(-1f, clip.image.getScaleX(), 0);

        // Deleting the first element moves the second one's id and image to index 0 and shortens
        // all three lists.
        String kept = EditActivity.alId.get(1).toString();
        Object keptImage = EditActivity.alImages.get(1);
        clip.btndel.performClick();
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.outputLayout)).getChildCount());
        assertEquals(kept, EditActivity.alId.get(0));
        assertEquals(keptImage, EditActivity.alImages.get(0));
        assertEquals(1, EditActivity.alTexts.size());

        ClipArt other = clip(activity, 0);
        other.visiball();
        // A tap on the empty canvas hides the delete button and the ring of each element.
        activity.findViewById(R.id.outputLayout).performClick();
        assertEquals(View.INVISIBLE, other.btndel.getVisibility());
        assertEquals(View.INVISIBLE, other.imgring.getVisibility());
    }

    @Test
    public void aDraggedLayerReordersTheListsAndTheCanvas() {
        EditActivity activity = open(1, 1);
        addFromCamera(activity);
        addFromGallery(activity);
        Object bottomId = EditActivity.alId.get(0), bottomImage = EditActivity.alImages.get(0);
        ClipArt bottom = clip(activity, 0);

        activity.findViewById(R.id.editLayers).performClick();
        idle(100);
        RecyclerView layers = activity.findViewById(R.id.editLayersRecyclerView);
        View row = layers.getChildAt(0);
        // The drag starts at the first row's centre and is held a second for the long press. It
        // then moves down 30 px at a time to 300 px, past the second row. The row is styled as
        // selected during the drag and restyled on release.
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        layers.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        for (int i = 1; i <= 10; i++) {
            layers.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
            idle(20);
        }
        assertEquals(R.drawable.bg_layer_item_on, shadowOf(row.getBackground()).getCreatedFromResId());
        layers.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 300, 0));
        idle(1000);

        assertEquals(R.drawable.bg_layer_item_off, shadowOf(row.getBackground()).getCreatedFromResId());
        // The first element is now second in the lists and second among the canvas children, so it
        // is drawn on top.
        assertEquals(bottomId, EditActivity.alId.get(1));
        assertEquals(bottomImage, EditActivity.alImages.get(1));
        assertEquals(2, EditActivity.alTexts.size());
        assertEquals(bottom, ((RelativeLayout) activity.findViewById(R.id.outputLayout)).getChildAt(1));
    }

    @Test
    public void aLockedLayerFreezesItsElement() {
        EditActivity activity = open(1, 1);
        addFromCamera(activity);
        ClipArt clip = clip(activity, 0);
        activity.findViewById(R.id.editLayers).performClick();
        idle(100);
        View lock = ((RecyclerView) activity.findViewById(R.id.editLayersRecyclerView)).getChildAt(0).findViewById(R.id.layerLock);

        // Once locked, the element still shows its handles when touched, but a 50 px drag leaves
        // its margin unchanged.
        lock.performClick();
        clip.disableAll();
        int left = clip.layoutParams.leftMargin;
        touch(clip, MotionEvent.ACTION_DOWN, 100, 100);
        touch(clip, MotionEvent.ACTION_MOVE, 150, 100);
        assertEquals(left, clip.layoutParams.leftMargin);
        assertEquals(View.VISIBLE, clip.btndel.getVisibility());

        // Idling lets the row rebind after notifyItemChanged, so the lock button is looked up
        // again before the unlock tap.
        idle(100);
        lock = ((RecyclerView) activity.findViewById(R.id.editLayersRecyclerView)).getChildAt(0).findViewById(R.id.layerLock);
        lock.performClick();
        touch(clip, MotionEvent.ACTION_DOWN, 100, 100);
        touch(clip, MotionEvent.ACTION_MOVE, 150, 100);
        assertEquals(left + 50, clip.layoutParams.leftMargin);
    }

    @Test
    public void saveWritesThePngAndItShowsInTheDesignsTab() {
        EditActivity activity = open(1, 1);
        addFromCamera(activity);
        ClipArt clip = clip(activity, 0);
        // The handles are shown first so the test can see that save hides them before drawing.
        clip.visiball();

        activity.findViewById(R.id.save).performClick();

        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals(activity.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, clip.btnscl.getVisibility());

        // The designs tab of a new MainActivity finds the saved file in the same folder.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((LinearLayout) main.findViewById(R.id.readableBottomBar)).getChildAt(1).performClick();
        idle(100);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Outfit Designer");
    }

    /**
     * Idling 100 ms lets the posted canvas sizing run before the test reads any size.
     */
    static EditActivity open(int width, int height) {
        Intent intent = new Intent().putExtra("width", width).putExtra("height", height);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Finds an element the way the adapter does: the stored id marks a view inside the ClipArt,
     * which is that view's parent.
     */
    static ClipArt clip(EditActivity activity, int position) {
        int id = Integer.parseInt(EditActivity.alId.get(position).toString());
        return (ClipArt) activity.findViewById(id).getParent();
    }

    /** Answers the add dialog's choice as the gallery (a picked file) or the camera (a thumbnail) would. */
    private static void pick(EditActivity activity, int which, Intent data) {
        // Picks the dialog item, takes the intent that choice started and checks its action. It
        // answers that intent with RESULT_OK and the given data, which reaches onActivityResult.
        // The idle then runs the posted placement.
        activity.findViewById(R.id.addElement).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(which == 0 ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        idle(100);
    }

    static void addFromCamera(EditActivity activity) {
        // The camera answer carries a 120 by 80 bitmap in the "data" extra, where onActivityResult
        // reads it.
        pick(activity, 1, new Intent().putExtra("data", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
    }

    static void addFromGallery(EditActivity activity) {
        // The gallery answer is a plain file path with no scheme, set as data and pointing at a 60
        // by 90 PNG in the cache folder.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        pick(activity, 0, new Intent().setData(Uri.parse(file.getAbsolutePath())));
    }

    static void touch(View view, int action, float x, float y) {
        // Sends a single event straight to the view, with the down time and event time both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs whatever falls due, such as
        // posted runnables.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
