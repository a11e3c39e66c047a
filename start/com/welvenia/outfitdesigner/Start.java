/*
 * Runs the app in Robolectric as a scripted session, with a stack of activity controllers whose
 * last entry is the activity in front. Each step acts on the screen, then the main looper is
 * advanced 500 ms, follow mirrors finishes and explicit starts onto the stack, and draw renders
 * every window. windows lists the roots on screen without the activities under the top one. find
 * searches them from the top down, and print dumps them as indented lines, followed by any toast
 * or "Ads" log entry not yet printed.
 */
package com.welvenia.outfitdesigner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.media.MediaStoreProvider;

/**
 * The app's start (not a test): launches MainActivity under Robolectric as the launcher does, with
 * the device's media store stand-in registered, and prints what the screen shows. Then it carries
 * out the steps of -Dsteps, separated by ';', printing the screen after each:
 *   tap X | long X | drag X dx dy | type X text | scroll X y | back | wait seconds
 *   gallery file | camera width height   (answer the editor's pick)
 * The gallery answers with the file's path as a Uri without a scheme, which ImageView loads as a
 * file: legacy graphics can't decode file: or content: Uris.
 * X is @id, a visible text, a drawable name or the app's own view class, with #n for the n-th match (from 0).
 * Taps, long presses and drags are touch events at the view's centre.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Controllers in launch order, with the front activity last: open pushes and follow pops.
     * After the first open it is never emptied.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Counts already printed, so that print reports only toasts and ad log entries that are new
     * since the previous step.
     */
    private int toastsSeen, adLogsSeen;

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(launch);
        print("start");
        // An unset property gives one empty string, which isBlank skips. The limit of 3 keeps
        // spaces in the last part: "type @name Red shirt" gives "type", "@name", "Red shirt".
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                try {
                    run(step.trim().split("\\s+", 3));
                } catch (IllegalArgumentException e) {
                    System.out.println("\n=== " + step.trim() + "  not done: " + e.getMessage());
                    continue;
                }
                print(step.trim());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Only called with intents that name a component: the launch intent and those that follow
        // lets through.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // The old front activity is paused and stopped but kept, so follow can restart it when
            // the new one finishes.
            top().pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void run(String[] step) throws Exception {
        Activity activity = top().get();
        switch (step[0]) {
            case "tap":
                // The tokens are joined again and "tap " is cut off, so "tap Save design" looks
                // for the label "Save design"; "long " is 5 characters for the same reason.
                touch(find(String.join(" ", step).substring(4)), 0, 0, 100);
                break;
            case "long":
                // The hold of 1000 ms before the finger lifts is long enough to count as a long
                // press; a tap holds 100 ms.
                touch(find(String.join(" ", step).substring(5)), 0, 0, 1000);
                break;
            case "drag":
                // step[2] holds the rest of the line, so "drag @x 30 -20" gives by = {"30",
                // "-20"}.
                String[] by = step[2].split("\\s+");
                touch(find(step[1]), Integer.parseInt(by[0]), Integer.parseInt(by[1]), 1000);
                break;
            case "type":
                ((EditText) find(step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "scroll":
                ((NestedScrollView) find(step[1])).scrollTo(0, Integer.parseInt(step[2]));
                break;
            case "wait":
                idle(Duration.ofSeconds(Long.parseLong(step[1])));
                break;
            case "back":
                // The last root is taken as top-most, as in find, so an open dialog gets the back
                // key before the activity.
                View window = windows().get(windows().size() - 1);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "gallery":
                answer(activity, new Intent().setData(Uri.parse(new File(step[1]).getAbsolutePath())));
                break;
            case "camera":
                // A solid bitmap of the asked size under the "data" extra, the form a camera
                // capture result carries its thumbnail in.
                Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(step[1]), Integer.parseInt(step[2]), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(0, 150, 136));
                answer(activity, new Intent().putExtra("data", bitmap));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step[0]);
        }
        // The looper runs first so the step's posted work is done. follow then runs before draw so
        // that a newly opened activity is drawn too.
        idle(Duration.ofMillis(500));
        follow();
        draw();
    }

    /**
     * Draws each shown window once, as a device's frame would: some widgets finish work only in
     * their draw (ItemTouchHelper drops a finished drag's recover animation in onDrawOver).
     */
    private void draw() {
        for (View window : windows()) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Starts the app's own activities that the top one asked for, and pops finished ones. */
    private void follow() throws Exception {
        // Pops every finished activity in a row but always keeps one, and restarts and resumes the
        // one it uncovers.
        while (top().get().isFinishing() && stack.size() > 1) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            top().restart().start().resume();
            idle(Duration.ofMillis(500));
        }
        // peek and then get: the get removes the intent, so the same start is not opened again
        // after the next step. Intents without a component, such as a picker's, are not opened
        // here.
        Intent next = shadowOf(top().get()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            shadowOf(top().get()).getNextStartedActivity();
            open(next);
            idle(Duration.ofMillis(500));
        }
    }

    private void answer(Activity activity, Intent data) {
        // The result goes back to the activity with the request code it asked with. With nothing
        // pending, the step is reported as not done.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null) {
            throw new IllegalArgumentException("nothing asked for a picture");
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void touch(View view, int dx, int dy, long holdMillis) {
        // The centre through every scroll and transform up to the screen and back into the
        // window, so that a rotated view, or a handle inside one, is hit.
        View root = view.getRootView();
        Matrix matrix = new Matrix();
        view.transformMatrixToGlobal(matrix);
        float[] centre = {view.getWidth() / 2f, view.getHeight() / 2f};
        matrix.mapPoints(centre);
        // transformMatrixToLocal changes the matrix it is given, so it is reset to keep only the
        // root's own mapping.
        matrix.reset();
        root.transformMatrixToLocal(matrix);
        matrix.mapPoints(centre);
        float x = centre[0], y = centre[1];
        long down = SystemClock.uptimeMillis();
        // Sent to the root so that normal hit testing and parent interception decide which view
        // gets it. Every event shares the same down time, so they form one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(Duration.ofMillis(holdMillis));
        // The offset is reached in ten even moves 20 ms apart: dx 50 moves to x + 5, x + 10, and
        // so on up to x + 50.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10f, y + dy * i / 10f, 0));
            idle(Duration.ofMillis(20));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            boolean behind = false;
            for (ActivityController<? extends Activity> controller : stack) {
                // Activities under the top one keep their decor views attached after being
                // stopped, so those roots are left out.
                behind |= controller != top() && controller.get().getWindow().getDecorView() == root;
            }
            if (root != null && root.isShown() && !behind) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The match in the top-most window that has one. */
    private View find(String label) {
        // "Save#1" is the second match of "Save"; text after a second '#' is ignored.
        String[] parts = label.split("#");
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        List<View> windows = windows();
        // Searches from the last window back. A window with too few matches falls through to the
        // ones below it.
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<View> found = new ArrayList<>();
            collect(windows.get(w), parts[0], found);
            if (found.size() > index) {
                return found.get(index);
            }
        }
        throw new IllegalArgumentException("nothing on screen matches " + label);
    }

    private void collect(View view, String label, List<View> found) {
        // A hidden view's whole subtree is skipped, so nothing under it can be tapped or printed.
        if (!view.isShown()) {
            return;
        }
        // A view matching by more than one of id, text and class name is still added only once.
        if (label.equals(idOf(view)) || label.equals(textOf(view)) || label.equals(view.getClass().getSimpleName())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), label, found);
            }
        }
    }

    private void print(String step) {
        System.out.println("\n=== " + step + "  (" + top().get().getClass().getSimpleName() + ")");
        for (View window : windows()) {
            // Only the top activity's decor view is marked [activity]; every other shown root
            // counts as a dialog or popup.
            System.out.println(window == top().get().getWindow().getDecorView() ? "[activity]" : "[dialog or popup]");
            print(window, 1);
        }
        // When several toasts were shown since the last print, only the latest one's text is
        // printed.
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("Ads");
        for (; adLogsSeen < ads.size(); adLogsSeen++) {
            System.out.println("ad service: " + ads.get(adLogsSeen).msg);
        }
    }

    private void print(View view, int depth) {
        if (!view.isShown()) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            System.out.println("  ".repeat(depth) + line);
            // Only printed lines deepen the indent, so plain containers add no level.
            depth++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth);
            }
        }
    }

    private static String idOf(View view) {
        // Only ids in the app's package, whose top byte is 0x7f (as in 0x7f0a0123), are named.
        // Framework ids and generated ids give null.
        return view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "@" + view.getResources().getResourceEntryName(view.getId()) : null;
    }

    /** A TextView's text (or hint), an ImageView's drawable name, else null. */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text with a hint gives "(hint) " plus the hint; empty text with no hint gives
            // "".
            return textView.getText().length() > 0 || textView.getHint() == null ? textView.getText().toString()
                    : "(hint) " + textView.getHint();
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // Zero when the drawable was not made from a resource, as for a camera bitmap, which
            // is then shown by its intrinsic size.
            int res = shadowOf(drawable).getCreatedFromResId();
            return res > 0 ? view.getResources().getResourceEntryName(res)
                    : "image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
        }
        return null;
    }

    /** One line for a view, or null for a plain container. */
    private String describe(View view) {
        String id = idOf(view), text = textOf(view);
        // Quoted text, " flipped" when scaleX is negative, then the id, for example "\"Save\"
        // @save".
        String line = (text != null ? "\"" + text + "\"" + (view.getScaleX() < 0 ? " flipped" : "") + " " : "") + (id != null ? id : "");
        // The app's own view classes get class, size, position and any rotation instead, and their
        // text and id are dropped.
        if (view.getClass().getName().startsWith(getClass().getPackage().getName())) {
            line = view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + " at "
                    + view.getLeft() + "," + view.getTop() + (view.getRotation() != 0 ? " rotated " + view.getRotation() : "");
        } else if (id != null && view instanceof ViewGroup) {
            line += " " + view.getWidth() + "x" + view.getHeight();
        }
        // A blank line becomes null, so the view prints nothing and adds no indent.
        return line.isBlank() ? null : line.trim();
    }
}
