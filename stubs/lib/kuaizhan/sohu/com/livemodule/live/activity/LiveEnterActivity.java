// Stand-in for the live module's entry screen (livemodule.live.activity.LiveEnterActivity): a plain
// screen whose TextView (id android.R.id.text1) lists what it was started with.
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class LiveEnterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(this, getClass().getSimpleName() + "\n" + describe(getIntent(), null));
    }

    /** The intent's data and extras, one per line, leaving out the extra named skip. */
    static String describe(Intent intent, String skip) {
        StringBuilder text = new StringBuilder("data: ").append(intent.getDataString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!key.equals(skip)) text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        return text.toString();
    }

    static void show(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setId(android.R.id.text1);
        view.setText(text);
        activity.setContentView(view);
    }
}
