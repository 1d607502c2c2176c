// Stand-in for the live module's replay player (livemodule.live.activity.PlayerActivity): plays
// nothing; its TextView (id android.R.id.text1) shows the LiveData of extra "extra_key_live_data"
// and the rest of the intent.
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.app.Activity;
import android.os.Bundle;

import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;

public class PlayerActivity extends Activity {

    public static final String EXTRA_LIVE_DATA = "extra_key_live_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveData data = (LiveData) getIntent().getSerializableExtra(EXTRA_LIVE_DATA);
        StringBuilder text = new StringBuilder(getClass().getSimpleName());
        if (data != null) {
            text.append("\ntitle: ").append(data.getTitle())
                    .append("\nstream: ").append(data.getStreamName())
                    .append("\nplay URL: ").append(data.getPlayUrl())
                    .append("\nowner: ").append(data.getUserInfo() == null ? data.getOwnerId() : data.getUserInfo().nickname);
        }
        LiveEnterActivity.show(this, text.append('\n').append(LiveEnterActivity.describe(getIntent(), EXTRA_LIVE_DATA)).toString());
    }
}
