/*
 * Holds the base state for one candidate problem-dialog scene. At construction it reads the last
 * shown scene id and time from the stored scene record, the cloud probability switch, and a device
 * bucket from 1 to 10, or 0 without an Android ID. Subclasses decide canShow, getPriority and
 * getSceneId, and the nested abstract bases fix the id to 3, 10, 5, 4 or 9. isProbabilityBlocked
 * combines a local blacklist, the cloud switch and the bucket against a cloud percentage.
 * shouldShowDialog applies a cloud on/off switch, a per-scene unhandled-count threshold and a
 * daily show limit.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.service.ExitGameProblemModel;
import com.ixvotec.gamebox.util.GameConfig;

import java.util.zip.CRC32;
import com.ixvotec.gamebox.base.util.date.DateDiffUtils;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;

/**
 * 场景：记录弹框的状态：弹框显示的场景和最近显示的时间。
 */
public abstract class ProblemScene {
    public static final int SCENE_TYPE_200 = 200;
    public static final int SCENE_TYPE_300 = 300;
    public static final int SCENE_TYPE_400 = 400;
    public static final int SCENE_TYPE_600 = 600;
    public static final int SCENE_TYPE_700=700;

    private final Context context;
    /**
     * Held for subclasses; this class only stores it.
     */
    protected ExitGameProblemModel problemModel;//封装弹框的信息

    /**
     * Both keep their defaults, -1 and 1, when the stored record is empty or does not split into
     * exactly two parts.
     */
    private long recordedTime = -1; //记录弹框最近显示的时间
    private int recordedSceneId = 1; //记录弹框最近显示的状态

    //是否开启概率控制
    private boolean probabilityEnabled=true;

    //用户的buckets
    private int userBucket=-1;

    //几率值
    private int probabilityPercent=-1;


    /**
     * Each new scene reads the stored record and both cloud values afresh.
     */
    public ProblemScene(Context context, ExitGameProblemModel problemModel) {
        this.context = context;
        this.problemModel = problemModel;
        loadRecord();
        probabilityEnabled=CloudConfig.getBoolean("switch","game_problem_scene_probability_control_enabled_r1",true);
        initProbability();
    }

    /**
     * 初始化概率控制
     */
    private void initProbability() {
        //初始化用户分桶
        if (userBucket<0) {
            // The bucket is computed once per instance. An empty Android ID gives 0; otherwise the
            // CRC32 of its bytes, in the platform default charset, is taken modulo 10 and raised
            // by 1, giving 1 to 10. Example: a CRC of 1234567 gives 7, so the bucket is 8.
            String androidId= DeviceInfo.getAndroidId();
            if (TextUtils.isEmpty(androidId)) {
                userBucket=0;
            } else {
                CRC32 crc32  = new CRC32();
                crc32.update(androidId.getBytes());
                long crc32Value =  crc32.getValue();
                userBucket= (int) (crc32Value%10)+1;
            }

        }
        // With buckets 1 to 10, a percent of N enables buckets 1 to N, in tens of per cent. The
        // default of 10 enables every device, and 3 blocks buckets 4 to 10.
        probabilityPercent=CloudConfig.getInt("switch","game_problem_scene_enable_probability_r1",10);
    }

    public Context getContext() {
        return context;
    }

    public long getRecordedTime() {
        return recordedTime;
    }

    public int getRecordedSceneId() {
        return recordedSceneId;
    }

    public boolean isProbabilityEnabled() {
        return probabilityEnabled;
    }

    private void loadRecord() {
        String sceneRecord=GameBoxPrefs.getInstance(context).getSceneRecord();

        if (!TextUtils.isEmpty(sceneRecord)) {
            // The record has the form sceneId_time, so "5_123456" gives scene 5 and time 123456.
            String[] records=sceneRecord.split("_");
            if (records.length==2) {
                // Integer.valueOf and Long.valueOf throw NumberFormatException for a part that is
                // not a number. Nothing here catches it, so it propagates out of the constructor.
                recordedSceneId= Integer.valueOf(records[0]);
                recordedTime= Long.valueOf(records[1]);
            }
        }
    }
    /**
     * 是否显示场景
     */
    public abstract boolean canShow();

    /**
     * 获取优先级
     */
    public abstract int getPriority();

    /**
     * 获取场景的标识
     */
    public abstract int getSceneId();


