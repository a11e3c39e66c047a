package com.welvenia.outfitdesigner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsHomeAndTheBarSwitchesTabs() {
        // setupActivity runs create, start and resume, so the first fragment is already attached
        // when it is checked.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof HomeFragment);

        LinearLayout bar = activity.findViewById(R.id.readableBottomBar);
        // The second child of the bar is expected to switch to DesignsFragment, and the first
        // child to switch back to HomeFragment.
        bar.getChildAt(1).performClick();
        // Runs what the click posted to the main looper, so the fragment swap is done before the
        // check.
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof DesignsFragment);

        bar.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void anInterstitialIsLoadedShownAfterATapAndLoadedAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idle();
        // The count before the tap is kept so that the last check asks for a new load and not just
        // the first one.
        int loaded = adLogs("interstitial loaded");
        assertTrue(loaded > 0);

        RecyclerView sizes = activity.findViewById(R.id.sizeRecyclerView);
        sizes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sizeImage).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(1, adLogs("interstitial shown"));
        assertTrue(adLogs("interstitial loaded") > loaded);
    }

    static int adLogs(String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            count += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    /**
     * Returns null when the container is empty, and instanceof on null is false, so the checks
     * fail rather than throw.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }
}
