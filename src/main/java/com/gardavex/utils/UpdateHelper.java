/*
 * Checks for a newer app version and walks the user through downloading and installing it.
 * checkupdate fetches version info from ServerHelper on a background thread and hands it to a
 * Handler, which either reports that the app is current or calls updateApp to show a custom
 * dialog. Confirming in that dialog swaps the buttons for a progress row and starts downAndUpdate.
 * That method downloads on another thread, posts progress text to the main looper, and on success
 * opens the downloaded file with the package-installer intent. The single shared instance keeps
 * one progress-dialog field across calls.
 */
package com.gardavex.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.R;
import com.gardavex.data.VersionInfo;
import com.gardavex.push.ServerHelper;

import java.io.File;

public class UpdateHelper {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static UpdateHelper mUpdateHelper = null;
    /**
     * Set only for manual checks (auto false), replacing any earlier dialog, and dismissed by the
     * handler once a result arrives.
     */
    private ProgressDialog mDialog;

    public static UpdateHelper getInstance() {
        if (mUpdateHelper == null) {
            mUpdateHelper = new UpdateHelper();
        }
        return mUpdateHelper;
    }

    /**
     * When auto is true the check runs quietly: no progress dialog and no "newest" toast, so only
     * a found update becomes visible, through updateApp.
     */
    public void checkupdate(final Context c, final boolean auto) {
        if (!auto) {
            mDialog = ProgressDialog.show(c, "", c
                    .getString(R.string.checkversion), true);
        }

        // The no-argument Handler binds to the calling thread's looper, so handleMessage and its
        // UI calls run on the thread that called checkupdate rather than on the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                VersionInfo versionInfo = null;
                // msg.obj carries the VersionInfo returned by ServerHelper.GetVersionInfo in the
                // worker thread below.
                if (msg != null && msg.obj != null) {
                    versionInfo = (VersionInfo) msg.obj;
                }

                if (!versionInfo.isNeedUpdate()) { // 不需要更新
                    if (!auto) {
                        Toast.makeText(c, R.string.newest, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    updateApp(c, versionInfo);
                }

                // The progress dialog is dismissed only after the toast or the update dialog has
                // been shown.
                if (!auto) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }

        };

        // The server request runs off the calling thread, and its result travels back through
        // handler.sendMessage.
        new Thread() {
            @Override
            public void run() {
                // 访问服务器,查看是否存在新版本
                Message msg = Message.obtain();
                msg.obj = ServerHelper.GetVersionInfo(c);
                handler.sendMessage(msg);
            }
        }.start();
    }

    // 通知用户更新
    public void updateApp(final Context c, final VersionInfo versionInfo) {
        // The dialog is shown first so that the custom layout set on its window afterwards
        // replaces the default content that show creates.
        final AlertDialog dlg = new AlertDialog.Builder(c).create();
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.update_dialog);

        // Receives the download progress text; it is passed to downAndUpdate as that method's
        // process parameter.
        final TextView showSize = (TextView) window.findViewById(R.id.showdownsize);

        // The confirm click hides bottom (the button row) and shows this progress row in its
        // place.
        final LinearLayout process = (LinearLayout) window
                .findViewById(R.id.process);
        final TableLayout bottom = (TableLayout) window
                .findViewById(R.id.dialog_bottom);

        TextView txtViewAlterDialogTitle = (TextView) window
                .findViewById(R.id.txtViewAlterDialogTitle);
        txtViewAlterDialogTitle.setText(c.getString(R.string.findnew)
                + versionInfo.getVersion());
        TextView txtViewAlterContent = (TextView) window
                .findViewById(R.id.txtViewAlterContent);
        txtViewAlterContent.setText(versionInfo.getFeature());

        Button btnAlertConfirm = (Button) window
                .findViewById(R.id.btnAlertConfirm);
        btnAlertConfirm.setText(R.string.goupdate);
        btnAlertConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Posting to the main looper keeps the visibility changes and the download
                    // start on the UI thread; any exception here is ignored.
                    Handler handler = new Handler(c.getApplicationContext()
                            .getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bottom.setVisibility(View.INVISIBLE);
                            process.setVisibility(View.VISIBLE);
                            downAndUpdate(dlg, showSize, versionInfo, c);
                        }
                    });
                } catch (Exception ex) {

                }
            }
        });
        Button btnAlertCancel = (Button) window
                .findViewById(R.id.btnAlertCancel);
        btnAlertCancel.setText(R.string.noupdate);
        btnAlertCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    // 下载并且安装应用
    private void downAndUpdate(final AlertDialog dlg,
                               final TextView process, final VersionInfo versionInfo,
                               final Context c) {
        final String url = versionInfo.getDownUrl();
        // 下载
        new Thread() {

            @Override
            public void run() {
                // NetworkUtils.download reports through DownFileLister: proccess for progress
                // updates and result once the download ends.
                NetworkUtils.download(url, new DownFileLister() {

                    @Override
                    public void result(boolean success, String fileRealPath) {
                        // A successful download is opened with the APK MIME type so the system
                        // installer handles it; the dialog is dismissed whether or not the
                        // download succeeded.
                        if (success) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(
                                            fileRealPath)),
                                    "application/vnd.android.package-archive");
                            c.startActivity(intent);
                        }
                        dlg.dismiss();
                    }

                    @Override
                    public void proccess(final int allsize,
                                         final int downsize) {
                        try {
                            // proccess arrives from the download side, so the text update is
                            // posted to the main looper and shows the processing label followed by
                            // the formatted downloaded size, a slash, and the formatted total
                            // size.
                            Handler handler = new Handler(c.getApplicationContext()
                                    .getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String down = Utils
                                            .getFormatedFileSize(downsize);
                                    String all = Utils
                                            .getFormatedFileSize(allsize);
                                    process.setText(c
                                            .getString(R.string.processing)
                                            + down + "/" + all);
                                }
                            });
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        }.start();
    }
}
