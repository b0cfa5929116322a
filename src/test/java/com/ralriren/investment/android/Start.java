/*
 * Drives the app from LauncherActivity through each screen it starts into the tabbed main screen,
 * printing every visible text and saving a screenshot per screen. Each step builds the next
 * activity from the intent the previous one started, then waits for the backend and the main
 * looper. If the second screen lacks the tab layout, it is treated as the guide and its last page
 * is clicked. After that, queued Popup dialogs are printed and answered, and each tab is selected
 * in turn with only its user-visible fragments printed. print() is the single output path, and
 * sShots numbers the screenshot files across the whole run.
 */
package com.ralriren.investment.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriren.investment.android.component.popup.Popup;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.common.LauncherActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start command (kept out of the normal test run): runs the app from its launcher
 * through SydApp and the splash into MainActivity's three tabs against the stand-in backend, and
 * prints each screen's class name and the texts of its visible TextViews, and saves a screenshot
 * of each in target/start-screens (or -Dstart.shots=DIR). With -Dstart.login=true the seeded user
 * logs in first (as a user who logged in on an earlier run); the popups MainActivity then queues
 * are printed and answered in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Incremented before each save, so files are numbered 01, 02 and so on in the order screens
     * were visited.
     */
    private static int sShots;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void start() {
        // Boolean.getBoolean reads the system property, and only the value "true", ignoring case,
        // logs in.
        if (Boolean.getBoolean("start.login")) {
            Backend.logIn();
        }
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Backend.settle();
        print(screen.getClass().getName(), screen.getWindow().getDecorView());
        // Advances the main looper's clock by four seconds so work the launcher scheduled within
        // that time runs; the activity it then started is read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = open(next);
        print(screen.getClass().getName(), screen.getWindow().getDecorView());
        // A screen counts as the main screen only if it is a FragmentActivity and has the tabs
        // view; anything else is handled as the guide.
        if (!(screen instanceof FragmentActivity) || screen.findViewById(R.id.tabs) == null) {
            // The guide: its last page opens the main screen.
            View last = lastGuidePage(screen);
            last.performClick();
            screen = open(shadowOf(screen).getNextStartedActivity());
            print(screen.getClass().getName(), screen.getWindow().getDecorView());
        }
        // Popups are answered before tabs are touched, since an open dialog would otherwise appear
        // in the first tab's output.
        popups();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Settling, idling for one second, then settling again lets a tab's requests, their
            // results and any follow-up requests finish before printing.
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Backend.settle();
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                // Fragments of tabs not currently shown are kept by the manager too. Requiring a
                // view and the user-visible hint prints only the selected tab's content.
                if (f.getView() != null && f.getUserVisibleHint()) {
                    print(f.getClass().getName(), f.getView());
                }
            }
        }
    }

    /** Prints the popup on top, then answers it (agree, OK or close) so the next one comes up. */
    private static void popups() {
        // At most five popups are handled. The loop ends early once the topmost showing dialog is
        // not a Popup, including when none is showing.
        for (int n = 0; n < 5; n++) {
            Dialog top = null;
            // The last showing dialog in shown order is taken as the one on top.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    top = dialog;
                }
            }
            if (!(top instanceof Popup)) {
                return;
            }
            print(top.getClass().getName(), top.getWindow().getDecorView());
            // The first of agree, OK and close that exists is clicked. If none exists, nothing is
            // clicked and the same dialog is printed again on the next pass.
            for (int id : new int[]{R.id.agree, R.id.ok, R.id.close}) {
                View button = top.findViewById(id);
                if (button != null) {
                    button.performClick();
                    break;
                }
            }
            Backend.settle();
        }
    }

    private static Activity open(Intent intent) {
        // The intent is passed on so the new activity receives the extras its predecessor put in.
        Activity activity = Robolectric.buildActivity(resolve(intent), intent).setup().get();
        Backend.settle();
        // The half-second idle sits between two settles so requests started during setup and the
        // work their results post can both complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Backend.settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        try {
            // A class that cannot be loaded fails the run as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View lastGuidePage(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // Jumps straight to the last page without smooth scrolling, then idles so the pager
        // attaches that page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getChildAt(pager.getChildCount() - 1);
        // Pager children are not guaranteed to be in page order. The last child whose image has a
        // click listener is preferred, with the last child as the fallback.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(R.id.img).hasOnClickListeners()) {
                page = child;
            }
        }
        return page.findViewById(R.id.img);
    }

    private static void print(String name, View root) {
        StringBuilder out = new StringBuilder("== ").append(name).append('\n');
        texts(root, out);
        // The text dump is printed before the screenshot, so a failed save still leaves the
        // screen's texts in the output.
        System.out.print(out);
        screenshot(name, root);
    }

    /** Saves what the screen draws as a PNG (Robolectric's native graphics) in start.shots. */
    private static void screenshot(String name, View root) {
        File dir = new File(System.getProperty("start.shots", "target/start-screens"));
        // A root with zero width or height has not been laid out, and a directory that neither
        // exists nor can be created means there is nowhere to save, so both cases skip the
        // screenshot.
        if (root.getWidth() == 0 || root.getHeight() == 0 || !(dir.isDirectory() || dir.mkdirs())) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // images that Picasso loads on its own threads and hands over in batches
            SystemClock.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name uses the zero-padded counter and the simple class name. For example, the third
        // shot of a.b.MainActivity becomes 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++sShots, name.substring(name.lastIndexOf('.') + 1)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("   (screenshot " + file + ")");
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view or any view with the viewpager id is skipped together with all its
        // children.
        if (!view.isShown() || view.getId() == R.id.viewpager) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and newlines become spaces so each text stays on one output
            // line.
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in child order, so texts print in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
