/*
 * Shows the splash screen while starting the user, bundle and activity-list fetches, then waits
 * for the upgrade manager's result. onResult either opens MainActivity after a one-second delay or
 * shows an upgrade dialog. When the result is 2, both dialog buttons close the splash instead of
 * continuing. MainActivity is started only through startMainDelayed, which finishes this activity
 * with a fade.
 */
package com.cyrano.zaozao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.b.upgrade.UpgradeCallback;
import com.cyrano.client.b.upgrade.UpgradeInfo;
import com.cyrano.client.b.upgrade.UpgradeProvider;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.zaozao.bundle.BundleConfig;
import com.cyrano.zaozao.component.ActivityHelper;
import com.cyrano.zaozao.component.ChannelHelper;
import com.cyrano.zaozao.user.UserManager;

public class SplashActivity extends AppCompatActivity implements UpgradeCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        String ttid = getResources().getString(R.string.ttid);
        // A channel-specific splash image is chosen by ttid; any other value keeps the layout's
        // default image.
        if ("10002089".equals(ttid)) {
            ((ImageView) findViewById(R.id.splash)).setImageResource(R.drawable.splash_icon_hw);
        } else if ("10005888".equals(ttid)) {
            ((ImageView) findViewById(R.id.splash)).setImageResource(R.drawable.splash_icon_sg);
        }

        UserManager.fetchUserInfo();
        BundleConfig.syncBundles();
        ActivityHelper.fetchActiveList();
        // onResult is the only path to startMainDelayed, so moving on from the splash depends on
        // this callback.
        UpgradeProvider.getInstance().getManager().setCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelHelper.start(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that the next onStart passes it to ChannelHelper.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Splash");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);
    }

    private void startMainDelayed() {
        // Runs after 1000 ms on the UI thread. overridePendingTransition comes after finish so the
        // fade applies to this exit.
        ThreadMgr.postDelayed(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 1000L);
    }

    @Override
    public void onResult(final int result, final UpgradeInfo upgradeInfo) {
        // A positive result shows the dialog; zero or below goes straight to MainActivity after
        // the delay.
        if (result > 0) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.upgrade_dialog);
            dialog.setCanceledOnTouchOutside(false);
            ((TextView) dialog.findViewById(R.id.message)).setText(upgradeInfo.info);
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // For result 2, dismissing finishes the splash without opening MainActivity;
                    // any other positive result continues.
                    if (result == 2) {
                        finish();
                    } else {
                        startMainDelayed();
                    }
                }
            });
            dialog.findViewById(R.id.besure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (result == 2) {
                        finish();
                    } else if (!UpgradeProvider.getInstance().getManager().startUpgrade(upgradeInfo)) {
                        startMainDelayed();
                    }

                    // confirm runs after every click on this button, including when result is 2.
                    UpgradeProvider.getInstance().getManager().confirm(upgradeInfo);
                }
            });
            dialog.show();
        } else {
            startMainDelayed();
        }

    }
}
