/*
 * Tracks activity usage in sessions. onResume and onPause record each activity's resume and pause
 * times and gather them into a session saved as JSON in the app's files directory. When the gap
 * since the last update exceeds timeOut, the current session is closed and a new one begins. All
 * session work runs on a private HandlerThread, so postonResume, postOnPauseInfo and the file
 * saves run one at a time in the order they were posted. A background thread fills the shared
 * AuthObject through DefaultAuthNativeImp, and BehaviorReport receives that object when a finished
 * session is reported.
 */
package com.ralrinia.tms.behavior;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.intface.DefaultAuthNativeImp;
import com.ralrinia.tms.behavior.common.StringCommon;
import com.ralrinia.tms.behavior.entity.BehaviorObject;
import com.ralrinia.tms.behavior.entity.BehaviorSession;
import com.ralrinia.tms.behavior.file.JsonFileCommon;
import com.ralrinia.tms.behavior.file.SaveSessionFile;
import com.ralrinia.tms.behavior.http.BehaviorReport;
import com.ralrinia.tms.behavior.intface.IBehavior;
import com.ralrinia.tms.feedback.tool.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBehaviorImp implements IBehavior {

    /**
     * Open resume records keyed by activity name, moved to the queue below on pause. The map is
     * static, so every instance shares it.
     */
    public static Map<String,BehaviorObject> behaviorObjectMap = new ConcurrentHashMap<String,BehaviorObject>();
    /**
     * Finished resume/pause pairs waiting for getDesc, which drains them into the session
     * description.
     */
    public static ConcurrentLinkedQueue<BehaviorObject> reportBehaviorObjectList = new ConcurrentLinkedQueue<BehaviorObject>();


    private BehaviorSession session = null;
    private String filePath = "/jsonFile";
    private String fileName = "/session";
    private String fileExt = ".json";
    private Handler handler;
    /**
     * The idle gap in milliseconds after which the next resume closes the current session; the
     * default is 60 seconds.
     */
    private long timeOut = 60 * 1000;


    /**
     * Filled in the background, and also the lock that guards its own fields. BehaviorReport gets
     * this same object, so it sees whatever values have arrived by then.
     */
    private AuthObject  authObject = new AuthObject();

    public DefaultBehaviorImp(){
        HandlerThread localHandlerThread = new HandlerThread("DefaultBehaviorImp");
        localHandlerThread.start();
        handler = new Handler(localHandlerThread.getLooper());
    }

    public DefaultBehaviorImp(long timeOut){
        this.timeOut = timeOut;
        HandlerThread localHandlerThread = new HandlerThread("DefaultBehaviorImp");
        localHandlerThread.start();
        handler = new Handler(localHandlerThread.getLooper());
    }


    @Override
    public void onResume(final Activity activity) {
        synchronized (authObject) {
            // A fetch starts whenever bbNO is null, empty or "105075", so each resume repeats it
            // until a different value arrives. Failures are swallowed.
            if (authObject.getBbNO() == null || "".equals(authObject.getBbNO())|| "105075".equals(authObject.getBbNO())) {
                new Thread() {
                    public void run() {
                        try {
                            DefaultAuthNativeImp imp = DefaultAuthNativeImp.getInstance();
                            imp.init(activity);
                            AuthObject authObjectTemp = imp.getAuthObject();
                            // Fields are copied into the existing object instead of replacing it,
                            // because this object is the lock and is the instance passed to
                            // BehaviorReport.
                            synchronized (authObject) {
                                authObject.setBbNO(authObjectTemp.getBbNO());
                                authObject.setClintId(authObjectTemp.getClintId());
                                authObject.setFacturer(authObjectTemp.getFacturer());
                                authObject.setMac(authObjectTemp.getMac());
                                authObject.setSpecialNumber(authObjectTemp.getSpecialNumber());
                            }
                        } catch (Exception e) { }
                    }
                }.start();
            }
        }
        final long currentTime = System.currentTimeMillis();
        // The session is created here on the caller's thread before the handler runs, so
        // postonResume never sees null. A saved session file is restored if it loads; any failure
        // starts a fresh session stamped with the current time.
        if (session == null) {
            try {
                String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + fileExt;
                JSONObject jsonObject = JsonFileCommon.load(jsonFilePath);
                session = new BehaviorSession(jsonObject);
            } catch (Exception e) {
                session = new BehaviorSession();
                session.setPkgName(activity.getPackageName());
                session.setStartTime(currentTime);
                session.setUpdateTime(currentTime);
            }
        }

        Runnable postOnResumeinfoRunnable = new Runnable() {
            @Override
            public void run() {
                postonResume(activity, currentTime);
            }
        };
        handler.post(postOnResumeinfoRunnable);
    }

    private void postonResume(Activity activity, final long currentTime) {
        // With timeOut 60000, an update at 1000 and a resume at 62000 give 61000 < 62000, so the
        // session closes. The closed session is saved under a name that includes its start time,
        // then BehaviorReport is queued. Both run after this method returns, in that order.
        if (session.getUpdateTime() + timeOut < currentTime) {
            session.setStatus(StringCommon.statusComplete);

            String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + session.getStartTime() + fileExt;
            try {
                handler.post(new SaveSessionFile(jsonFilePath, session.toFileJson())) ;
            } catch (JSONException e) {
            }

            String jsonFolderPath = activity.getFilesDir().getPath() + filePath;
            handler.post(new BehaviorReport(jsonFolderPath,authObject));


            // The new session starts at this resume time, so its use time counts from here.
            session = new BehaviorSession();
            session.setPkgName(activity.getPackageName());
            session.setStartTime(currentTime);
            session.setUpdateTime(currentTime);
        }

        BehaviorObject behaviorObject = new BehaviorObject();
        behaviorObject.setResumeTime(System.currentTimeMillis());
        behaviorObject.setKey(CommonUtil.getActivityName(activity));
        //线程安全
        behaviorObjectMap.put(CommonUtil.getActivityName(activity),behaviorObject);
        try {
            String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + fileExt;
            // Always rewrites the unsuffixed session file, so that file holds the open session for
            // onResume to restore.
            handler.post(new SaveSessionFile(jsonFilePath, session.toFileJson()));
        } catch (JSONException e) {

        }
    }

    @Override
    public void onPause(final Activity activity) {
        Runnable postOnPauseinfoRunnable = new Runnable() {
            @Override
            public void run() {
                postOnPauseInfo(activity);
            }
        };
        handler.post(postOnPauseinfoRunnable);
    }

    private void postOnPauseInfo(final Activity activity) {
        if (session != null) {
            long currentTime = System.currentTimeMillis();
            // A pause with no recorded resume only updates the session times.
            BehaviorObject behaviorObject = behaviorObjectMap.get(CommonUtil.getActivityName(activity));
            if(behaviorObject != null){
                behaviorObject.setPauseTime(currentTime);
                reportBehaviorObjectList.add(behaviorObject);
                behaviorObjectMap.remove(CommonUtil.getActivityName(activity));
            }
            session.setUpdateTime(currentTime);
            // useTime is the span since the session start: a start of 1000 and a pause at 31000
            // give 30000, not a sum of activity times.
            session.setUseTime(currentTime - session.getStartTime());

            //拼装的list
            session.setDesc(getDesc());
            try {
                String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + fileExt;
                handler.post(new SaveSessionFile(jsonFilePath, session.toFileJson()));
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Appends the queued records to the "list" array of the session description, starting a new
     * object if the description is missing or not valid JSON, and leaves the queue empty. Each
     * entry holds key, pauseTime and resumeTime.
     */
    public  String getDesc(){
        JSONObject jsonobject=null;
        JSONArray jsonArray=null;
        try {
            jsonobject = new JSONObject(session.getDesc());
            jsonArray = jsonobject.getJSONArray("list");
        }catch(JSONException e){
            jsonobject = new JSONObject();
            jsonArray = new JSONArray();
        }
        while (!reportBehaviorObjectList.isEmpty()) {
            BehaviorObject  behaviorObject = reportBehaviorObjectList.poll();
            HashMap<String,Object> behaviorHashMap = new HashMap<String,Object>();
            behaviorHashMap.put("key",behaviorObject.getKey());
            behaviorHashMap.put("pauseTime",behaviorObject.getPauseTime());
            behaviorHashMap.put("resumeTime",behaviorObject.getResumeTime());
            jsonArray.put(new JSONObject(behaviorHashMap));
        }
        try {
            jsonobject.put("list", jsonArray);
        }catch(JSONException e){
        }

        return  jsonobject.toString();
    }
}
