/*
 * Shows the about screen: tapping the title closes it, the installed version name appears with a
 * "V" prefix, and tapping help logs an analytics event and opens HelpActivity. On creation a
 * background thread logs a check-update event, fetches version info from the server into
 * mVersionInfo, then sends an empty message to mHandler. The handler runs on the main thread and
 * reads that field. If an update is needed, it shows the new version and makes the entry start the
 * update on tap. Otherwise it shows the newest-version text.
 */
package com.gardavex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardavex.data.StatisticAction;
import com.gardavex.data.VersionInfo;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.UpdateHelper;

//关于界面
public class AboutActivity extends Activity {
    private TextView mGotoUpdate;
    private VersionInfo mVersionInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);

        // 标题（点击返回）
        TextView tvAboutTitle = (TextView) findViewById(R.id.tvAboutTitle);
        tvAboutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });

        // App Version显示
        TextView aboutAppversion = (TextView) findViewById(R.id.about_appversion);

        String pkName = getPackageName();

        try {
            // Flags 0 ask only for basic package info. If the package is not found, the version
            // text keeps its layout value.
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            aboutAppversion.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException nnfex) {
        }

        mGotoUpdate = (TextView) findViewById(R.id.updateappto);

        // The server call runs off the UI thread, and checkupdate hands the result back through
        // mHandler.
        new Thread() {
            public void run() {
                checkupdate();
            }
        }.start();

        // 显示使用说明
        TextView gotohelp = (TextView) findViewById(R.id.gotohelp);
        gotohelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NdAnalyticsHelper.onEvent(AboutActivity.this,StatisticAction.Help.value(),getString(R.string.statistic_help));
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

    }

    protected void checkupdate() {
        NdAnalyticsHelper.onEvent(this,StatisticAction.CheckUpdate.value(),getString(R.string.statistic_checkupdate));
        // The field is assigned before the message is sent, so the handler reads the fetched
        // value.
        mVersionInfo = ServerHelper.GetVersionInfo(this);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Created during field initialisation with the no-arg constructor, so it is bound to the
     * looper of the thread building the activity, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Overriding dispatchMessage rather than handleMessage means the update check below
            // runs for every message delivered, whatever its content.
            super.dispatchMessage(msg);
            if (mVersionInfo.isNeedUpdate()) {
                String versionInfo = String.format(getString(R.string.updateto), mVersionInfo.getVersion());
                mGotoUpdate.setText(versionInfo);
                mGotoUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mVersionInfo != null){
                            UpdateHelper.getInstance().updateApp(AboutActivity.this, mVersionInfo);
                        }
                    }
                });
            } else {
                mGotoUpdate.setText(R.string.newest);
                // Clearing the listener stops an earlier update click from staying active once the
                // app is current.
                mGotoUpdate.setOnClickListener(null);
            }
        }
    };
}
