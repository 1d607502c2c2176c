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
 * Not a test: the host's part of starting the app (README: mvn -B test -Dtest=StartApp).
 * Starts the site stand-in, launches LaunchActivity twice (first and later start) and prints
 * each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        SiteServer.start();
        launch("first start");
        launch("later start");
    }

    private void launch(String label) {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("== " + label + ": " + launch.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launch).getNextStartedActivity();
        if (next == null) {
            System.out.println("   shows " + launch.getFragmentManager().findFragmentById(R.id.root)
                    .getClass().getSimpleName() + ", launch screen finishing: " + launch.isFinishing());
            return;
        }
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        KWebView webView = (KWebView) main.findViewById(R.id.webview);
        System.out.println("   -> " + main.getClass().getSimpleName() + " url=" + webView.getUrl()
                + " title=" + text(main.findViewById(R.id.tv_name)));
        View bar = main.findViewById(R.id.bottom_frame);
        if (bar != null) {
            System.out.println("   bottom bar tabs:" + text(bar));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
