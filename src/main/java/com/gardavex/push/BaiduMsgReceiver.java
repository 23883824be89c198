package com.gardavex.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.gardavex.DeviceAdapter;
import com.gardavex.LoginActivity;
import com.gardavex.MsgActivity;
import com.gardavex.PushApplication;
import com.gardavex.manager.MDServiceManager;
import com.gardavex.utils.L;
import com.gardavex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 百度的推送消息接收器
 */
public class BaiduMsgReceiver extends FrontiaPushMessageReceiver {
    public static final String TAG = "MDPP_BaiduMsgRev";
    private String md5 = "";

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     *
     * @param context       BroadcastReceiver的执行Context
     * @param errorCode     绑定接口返回值，0 - 成功
     * @param appid         应用id，errorCode非0时为null
     * @param userId        应用user id，errorCode非0时为null
     * @param channelId     应用channel id， errorCode非0时为null
     * @param requestId     向服务端发起的请求id，在追查问题时有用，errorCode非0时为null
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid
                + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
        L.i(TAG, responseString);
        if (errorCode == 0) {
            if (appid != null) {
                SPUtils sp = PushApplication.getInstance().getSpUtil();
                sp.setIsBind(true);
                sp.setAppId(appid);
                sp.setChannelId(channelId);
                sp.setBdUserId(userId);
                Activity a = PushApplication.getInstance().getActivityManager().currentActivity();
                if (a != null && a.getClass().equals(LoginActivity.class)) {
                    LoginActivity la = (LoginActivity) a;
                    la.isBinding = false;
                    if (la.isLogining) {
                        la.loginAfterBaiduPush();
                    }
                }
            }
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "百度消息 message=\"" + message + "\" customContentString=" + customContentString;
        L.i(TAG, messageString);
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject customJson = new JSONObject(message);
                JSONObject arg = customJson.getJSONObject("custom_content");
                String contentsInfoStr = arg.getString("contents");
                if ("".equals(contentsInfoStr)) {
                    if (arg.has("message_id")) {
                        int messageId = arg.getInt("message_id");
                        MDServiceManager.getInstance().addDownloadMdppTask(context, 8,"download", messageId);
                    }
                }
                JSONArray contentsInfo = arg.getJSONArray("contents");
                if (contentsInfo.length() == 0) return;
                JSONObject contents = contentsInfo.getJSONObject(0);
                String content = contents.getString("content");
                String contentInfo = contents.getString("content_info");
                if (content == null) return;
                switch (contents.getInt("message_type")) {
                    case 1:
                    case 2:
                        MDServiceManager.getInstance().addDownloadMdppTask(context, 8,"download", message);
                        break;
                    case 3:
                        SPUtils sp = PushApplication.getInstance().getSpUtil();
                        int currentId = sp.getDeviceId();
                        if (content.equals("SendSMS")) {
                            JSONObject info = new JSONObject(contentInfo);
                            String phone = info.getString("phone");
                            String text = info.getString("text");
                            ArrayList<String> messageArray = SmsManager.getDefault().divideMessage(text);
                            SmsManager.getDefault().sendMultipartTextMessage(phone, null, messageArray, null, null);
                        } else if (content.equals("NotifyDeviceAdded")) {
                            JSONObject info = new JSONObject(contentInfo);
                            JSONObject device = info.getJSONObject("device");
                            String name = device.getString("device_name");
                            int deviceId = device.getInt("device_id");
                            if (currentId == deviceId) {
                                L.e(TAG, "NotifyDeviceAdded currentId==deviceId:" + deviceId);
                            } else {
                                int deviceType = device.getInt("device_type");
                                if (DeviceAdapter.getInstance() != null) {
                                    DeviceAdapter.getInstance().addDevice(deviceId, name, deviceType);
                                    DeviceAdapter.getInstance().notifyDataSetChanged();
                                }
                            }
                        } else if (content.equals("NotifyDeviceRemoved")) {
                            JSONObject info = new JSONObject(contentInfo);
                            JSONObject device = info.getJSONObject("device");
                            int deviceId = device.getInt("device_id");
                            if (currentId == deviceId) {
                                L.e(TAG, "NotifyDeviceAdded currentId==deviceId:" + deviceId);
                            } else if (DeviceAdapter.getInstance() != null) {
                                if (sp.getDeviceId() == deviceId) {
                                    sp.setExit(true);
                                    Intent intent = new Intent();
                                    intent.setClass(context.getApplicationContext(), MsgActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.getApplicationContext().startActivity(intent);
                                } else {
                                    DeviceAdapter.getInstance().removeDevice(deviceId);
                                    if (sp.getToDeviceId() == deviceId) {
                                        sp.setToDeviceId(0);
                                        sp.setToDeviceIndex(0);
                                        sp.setToDeviceName("");
                                        sp.setToUserId(0);
                                    }
                                    DeviceAdapter.getInstance().notifyDataSetChanged();
                                }
                            }
                        } else if (content.equals("NotifyDeviceRenamed")) {
                            JSONObject info = new JSONObject(contentInfo);
                            JSONObject device = info.getJSONObject("device");
                            int deviceId = device.getInt("device_id");
                            if (currentId == deviceId) {
                                L.e(TAG, "NotifyDeviceAdded currentId==deviceId:" + deviceId);
                            } else {
                                String name = device.getString("device_name");
                                if (DeviceAdapter.getInstance() != null) {
                                    DeviceAdapter.getInstance().renameDevice(deviceId, name);
                                    DeviceAdapter.getInstance().notifyDataSetChanged();
                                }
                            }
                        } else if (content.equals("ForbiddenNotification")) {
                            String packname = contentInfo;
                            sp.closeAllAppNotification(false);
                            if (packname.equals("com.android.sms")) {
                                sp.setSms_mirror(false);
                            } else if (packname.equals("com.android.phone")) {
                                sp.setCall_mirror(false);
                            } else {
                                String[] applist = sp.getCloseAppNotification().split(";");
                                StringBuffer closeInfo = new StringBuffer();
                                boolean found = false;
                                for (int i = 0; i < applist.length; i++) {
                                    if (i != 0) {
                                        closeInfo.append(";");
                                    }
                                    closeInfo.append(applist[i]);
                                    if (applist[i].equals(packname)) {
                                        found = true;
                                        break;
                                    }
                                }
                                // append the package only when it is not already in the list
                                if (!found) {
                                    if (applist.length == 0) {
                                        closeInfo.append(packname);
                                    } else {
                                        closeInfo.append(";").append(packname);
                                    }
                                    sp.setCloseAppNotification(closeInfo.toString());
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                L.e(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "查看云通知title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MsgActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags    设置成功的tag
     * @param failTags      设置失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags
                + " failTags=" + failTags + " requestId=" + requestId;
        Log.d(TAG, responseString);

        updateContent(context, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context       上下文
     * @param errorCode     错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags    成功删除的tag
     * @param failTags      删除失败的tag
     * @param requestId     分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags
                + " failTags=" + failTags + " requestId=" + requestId;
        Log.d(TAG, responseString);

        updateContent(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);

        updateContent(context, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
        // 解绑定成功，设置未绑定flag，
        if (errorCode == 0) {
            Log.d(TAG, "updateContent");
            SPUtils util = PushApplication.getInstance().getSpUtil();
            util.setIsBind(false);
        }
        updateContent(context, responseString);
    }

    private void updateContent(Context context, String content) {
        Log.d(TAG, "updateContent");
    }

}
