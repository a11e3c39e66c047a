/*
 * Robolectric tests for ShirtActivity fed with a design saved in the editor. shirtForASavedDesign
 * drives an EditActivity through a 16:9 design, its save and the shirt button, then builds
 * ShirtActivity from the intent that button started. It stores the editor in the designer field so
 * a test can compare the design's size with the editor canvas. The tests check the design's
 * placement and its drag, scale, flip and deselect behaviour, then the files a shirt save writes.
 */
package com.welvenia.outfitdesigner;

import static com.welvenia.outfitdesigner.EditActivityTest.idle;
import static com.welvenia.outfitdesigner.EditActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShirtActivityTest {
    /**
     * Set by shirtForASavedDesign and read only after it has run.
     */
    private EditActivity designer;

    @Test
    public void aSavedDesignGoesOnTheShirtAndMovesScalesAndFlips() {
        ShirtActivity activity = shirtForASavedDesign();
        RelativeLayout shirt = activity.findViewById(R.id.shirtBackground);
        View canvas = designer.findViewById(R.id.outputLayout);
        // The design is taken to be the shirt's last child, the one drawn on top.
        DesignClipArt design = (DesignClipArt) shirt.getChildAt(shirt.getChildCount() - 1);

        assertEquals(450, design.layoutParams.width);
        // The height keeps the canvas ratio with integer division: a 1600x900 canvas gives 450 *
        // 900 / 1600 = 253.
        assertEquals(450 * canvas.getHeight() / canvas.getWidth(), design.layoutParams.height);

        touch(design, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 60 right and 40 down from the press is expected to leave the margins at
        // exactly 60 and 40.
        touch(design, MotionEvent.ACTION_MOVE, 160, 140);
        assertEquals(60, design.layoutParams.leftMargin);
        assertEquals(40, design.layoutParams.topMargin);

        touch(design.btnscl, MotionEvent.ACTION_DOWN, 300, 300);
        // A 30 px drag of the scale handle is expected to add 60 to the width, 450 to 510.
        touch(design.btnscl, MotionEvent.ACTION_MOVE, 330, 300);
        assertEquals(510, design.layoutParams.width);

        design.btnflp.performClick();
        // The flip is checked as a horizontal mirror, a scaleX of -1.
        assertEquals(-1f, design.image.getScaleX(), 0);

        shirt.performClick();
        assertEquals(View.INVISIBLE, design.btnscl.getVisibility());
    }

    @Test
    public void saveWritesTheShirtWithItsDesign() {
        ShirtActivity activity = shirtForASavedDesign();
        DesignClipArt design = activity.designClipArt;
        design.visiball();

        activity.findViewById(R.id.ssave).performClick();

        // The folder is expected to hold two files, the design the editor saved and the shirt
        // saved here, and the media scanner to have been told of both.
        assertEquals(2, EditActivityTest.folder().list().length);
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
        assertEquals(activity.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, design.btnflp.getVisibility());
    }

    /** Designs 16:9 in the editor, saves it and opens the shirt it offers. */
    private ShirtActivity shirtForASavedDesign() {
        designer = EditActivityTest.open(16, 9);
        EditActivityTest.addFromCamera(designer);
        designer.findViewById(R.id.save).performClick();
        // The shirt button is expected to be visible only once the design has been saved.
        assertEquals(View.VISIBLE, designer.findViewById(R.id.shirt).getVisibility());
        designer.findViewById(R.id.shirt).performClick();

        // getNextStartedActivity removes the intent from the pending list, and its data must point
        // into the save folder.
        Intent intent = shadowOf(designer).getNextStartedActivity();
        assertEquals(ShirtActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getData().getPath().startsWith(EditActivityTest.folder().getPath()));
        ShirtActivity activity = Robolectric.buildActivity(ShirtActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }
}
