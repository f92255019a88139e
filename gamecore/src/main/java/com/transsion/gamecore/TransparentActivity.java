/*
 * Short-lived activity that, when started with pkg, floatId and imgUrl extras, launches this app's
 * own launch activity and records a floatAd pullup event as success; otherwise it records a
 * failure. The event is sent through AthenaCust after GameAnalytics is initialised, and the
 * activity finishes in every case, even if anything throws.
 */
package com.transsion.gamecore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.athenacust.AthenaCust;
import com.transsion.game.analytics.GameAnalytics;

public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("element_type", "floatAd");
            bundle.putString("action_module", "pullup");
            // Only the presence of all three extras is checked, and their values are copied into
            // the bundle as sent.
            if (intent.hasExtra("pkg") && intent.hasExtra("floatId") && intent.hasExtra("imgUrl")) {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                bundle.putString("element_id", intent.getStringExtra("floatId"));
                bundle.putString("result_status", "success");
                bundle.putString("result_value", intent.getStringExtra("pkg"));
                bundle.putString("imgUrl", intent.getStringExtra("imgUrl"));
            } else {
                bundle.putString("result_status", "fail");
            }
            GameAnalytics.init(new GameAnalytics.Builder(this));
            new AthenaCust("game_sdk_trigger", 3622)
                    .trackCommon(bundle, null)
                    .submit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
