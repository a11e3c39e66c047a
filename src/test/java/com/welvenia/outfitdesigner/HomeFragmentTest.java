/*
 * Robolectric tests of the home screen. Both the preset sizes and the custom size sheet open
 * EditActivity with width and height extras. Invalid entries only show a toast, and a shadow view
 * follows the scroll position.
 */
package com.welvenia.outfitdesigner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh MainActivity showing
     * HomeFragment.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void aPresetOpensTheEditorWithItsRatio() {
        RecyclerView sizes = activity.findViewById(R.id.sizeRecyclerView);
        // Seven presets are listed, and the last one, at position 6, opens the editor with 16 and
        // 9.
        assertEquals(7, sizes.getAdapter().getItemCount());
        sizes.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.sizeImage).performClick();

        assertEditorOpened(16, 9);
    }

    @Test
    public void theCustomSizeSheetChecksEachEntry() {
        // Each bad pair shows its own toast and starts nothing. The toast for empty fields names
        // which one is empty, and 99 is refused while 500 is accepted.
        Dialog sheet = openSheet();
        assertToast(sheet, "", "", R.string.emptyWidthHeightText);
        assertToast(sheet, "", "500", R.string.emptyWidthText);
        assertToast(sheet, "500", "", R.string.emptyHeightText);
        assertToast(sheet, "99", "99", R.string.smallWidthHeightText);
        assertToast(sheet, "99", "500", R.string.smallWidthText);
        assertToast(sheet, "500", "99", R.string.smallHeightText);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A valid pair starts the editor with the numbers as entered and closes the sheet.
        enter(sheet, "1080", "1920");
        assertEditorOpened(1080, 1920);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void cancelClosesTheSheet() {
        Dialog sheet = openSheet();
        sheet.findViewById(R.id.customSizeCancel).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(sheet.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theShadowShowsOnlyWhileScrolledDown() {
        NestedScrollView scrollView = activity.findViewById(R.id.scrollView);
        View shadow = activity.findViewById(R.id.actionbarShadow);

        // The shadow is visible after scrolling 200 px down and gone again at the top.
        scrollView.scrollTo(0, 200);
        assertEquals(View.VISIBLE, shadow.getVisibility());
        scrollView.scrollTo(0, 0);
        assertEquals(View.GONE, shadow.getVisibility());
    }

    private Dialog openSheet() {
        // The floating button opens the sheet, which is then the newest dialog.
        activity.findViewById(R.id.fabButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void enter(Dialog sheet, String width, String height) {
        ((EditText) sheet.findViewById(R.id.widthEditText)).setText(width);
        ((EditText) sheet.findViewById(R.id.heightEditText)).setText(height);
        // Create reads both fields, and idling lets the resulting toast or dismissal finish before
        // the checks.
        sheet.findViewById(R.id.customSizeCreate).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertToast(Dialog sheet, String width, String height, int message) {
        enter(sheet, width, height);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void assertEditorOpened(int width, int height) {
        // getNextStartedActivity takes the intent out of the queue, so each check sees only
        // intents started since the last check.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(width, intent.getIntExtra("width", 0));
        assertEquals(height, intent.getIntExtra("height", 0));
    }
}
