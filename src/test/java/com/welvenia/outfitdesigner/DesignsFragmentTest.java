/*
 * Robolectric tests of the designs tab: PNG files in the pictures folder show as a grid, and the
 * empty layout shows when there are none. Each test writes its files, opens MainActivity and taps
 * the second bottom-bar entry. It then checks the grid, the full-screen dialog a tap shows, or the
 * popup and confirm dialog that delete a file.
 */
package com.welvenia.outfitdesigner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class DesignsFragmentTest {
    private File folder;

    /**
     * The media provider is registered under the authority "media" before any activity starts, and
     * the folder name must match the app_name folder that saveImage writes to.
     */
    @Before
    public void registerTheMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Outfit Designer");
        folder.mkdirs();
    }

    @Test
    public void anEmptyFolderShowsTheEmptyLayout() {
        MainActivity activity = openDesigns();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void eachSavedDesignShowsInTheGrid() throws IOException {
        write("a.png");
        write("b.png");
        MainActivity activity = openDesigns();

        assertEquals(View.GONE, activity.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(2, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void aTapShowsTheDesignFullScreenAndAnAd() throws IOException {
        write("a.png");
        MainActivity activity = openDesigns();
        // Counted before the tap, so the assertion only sees the log entry this tap adds.
        int shown = MainActivityTest.adLogs("interstitial shown");

        design(activity, 0).performClick();
        // Runs the work the tap queued, so the dialog is showing when it is checked.
        shadowOf(getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.image_background).isShown());
        assertEquals(shown + 1, MainActivityTest.adLogs("interstitial shown"));
    }

    /**
     * Which file the first yes deletes is not fixed, so the test checks counts: two files, then
     * one, then none with the empty layout shown.
     */
    @Test
    public void deleteAsksAndOnlyYesRemovesTheFile() throws IOException {
        File first = write("a.png");
        File second = write("b.png");
        MainActivity activity = openDesigns();

        confirmDelete(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists() && second.exists());

        confirmDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, folder.list().length);
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());

        confirmDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || second.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());
    }

    /**
     * Long-clicks the first design and calls the popup's listener with the delete item, as a menu
     * pick would. It then presses the given button of the confirm dialog. performLongClick returns
     * true only when a listener handled the click.
     */
    private void confirmDelete(MainActivity activity, int button) {
        assertTrue(design(activity, 0).performLongClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.image_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A 40 by 20 PNG is enough, since the tests only need a decodable image file in the folder.
     */
    private File write(String name) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Child 1 of the bottom bar opens DesignsFragment, and idling lets the fragment transaction
     * run before the views are read.
     */
    private static MainActivity openDesigns() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((LinearLayout) activity.findViewById(R.id.readableBottomBar)).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * The commentImage view of a grid cell is the one that takes taps and long clicks.
     */
    private static View design(MainActivity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.commentImage);
    }
}
