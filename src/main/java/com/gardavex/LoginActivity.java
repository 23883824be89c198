/*
 * Login screen that also takes in files shared or opened from other apps. onCreate reads any
 * shared files into BXFileManager and starts push registration when the settings say it is not yet
 * bound. If the settings show an earlier login and no logout, it also logs in automatically. Both
 * that automatic login and the button go through login(). login() either reuses a stored name and
 * id (login91) or asks SessionBusiness for an account login, whose success callback stores the
 * account (baiduLogin91). Both paths end in a RegisterAsyncTask that is given the device name and
 * the isShare flag. Login state, push binding and device name are read from and written to the
 * SPUtils object held by PushApplication.
 */
package com.gardavex;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.gardavex.net.RegisterAsyncTask;
import com.gardavex.user.SessionBusiness;
import com.gardavex.utils.L;
import com.gardavex.utils.NdAnalyticsHelper;
import com.gardavex.utils.SPUtils;
import com.gardavex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginActivity extends BaseActivity {
    private final String tag = "MDPP_Login";

    private final String apiKey = "YOUR_BAIDU_PUSH_API_KEY";
    private Button btnLogin;
    private TextView txtLoging;
    private View loginloading;
    /**
     * Changed only through setLogining, so it stays in step with the spinner and the button.
     */
    public Boolean isLogining;
    /**
     * Set to true only when onCreate starts push registration.
     */
    public Boolean isBinding;
   /**
    * Becomes true when the launching intent has a send, send-multiple or view action. It is passed
    * to every RegisterAsyncTask this screen starts.
    */
   private boolean isShare;

    /**
     * Only a successful login moves the flow on. A cancel restores the idle screen, and the other
     * two callbacks only log.
     */
    SessionBusiness.AbsOnLoginListener loginListener = new SessionBusiness.AbsOnLoginListener() {
        @Override
        public void OnHasLogined() {
            L.d(tag, "OnHasLogined");
        }

        @Override
        public void OnLoginSuccess() {
            L.d(tag, "OnLoginSuccess");
            // The account is now available from the SDK, so store it and register the device.
            baiduLogin91();
        }

        @Override
        public void OnLoginCancel() {
            L.d(tag, "OnLoginCancel");
            setLogining(false,"取消登录");
        }

        @Override
        public void OnLoginFinish() {
            L.d(tag, "OnLoginFinish");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Reset before getShareData so the value reflects only the intent that launched this
        // activity.
        isShare=false;
        // 初始化统计分析信息
        NdAnalyticsHelper.init(LoginActivity.this);
        isLogining = false;
        isBinding = false;
        btnLogin = (Button) findViewById(R.id.btnLogin);
        loginloading = findViewById(R.id.loginloading);
        txtLoging = (TextView) findViewById(R.id.txtLoging);
        btnLogin.setEnabled(true);
        loginloading.setVisibility(View.GONE);
        SPUtils sp = PushApplication.getInstance().getSpUtil();
        getShareData();
        //如果未绑定，初始化百度推送，完成后登陆
        if (sp.getIsBind() == false) {
            initBaiduPush();
            isBinding = true;
        }
        // The exit flag is consumed here, so only the launch right after a logout skips the
        // automatic login. Otherwise auto-login needs both the stored logged-in flag and a
        // network.
        if (sp.getExit()) {
            sp.setExit(false);
        } else if (sp.getLogined() && checkNetwork()) {
            login();
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regLogin();
            }
        });
    }

    /**
     * The text is always replaced. A true flag shows the spinner and disables the button, which
     * blocks a second tap while a login is running.
     */
    public void setLogining(Boolean flag, String txt) {
        txtLoging.setText(txt);
        if (flag) {
            isLogining = true;
            loginloading.setVisibility(View.VISIBLE);
            btnLogin.setEnabled(false);
        } else {
            isLogining = false;
            loginloading.setVisibility(View.GONE);
            btnLogin.setEnabled(true);
        }
    }

    private void regLogin() {
        if (checkNetwork()) {
            SPUtils sp = PushApplication.getInstance().getSpUtil();
            // While push is unbound, this starts registration and shows the preparing state, then
            // returns without starting the account login.
            if (sp.getIsBind() == false) {
                initBaiduPush();
                setLogining(true,"登录准备中");
                return;
            }
            //排除登出自动登录
            if (sp.getExit()) {
                // After a logout the first tap only clears the exit flag, so a second tap is
                // needed to log in.
                sp.setExit(false);
                return;
            } else
                login();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent still returns the launching intent, so the same share is processed again.
        // Because getShareData clears BXFileManager before adding, the chosen list is rebuilt
        // rather than doubled.
        getShareData();
    }

    private void login() {
        setLogining(true,"登录百度账号");
        // A true result means registration already started from stored credentials. A false result
        // falls back to the interactive login, which reports back through loginListener.
        if (login91()) {
            // 登录流程
            L.d(tag,"login91 sucess");
        } else
            SessionBusiness.getInstance().login(loginListener);
    }

    private void baiduLogin91() {
        BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(this);
        txtLoging.setText("登录中");
        SPUtils sp = PushApplication.getInstance().getSpUtil();
        String uname = user.getDisplayName();
        sp.setBDName(uname);
        // The stored id is the OAuth uid with a prefix; for example, uid 12345 becomes
        // "baidu_12345".
        String uid = "baidu_" + user.getBaiduOAuthUid();
        sp.setUserId(uid);
        String dname = sp.getDeviceName();
        // With no saved device name, the model name is used and saved so that later runs of
        // login91 send the same name.
        if ("".equals(dname))
        {
            dname = Utils.GetModelName();
            sp.setDeviceName(dname);
        }
        new RegisterAsyncTask(LoginActivity.this, isShare)
                .execute(dname);
        L.d(tag, "baiduLogin91:user=" + user.getDisplayName() + ";uid=" + user.getUid());
    }

    /**
     * Returns true only when the logged-in flag is set and both the stored name and id are
     * non-empty. In that case it starts registration with the saved device name.
     */
    private Boolean login91() {
        SPUtils sp = PushApplication.getInstance().getSpUtil();
        if (!sp.getLogined()) {
            return false;
        }
        String uname = sp.getBDName();
        String uid = sp.getUserId();
        if ("".equals(uname) || "".equals(uid)) {
            return false;

        } else {
            txtLoging.setText("登录中");
            new RegisterAsyncTask(LoginActivity.this, isShare)
                    .execute(sp.getDeviceName());
            return true;
        }
    }

    private void initBaiduPush() {
        // The bind type is 0 and the key is apiKey. This call returns nothing; the outcome is not
        // handled in this method.
        PushManager.startWork(getApplicationContext(),0, apiKey);
    }

    /**
     * 百度推送绑定成功后登录百度账号
     */
    public void loginAfterBaiduPush()
    {
        SessionBusiness.getInstance().login(loginListener);
    }

    /**
     * Collects local file paths from the intent and drops any that lie in the app's own data
     * directory. It rejects the batch if a file is over the size limit, and otherwise loads the
     * files into BXFileManager with per-category counters. Any exception is caught and logged, so
     * a malformed share leaves the login screen usable.
     */
    private void getShareData(){
        Intent intent=getIntent();
        SPUtils sp = PushApplication.getInstance().getSpUtil();

        if(intent==null) return;
        String action = intent.getAction();
        if(action==null) return;

        try{
            ArrayList<String> filePaths = new ArrayList<String>();
            // Every stream Uri is handled here. Unlike the single-file branches, this branch adds
            // paths without checking for emptiness.
            if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                isShare=true;
                if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                    ArrayList<Parcelable> list = intent
                            .getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                    for (Parcelable parcel : list) {
                        Uri uri = (Uri) parcel;
                        String filePath = uri.getPath();
                        // A content Uri is mapped to a file path through the MediaStore data
                        // column. Other Uris use their own path.
                        if(uri.toString().startsWith("content")) {
                            Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                            try {
                                cursor.moveToFirst();

                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                filePath = cursor.getString(column_index);
                            } finally {
                                cursor.close();
                            }
                        }
                        filePaths.add(filePath);
                    }
                }
            } else  if (Intent.ACTION_SEND.equals(action) ) {
                isShare=true;
                if ( intent.hasExtra(Intent.EXTRA_STREAM)) {

                    Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String filePath=uri.getPath();
                    if (uri.toString().startsWith("content")) {
                        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                        try {
                            cursor.moveToFirst();

                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            filePath = cursor.getString(column_index);
                        } finally {
                            cursor.close();
                        }
                    }

                    if(!filePath.isEmpty()) {
                        filePaths.add(filePath);
                    }
                }
            }
            else  if (Intent.ACTION_VIEW.equals(action) ) {
                // A view intent carries its file in the data Uri, not in an extra.
                isShare=true;
                Uri uri = intent.getData();
                    String filePath=uri.getPath();
                    if (uri.toString().startsWith("content")) {
                        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                        try {
                            cursor.moveToFirst();

                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            filePath = cursor.getString(column_index);
                        } finally {
                            cursor.close();
                        }
                    }
                    if(!filePath.isEmpty()) {
                        filePaths.add(filePath);
                    }

            }

            // The iterator's remove lets entries be deleted while walking the list.
            for (Iterator<String> it = filePaths.iterator(); it.hasNext(); ) {
                if (isInAppDataDir(it.next())) {
                    it.remove();
                }
            }

            if(filePaths.size()>0) {
                BXFileManager bfm = BXFileManager.getInstance();
                // Cleared before the size check, so a rejected share still leaves the selection
                // empty.
                bfm.clear();
                List<BXFile> hasChoosedFiles = bfm.getChoosedFiles();

                //判断文件大小，若超过则退出
                boolean singleFileOverSize=false;
                for ( String filePath:filePaths) {
                    BXFile.Builder builder = new BXFile.Builder(filePath);
                    BXFile bxfile = builder.build();
                    // The limit is 20*1024*1024 = 20,971,520 bytes. One file over it rejects the
                    // whole batch, and files the builder cannot build are not checked.
                    if(bxfile!=null && bxfile.getFileSize() > 20* 1024* 1024) {
                        singleFileOverSize=true;
                        break;
                    }

                }
                if(singleFileOverSize){
                    Toast.makeText(this, "文件大小超过20M", Toast.LENGTH_SHORT).show();
                    return ;
                }
                for ( String filePath:filePaths) {
                    BXFile.Builder builder = new BXFile.Builder(filePath);
                    BXFile bxfile = builder.build();
                    if(bxfile!=null) {
                    // A file already chosen is neither added nor counted again, so the counters
                    // match the list.
                    if(!hasChoosedFiles.contains(bxfile)) {
                        if (!bfm.getChoosedFiles().contains(bxfile)) {
                            bfm.getChoosedFiles().add(bxfile);
                        }
                        //增加对应容量

                        if (bxfile.getMimeType() == BXFile.MimeType.IMAGE) {
                            bfm.addPictureCount();
                            bfm.addPictureSize(bxfile);
                        } else if (bxfile.getMimeType() == BXFile.MimeType.MUSIC) {
                            bfm.addMusicCount();
                            bfm.addMusicSize(bxfile);
                        } else if (bxfile.getMimeType() == BXFile.MimeType.VIDEO) {
                            bfm.addVideoCount();
                            bfm.addVideoSize(bxfile);
                        } else if (bxfile.getFileIn() == "RAM") {
                            bfm.addPhoneCount();
                            bfm.addPhoneSize(bxfile);
                        } else if (bxfile.getFileIn() == "SD") {
                            bfm.addSdCount();
                            bfm.addSdSize(bxfile);
                        } else {
                            bfm.addExtCount();
                            bfm.addExtSize(bxfile);
                        }

                    }
                    }
                }
                int count=bfm.getChoosedFiles().size();
                L.i("choose files count is "+count);
            }
            else {
                L.i("filePaths is empty");
            }

        }catch(Exception e){
            L.e(e);
            e.printStackTrace();
        }

    }

    /**
     * Canonical paths resolve ".." and links, so an indirect path into the data directory is still
     * caught. Adding the separator keeps a sibling directory whose name merely begins with the
     * same text from matching. A null path returns false. If resolving a path fails, the path is
     * treated as inside the directory and gets dropped.
     */
    private boolean isInAppDataDir(String filePath) {
        if (filePath == null) {
            return false;
        }
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(filePath).getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

}
