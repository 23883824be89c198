/*
 * Runs the app's push actions from one shared object. checkFileOnServer and GetDevices each start
 * a short-lived thread that calls ServerHelper and hands the result to the caller's Handler as
 * Message.obj, so callers must read the result in handleMessage rather than from a return value.
 * push runs on the calling thread: it turns the chosen files into path strings, queues them with
 * MDServiceManager and empties the selection. GetDevicesThread also raises an is-getting-devices
 * flag in SPUtils for the length of its server call.
 */
package com.gardavex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gardavex.BXFile;
import com.gardavex.BXFileManager;
import com.gardavex.DeviceAdapter;
import com.gardavex.PushApplication;
import com.gardavex.data.Device;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.L;
import com.gardavex.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushManager {
    private static PushManager instance;

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static PushManager getInstance(){
        if(instance == null){
            instance = new PushManager();
        }

        return instance;
    }

    /**
     * The handler gets a Map with keys "paths" and "urls" whose arrays line up by index, so
     * urls[i] is the server answer for paths[i].
     */
    public void checkFileOnServer(String[] paths, Handler checkHandler){
        CheckFileOnServerThread checkThread = new CheckFileOnServerThread(checkHandler, paths);
        checkThread.start();
    }

    /**
     * The handler gets an ArrayList<Device> in Message.obj, whatever ServerHelper.GetDevices
     * returned for the stored user id.
     */
    public void GetDevices(Handler handler){
        GetDevicesThread thread = new GetDevicesThread(handler);
        thread.start();
    }

    public void push(Context context){
        L.i("PushManager push called");

        // With no target devices the method stops here with a toast, so no task is queued and the
        // chosen files stay selected.
        if(DeviceAdapter.getInstance().devices.size() == 0) {
            Toast.makeText(context, "无目标可发送...", Toast.LENGTH_LONG).show();
            return;
        }
        List<BXFile> files =  BXFileManager.getInstance().getChoosedFiles();
        L.i("files size " + files.size());
        // The array is sized before the emptiness check, so with zero chosen files it is empty and
        // only the second toast is shown.
        String[] fileNames = new String[files.size()];
        if (files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                fileNames[i] = files.get(i).getFilePath();
            }
            // The selection is cleared only after the task is queued, so a later push does not
            // send the same files again.
            MDServiceManager.getInstance().addMdppTask(context, 6, "upload", fileNames);
            BXFileManager.getInstance().clear();
        } else {
            Toast.makeText(context, "无内容可发送...", Toast.LENGTH_LONG).show();
        }
    }

    class CheckFileOnServerThread extends Thread {
        Map<String, String[]> resultMap = new HashMap<>();
        Handler handler;
        String[] paths;
        public CheckFileOnServerThread(Handler handler, String[] paths) {
            this.handler = handler;
            this.paths = paths;
        }

        @Override
        public void run(){
            // For example, paths {"a", "b"} give a two-element urls array, and one server lookup
            // runs per path in order. An empty paths array still sends a message, with both arrays
            // empty.
            String[] urls = new String[paths.length];
            for(int i = 0; i < paths.length; i++){
                urls[i] = ServerHelper.GetServerFileInfo(paths[i]);
            }
            resultMap.put("paths", paths);
            resultMap.put("urls", urls);
            Message msg = Message.obtain();
            msg.obj = resultMap;
            handler.sendMessage(msg);
        }
    }

    class GetDevicesThread extends Thread{
        Handler handler;
        public GetDevicesThread(Handler handler){
            this.handler = handler;
        }
        public void run() {
            SPUtils sp = PushApplication.getInstance().getSpUtil();
            // The flag is raised before the blocking server call and lowered before the message is
            // posted, so a handler that reads it sees false.
            sp.setIsGettingDevices(true);
            ArrayList<Device> devices = ServerHelper.GetDevices(sp.getUserId());
            Message msg = Message.obtain();
            msg.obj = devices;
            sp.setIsGettingDevices(false);
            handler.sendMessage(msg);
        }
    }
}
