/*
 * Debug screen whose single TextView shows and toggles the application's showDtToast flag. Each
 * tap flips the flag on VDApplication, writes the new value to MMKV under the key showDTToast, and
 * then redraws the label, so the label tracks the in-memory flag.
 */
package video.downloaderbrowser.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.dt.libbase.mmkv.MMKVManager;

import video.downloaderbrowser.app.R;
import video.downloaderbrowser.app.VDApplication;

public class TestToolActivity extends BaseActivity {

    /**
     * No new-task flag is set, so the context passed in should be an Activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TestToolActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tool);
        final TextView textView = findViewById(R.id.dottingIv);
        textView.setText("showMaiDianToast-"+VDApplication.get().getShowDtToast());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then persist and redisplay the value read back, so the stored value
                // and the label both match the new state.
                VDApplication.get().setShowDtToast(!VDApplication.get().getShowDtToast());
                MMKVManager.getInstance().put(null,"showDTToast",Boolean.valueOf(VDApplication.get().getShowDtToast()));
                textView.setText("showMaiDianToast-"+VDApplication.get().getShowDtToast());
            }
        });

    }
}