    /**
     * 是弹框频控配置的黑名单班
     */
    public boolean isProbabilityBlocked(){
        // The local blacklist applies only when GameConfig holds the key and its value is false;
        // without the key the device is not blacklisted.
        boolean blackList = GameConfig.getInstance().hasKey("probility_enabled")&&!GameConfig.getInstance().isProbabilityEnabled();
        // Blocked when the local config blacklists the device, when the cloud switch is off, or
        // when the bucket is above the percent. Bucket 0 is never blocked by the percentage.
        return blackList||!probabilityEnabled||(userBucket>0&&userBucket>probabilityPercent);
    }

    /**
     * 检测是否能够显示主弹框
     */
    protected boolean shouldShowDialog(){
        // Starts as false, so any gate below that fails leaves the dialog hidden.
        boolean shouldShow=false;

        String key="show_problem_dialog_for_gamebox_r1";//弹框是否显示的开关
        boolean defValue=true;
        boolean enabled=CloudConfig.getBoolean("switch",key,defValue);
        if (enabled) {
            //如果本地未处理弹框的次数达到阈值，则不再检测是否可以显示弹框
            int sceneId=getSceneId();
            // Unhandled counts are kept per scene id string, such as "5". Once a scene reaches the
            // threshold (5 by default), this method returns false for it.
            int unhandledCount=GameBoxPrefs.getInstance(context).getUnhandledCount(String.valueOf(sceneId));
            int threshold=CloudConfig.getInt("switch","exit_game_problem_unhandle_threshold_r2",5);
            if (unhandledCount<threshold) {
                // Uses the time loaded in the constructor, not a fresh read, so a record written
                // after this scene was built is not seen here.
                boolean inOneDay=DateDiffUtils.isToday(getRecordedTime());
                int count=0;//弹框一天显示的次数
                if (!inOneDay) {
                    // When the last record is not from today, the stored count is reset to 0 and
                    // the limit check below passes whatever the limit is. This method resets the
                    // count but never raises it.
                    GameBoxPrefs.getInstance(context).setPromptCountToday(0);//重置弹框显示的次数
                } else {
                    count = GameBoxPrefs.getInstance(context).getPromptCountToday();
                }
                int defaultValue=1;
                int dailyLimit=CloudConfig.getInt("switch","exit_game_prompt_limit_in_one_day_r1",defaultValue);
                // A local GameConfig value, when its key exists, overrides the cloud daily limit.
                if (GameConfig.getInstance().hasKey("prompt_count_in_one_day")) {
                    dailyLimit=GameConfig.getInstance().getPromptCountInOneDay();
                }

                // Example with the default limit 1: one show recorded today gives count 1, 1 < 1
                // fails and nothing is shown; a record from an earlier day shows anyway.
                if (!inOneDay||count<dailyLimit) {
                        shouldShow= true;
                }
            }
        }

        return shouldShow;
    }


    /**
     * 场景 3 的基类
     */
    public abstract static class SceneTypeThree extends ProblemScene {
        public SceneTypeThree(Context context, ExitGameProblemModel problemModel) {
            super(context, problemModel);
        }

        @Override
        public int getSceneId() {
            // These ids are what SceneMatcher compares with the recorded scene id, and what keys
            // the unhandled count.
            return 3;
        }
    }

    /**
     * 场景 10 的基类
     */
    public abstract static class SceneTypeTen extends ProblemScene {
        public SceneTypeTen(Context context, ExitGameProblemModel problemModel) {
            super(context, problemModel);
        }

        @Override
        public int getSceneId() {
            return 10;
        }
    }

    /**
     * 场景 5 的基类
     */
    public abstract static class SceneTypeFive extends ProblemScene {
        public SceneTypeFive(Context context, ExitGameProblemModel problemModel) {
            super(context, problemModel);
        }

        @Override
        public int getSceneId() {
            return 5;
        }
    }


    /**
     * 场景 4 的基类
     */
    public abstract static class SceneTypeFour extends ProblemScene {

        public SceneTypeFour(Context context, ExitGameProblemModel problemModel) {
            super(context, problemModel);
        }

        @Override
        public int getSceneId() {
            return 4;
        }
    }

    /**
     * 场景 9 的基类
     */
    public abstract static class SceneTypeNine extends ProblemScene {
        protected SceneTypeNine(Context context, ExitGameProblemModel problemModel) {
            super(context, problemModel);
        }

        @Override
        public int getSceneId() {
            return 9;
        }
    }
}
