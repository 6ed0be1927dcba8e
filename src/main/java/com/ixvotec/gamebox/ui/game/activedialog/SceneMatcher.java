/*
 * Chooses which problem scene to show. selectScene fills the list from a cloud string of
 * dash-separated ids, or with the four default scenes 3, 10, 5 and 9 when that yields nothing. It
 * keeps the scenes whose canShow is true and prefers the first whose id differs from the last
 * recorded scene id. List order, not getPriority, decides among candidates.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.service.ExitGameProblemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景组
 */
public class SceneMatcher {
    private final List<ProblemScene> scenes=new ArrayList<>();

    private static final String SCENE_SEPARATOR="-";

    private void addScenes(Context context,ExitGameProblemModel model){
        List<ProblemScene> configScenes=loadConfiguredScenes(context,model);
        // A null or empty result, including a string made only of unknown ids, falls back to the
        // default four in the order 3, 10, 5, 9.
        if (configScenes==null||configScenes.isEmpty()) {
            scenes.add(new ExitProblemDialogThree.ExitProblemSceneThree(context,model));
            scenes.add(new ExitProblemDialogTen.ExitProblemSceneTen(context, model));
            scenes.add(new ExitProblemDialogFive.ExitProblemSceneFive(context, model));
            scenes.add(new ExitProblemDialogNine.ExitProblemSceneNine(context, model));
        }else{
            scenes.addAll(configScenes);
        }
    }

    /**
     * 从云端配置读取场景列表
     */
    private List<ProblemScene> loadConfiguredScenes(Context context, ExitGameProblemModel model) {
        String key="game_problem_scene_matcher_config_r1";
        String defaultValue=null;
        List<ProblemScene> scene=new ArrayList<>();
        try {
            String matcherConfigs= CloudConfig.getString("switch", key, defaultValue);
            if(TextUtils.isEmpty(matcherConfigs)){
                return null;
            }

            // Example: "201-601" creates scenes 3 and 9. A string of just "-" splits into an empty
            // array, and the length check returns null.
            String configs[]=matcherConfigs.split(SCENE_SEPARATOR);
            if (configs==null||configs.length<1) {
                return null;
            }

            for (String config:configs) {
                // A non-numeric part throws out of the loop into the catch, so scenes parsed
                // before it are kept and later ones are lost: "201-x-401" keeps only scene 3.
                ProblemScene problemScene=createSceneById(context,Integer.parseInt(config),model);
                if (problemScene !=null) {
                    scene.add(problemScene);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return scene;
    }


    /**
     * 依据ID配置创建场景对象
     */
    private ProblemScene createSceneById(Context context,int sceneId,ExitGameProblemModel model){
        // Cloud ids 201, 701, 401 and 601 map to scenes 3, 10, 5 and 9; any other id gives null
        // and is skipped.
        switch (sceneId){
            case 201:
                return new ExitProblemDialogThree.ExitProblemSceneThree(context,model);
            case 701:
                return new ExitProblemDialogTen.ExitProblemSceneTen(context,model);
            case 401:
                return new ExitProblemDialogFive.ExitProblemSceneFive(context,model);
            case 601:
                return new ExitProblemDialogNine.ExitProblemSceneNine(context,model);
        }

        return null;
    }

    /**
     * @return 返回可显示的场景，优先选择与上次记录不同的场景
     */
    public ProblemScene selectScene(Context context,ExitGameProblemModel model){
        // addScenes appends to the field on every call, so repeated calls on one instance see each
        // scene more than once.
        addScenes(context,model);
        List<ProblemScene> validScenes=new ArrayList<>();
        for (ProblemScene scene:scenes) {
            if (scene.canShow()) {
                validScenes.add(scene);
            }
        }

        ProblemScene finalScene=null;
        if (!validScenes.isEmpty()) {
            if (validScenes.size()==1) {
                finalScene=validScenes.get(0);
            } else {
                // Example: with valid scenes 3 and 10 and recorded id 3, scene 10 is picked; if
                // every valid scene shares the recorded id, the first is taken.
                int recordSceneId=getRecordedSceneId(context);
                for(ProblemScene scene:validScenes){
                    if (recordSceneId!=scene.getSceneId()) {
                        finalScene=scene;
                        break;
                    }
                }
                if (finalScene==null) {
                    finalScene=validScenes.get(0);
                }
            }
        }

        return finalScene;
    }

    private int getRecordedSceneId(Context context) {
        // Reads the stored record at call time and parses it the same way as
        // ProblemScene.loadRecord. The default 1 matches none of the scene ids 3, 10, 5 or 9, so
        // with no record the first valid scene is picked.
        int recordedSceneId=1;
        String sceneRecord=GameBoxPrefs.getInstance(context).getSceneRecord();
        if (!TextUtils.isEmpty(sceneRecord)) {
            String[] records=sceneRecord.split("_");
            if (records.length==2) {
                recordedSceneId=Integer.valueOf(records[0]);
            }
        }
        return recordedSceneId;
    }
}
