/*
 * Runs in the background while started, polling a server for heartbeat data and telling the rest
 * of the app about new counts through broadcasts. Two worker threads share the service:
 * HeartThread calls getHeart every timeHeart ms, and HeartPushThread calls getPush every timePush
 * ms. Both threads read and reset lastRequestTime and isTimeOut, so after ten minutes with the app
 * out of the foreground their intervals grow to forty minutes. getHeart stores at-me and reply
 * counts in SharedPreferencesDB, saves conversations through HeartDBUtil, and fetches new private
 * messages. Results go out with broadcastToReceiver, under the action formed from the package name
 * plus SERVER_NOTIFICATION_MSG.
 */
package com.brasanix.forum.android.os.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.forum.android.db.HeartDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartMsgOSService extends Service{

    private final String TAG = "HeartBeatOSService";
    /**
     * Suffix appended to getPackageName() to form the broadcast action, so receivers must register
     * for that same combined string.
     */
    public static final String SERVER_NOTIFICATION_MSG = ".forum.service.heart.beat.notify";
    /**
     * Keys of the int extras on each broadcast; APP_ICON_GET_INTENT is also the extra read from
     * the start intent.
     */
    public static final String REPLY_NOTICE_NUM = "reply_notice_num";
    public static final String MSG_NOTICE_NUM = "msg_notice_num";
    public static final String AT_NOTICE_NUM = "at_notice_num";
    public static final String APP_ICON_GET_INTENT = "service_app_icon";
    public static final String PUSH_NOTICE_NUM = "push_notice_num";
    private SharedPreferencesDB sharedPreferencesDB;
    /**
     * Icon id read from the start intent, 0 if the extra is absent, and passed along on every
     * broadcast.
     */
    private int iconId = 0;
    private HeartThread heartThread;
    private HeartPushThread heartPushThread;
    private HeartMsgService heartMsgService;
    private static boolean isHBTime = false;
    private long timeHeart;
    private int timePush;
    private List<HeartMsgModel> heartList;
    /**
     * Monitor used by setHeartList when it replaces heartList.
     */
    private final Object _lock = new Object();
    /**
     * 0 while the app is in the foreground, otherwise the time it was first seen in the
     * background; either thread may reset or set it.
     */
    private long lastRequestTime = 0;
    
    /**
     * 20,000 ms, the heart poll interval until the server supplies its own heart time.
     */
    public final int HEART_INTERVAL = 1000 * 20;
    public final int HEART_BEAT_TIME_OUT_10 = 1000 * 60 * 10; //十分钟没操作，开始缓慢心跳
    public final int HEART_BEAT_TIME_OUT_40 = 1000 * 60 * 40; //超时后的缓慢心跳间隔
    public final int HEART_PUSH_INTERVAL = 1000 * 20;
    /**
     * Set by both loops; while true, getHeart keeps the slow interval and ignores the server's
     * heart time.
     */
    private boolean isTimeOut;
    /**
     * Because it is static and cleared in stopService, threads started after onDestroy exit at
     * once unless setOpenMonitorServer(true) is called first.
     */
    private static boolean isOpenMonitorServer = true; // 监测后台服务是否开启
    
    public static void setHBTime(boolean isHBTime) {
        HeartMsgOSService.isHBTime = isHBTime;
    }

    public static void setOpenMonitorServer(boolean isOpenMonitorServer) {
        HeartMsgOSService.isOpenMonitorServer = isOpenMonitorServer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so no binder is returned.
        return null;
    }

    private void setHeartList(List<HeartMsgModel> heartList) {
        synchronized (_lock) {
            this.heartList = heartList;
        }
    }
    
    @Override
    public void onCreate() {              
        super.onCreate();
        initService();
    }

    /**
     * 初始化相关Service
     */     
    private void initService() {
        // Threads are created here but not started; startService starts them on the first start
        // request.
        sharedPreferencesDB = SharedPreferencesDB.getInstance(this.getApplicationContext());
        heartMsgService = new HeartMsgServiceImpl(this);
        heartThread = new HeartThread();
        heartPushThread = new HeartPushThread();
        timeHeart = HEART_INTERVAL;
        timePush = HEART_PUSH_INTERVAL;
    }

    @Override
    public void onStart(Intent intent, int startId) {              
        super.onStart(intent, startId);
        // A null intent, as in a system restart, keeps the previous iconId.
        if (intent != null) {
            iconId = intent.getIntExtra(APP_ICON_GET_INTENT, 0);
        }               
        startService();
    }

    /**
     * Synchronized so that overlapping start requests cannot both replace and start threads.
     */
    private synchronized void startService() {
        // In slow mode a new start request interrupts the sleeping heart thread and starts a
        // replacement, which polls at once instead of waiting up to forty minutes; the push thread
        // is left alone.
        if (timeHeart == HEART_BEAT_TIME_OUT_40 && heartThread.isAlive()) {
            heartThread.interrupt();
            heartThread = new HeartThread();
            heartThread.start();
        } else if (!heartThread.isAlive()) {
            try {
                // A thread that has ended cannot be started again, so fresh ones are started.
                heartThread = new HeartThread();
                heartPushThread = new HeartPushThread();
                heartThread.start();
                heartPushThread.start();
            } catch (Exception e) {
                
            }
        }
    }

    @Override
    public void onDestroy() {              
        super.onDestroy();
        stopService();
        MCLogUtil.e("HeartMsgOSService", "HeartMsgOSService is destory");
    }

    /**
     * Clearing the flag and the fields also ends a loop that misses the interrupt, since each loop
     * checks that its field still points to itself.
     */
    private void stopService() {
        setOpenMonitorServer(false);
        heartThread.interrupt();
        heartPushThread.interrupt();
        heartThread = null;
        heartPushThread = null;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    private void getHeart() {
        HeartModel heartModel = heartMsgService.getHeartModel();
        // A positive server heart time replaces the interval only while not timed out; with a
        // heartTime of 30000 the next sleep is 30 s.
        if (heartModel != null && !isTimeOut) {
            long heartTime = heartModel.getHeartTime();
            if (heartTime > 0) {
                timeHeart = heartTime;
            }
        }
        long userId = sharedPreferencesDB.getUserId();
        HeartDBUtil heartDBUtil = HeartDBUtil.getInstance(this);
        if (heartModel != null && StringUtil.isEmpty(heartModel.getErrorCode())) { // 无错误才保存
            HeartInfoModel atMeModel = heartModel.getAtMeInfo();
            HeartInfoModel replyModel = heartModel.getReplyInfo();
            // Stored only when the server time is newer than the saved one; the broadcast carries
            // the saved count in the at-me slot and zero in the others.
            if (atMeModel.getTime() > sharedPreferencesDB.getAtMeTime(userId)) {
                sharedPreferencesDB.setAtMeModel(atMeModel.getTime(), atMeModel.getCount(), userId);
                broadcastToReceiver(0, 0, sharedPreferencesDB.getAtMeCount(userId), 0);
                MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), MessageControllerHelper.TYPE_AT_ME,  atMeModel.getCount(), userId);
                
            }
            if (replyModel.getTime() > sharedPreferencesDB.getReplyTime(userId)) {
                sharedPreferencesDB.setReplyModel(replyModel.getTime(), replyModel.getCount(), userId);
                broadcastToReceiver(sharedPreferencesDB.getReplyCount(userId), 0, 0, 0);
                MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), MessageControllerHelper.TYPE_REPLY,  replyModel.getCount(), userId);
            }

            // Each entry names a sender and the time of that sender's latest message.
            List<HeartInfoModel> pmInfos = heartModel.getPmInfos(); // 得到心跳私信数据
            List<HeartInfoModel> createInfos = new ArrayList<HeartInfoModel>(); // 新的对话模型
            heartDBUtil.saveMsgList(heartModel, userId); // 保存历史信息全部保存至列表
            boolean isSave = false;
            if (pmInfos != null && !pmInfos.isEmpty()) {
                for (int i = 0; i < pmInfos.size(); i++) {
                    HeartInfoModel model = pmInfos.get(i);
                    // Senders whose table cannot be created are skipped for this cycle.
                    boolean isCreate = heartDBUtil.createTable(model.getFromUid(), userId);// 创建消息数据库
                    if (isCreate) {
                        long time = heartDBUtil.getMsgListTime(model.getFromUid(), userId);// 查询会话
                        if (model.getTime() > time) {
                            // A stored time of 0 means no earlier conversation, so fetching starts
                            // from the saved start time; otherwise from the last stored time. With
                            // stored 500 and server 800, the request asks from 500.
                            if (time == 0) {
                                HeartInfoModel heartInfoModel = new HeartInfoModel();
                                heartInfoModel.setFromUid(model.getFromUid());
                                heartInfoModel.setStartTime(sharedPreferencesDB.getStartTime());
                                heartInfoModel.setStopTime(0);
                                createInfos.add(heartInfoModel);
                            } else {
                                HeartInfoModel heartInfoModel = new HeartInfoModel();
                                heartInfoModel.setFromUid(model.getFromUid());
                                heartInfoModel.setStartTime(time);
                                heartInfoModel.setStopTime(0);
                                createInfos.add(heartInfoModel);
                            }
                        }
                    }
                }
                // With no sender newer than its stored time, the method ends here without a
                // message request or broadcast.
                if (createInfos.isEmpty()) {
                    return;
                }
                // One request covers all senders with news; the list is cleared once its JSON is
                // built.
                String createPMStr = heartMsgService.createJson(createInfos);
                createInfos.clear();
                HeartModel msgModel = heartMsgService.getHeartMsgModel(createPMStr);
                if (msgModel != null) {
                    HeartMsgUserModel loginUserModel = msgModel.getUserModel();
                    List<HeartMsgUserModel> pmList = msgModel.getPmList();
                    if(pmList != null && !pmList.isEmpty() && loginUserModel != null){
                        for (int i = 0; i < pmList.size(); i++) {
                            HeartMsgUserModel model = pmList.get(i);
                            List<HeartMsgModel> msgList = model.getMsgList();
                            if (msgList != null && !msgList.isEmpty()) {// 保存消息内容
                                boolean saved = heartDBUtil.saveMessageInfo(loginUserModel.getUid(), model.getFromUid(), msgList);
                                // Records whether any sender's messages were saved, which decides
                                // the broadcast below.
                                isSave |= saved;
                                if (saved) {
                                    // Type 3 updates the unread count for that sender, taken from
                                    // the database, keyed by the sender's uid.
                                    MessageControllerHelper.getInstance().updateMsgNum(getApplicationContext(), 3,  heartDBUtil.getMsgListCount(model.getFromUid(), userId), model.getFromUid());
                                    MessageControllerHelper.MessageControllerChatListener messageControllerChatListener = MessageControllerHelper.getInstance().getMessageControllerChatListener();
                                    if (messageControllerChatListener != null) {
                                        messageControllerChatListener.showChatRoomData(model.getFromUid());
                                    }
                                }
                            } else {
                                // With no messages returned for a sender, its stored time moves to
                                // the heartbeat time, so the next poll does not request it again.
                                for (HeartInfoModel infoModel : pmInfos) {
                                    if (infoModel.getFromUid() == model.getFromUid()) {
                                        heartDBUtil.updateTime(infoModel.getTime(), infoModel.getFromUid(), userId);
                                    }
                                }
                            }
                        }
                        MCLogUtil.e("isSave", isSave + "");
                        if (isSave) {
                            // If any sender with messages is the user open in the chat screen, the
                            // method returns and no new-message broadcast goes out.
                            for (int i = 0; i < pmList.size(); i++) {
                                HeartMsgUserModel model = pmList.get(i);
                                MessageControllerHelper.MessageControllerChatListener messageControllerChatListener = MessageControllerHelper.getInstance().getMessageControllerChatListener();
                                if (messageControllerChatListener != null && model.getFromUid() == messageControllerChatListener.getCurrentChatUserId()) {
                                    // 正在与该用户聊天，不再广播新消息
                                    return;
                                }
                            }
                            // The message slot carries 1 as a flag meaning new messages arrived,
                            // not as a count.
                            broadcastToReceiver(0, 1, 0, 0);
                        }
                    }
                }
            }
        }
    }
    
    private void getPush() {
        int pushMsgNum = 0;
        MCLogUtil.e("sharedPreferencesDB.getPushMsgListJson()", sharedPreferencesDB.getPushMsgListJson());
        // Any non-empty stored push JSON counts as one pending push; null or empty sends nothing.
        if (sharedPreferencesDB.getPushMsgListJson() != null && !sharedPreferencesDB.getPushMsgListJson().equals("")) {
            pushMsgNum = 1;
        }
        if (pushMsgNum > 0) {
            broadcastToReceiver(0,0,0,pushMsgNum);
        }
    }
    
    private void broadcastToReceiver(int replyNoticeNum, int msgTotalNum,
            int atNoticeNum, int pushNum) {
        // Every broadcast carries all four counts plus the icon id; kinds that did not change are
        // sent as 0.
        Intent intent = new Intent(getPackageName() + SERVER_NOTIFICATION_MSG);
        intent.putExtra(REPLY_NOTICE_NUM, replyNoticeNum);
        intent.putExtra(MSG_NOTICE_NUM, msgTotalNum);
        intent.putExtra(AT_NOTICE_NUM, atNoticeNum);
        intent.putExtra(APP_ICON_GET_INTENT, iconId);
        intent.putExtra(PUSH_NOTICE_NUM, pushNum);
        sendBroadcast(intent);
    }

    public boolean isForeground() {
        // Compares the package of the top activity in the first running task with this app's
        // package.
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private class HeartThread extends Thread {
        @Override
        public void run() {
            try {
                // Ends once monitoring is switched off or startService or stopService has replaced
                // this thread in the field.
                while (isOpenMonitorServer && heartThread == currentThread()) {
                    if (isForeground()) {
                        lastRequestTime = 0;
                    } else {
                        MCLogUtil.e("HeartThread", "is not action");
                        // Records only the first background observation, so the ten-minute timer
                        // measures continuous background time.
                        if (lastRequestTime == 0) {
                            lastRequestTime = DateUtil.getCurrentTime();
                        }
                    }
                    // Background first seen at t, so from t plus 600,000 ms the sleep becomes
                    // 2,400,000 ms; it leaves slow mode only when a later heartbeat supplies a
                    // positive time after foregrounding clears isTimeOut.
                    if (lastRequestTime > 0 && (DateUtil.getCurrentTime() - lastRequestTime) >= HEART_BEAT_TIME_OUT_10) {
                        timeHeart = HEART_BEAT_TIME_OUT_40;
                        isTimeOut = true;
                        MCLogUtil.e("HeartThread1111", "timeHeart-->"+timeHeart);
                    }else{
                        isTimeOut = false;
                        MCLogUtil.e("HeartThread2222", "timeHeart-->"+timeHeart);
                    }
                    getHeart();
                    // An interrupt during this sleep throws InterruptedException, which is caught
                    // below and ends the thread.
                    Thread.sleep(timeHeart);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class HeartPushThread extends Thread {
        @Override
        public void run() {
            try {
                // Same exit rule as HeartThread, checked against heartPushThread.
                while (isOpenMonitorServer && heartPushThread == currentThread()) {
                    if (isForeground()) {
                        lastRequestTime = 0;
                        // Unlike the heart loop, returning to the foreground restores the
                        // 20-second push interval right away.
                        timePush = HEART_PUSH_INTERVAL;
                    } else {
                        if (lastRequestTime == 0) {
                            lastRequestTime = DateUtil.getCurrentTime();
                        }
                    }
                    if (lastRequestTime > 0 && (DateUtil.getCurrentTime() - lastRequestTime) >= HEART_BEAT_TIME_OUT_10) {
                        // After ten minutes in the background, push checks slow to every forty
                        // minutes.
                        timePush = HEART_BEAT_TIME_OUT_40;
                        isTimeOut = true;
                    }else{
                        isTimeOut = false;
                    }
                    getPush();
                    Thread.sleep(timePush);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
