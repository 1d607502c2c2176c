/*
 * Drives the app's launch under Robolectric and prints what it reaches instead of asserting
 * anything. It starts SiteServer, then twice launches LaunchActivity, runs the main looper for
 * three seconds and prints the fragment in the root container. If LaunchActivity started another
 * screen, it builds that screen from the started intent and prints its web view URL, title text
 * and tab texts. Both launches run in one test, so anything the first start stored is visible to
 * the second.
 */
package com.sohu.kuaizhan.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.main.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the host's part of starting the app (README: mvn -B test -Dtest=StartApp). Starts the
 * site stand-in, launches LaunchActivity on a first and a later start and prints the screens reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        SiteServer.start();
        for (String start : new String[]{"first start", "later start"}) {
            Activity launch = Robolectric.setupActivity(LaunchActivity.class);
            // idleFor advances the clock as well as running queued work, so posts delayed up to
            // three seconds also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println(start + ": LaunchActivity shows " + launch.getFragmentManager()
                    .findFragmentById(R.id.root).getClass().getSimpleName());
            // nextStarted skips intents without a component, so null here means no screen was
            // started at all.
            Intent next = Host.nextStarted();
            if (next != null) {
                // The class named in the intent is loaded by reflection and checked to be an
                // Activity subclass, then built with that same intent so its extras reach it.
                Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("  then " + main.getClass().getSimpleName() + " url="
                        + ((KWebView) main.findViewById(R.id.webview)).getUrl() + " title="
                        + text(main.findViewById(R.id.tv_name)) + " tabs=" + text(main.findViewById(R.id.bottom_frame)));
            }
        }
    }

    /**
     * Collects text depth first, appending each TextView's text plus a space; for example, a group
     * holding labels "Home" and "Me" gives "Home Me ". Views that are neither add nothing.
     */
    private static String text(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }
}
