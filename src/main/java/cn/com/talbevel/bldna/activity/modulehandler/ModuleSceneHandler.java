/*
 * Creates four default scene modules in the shown family on a background executor. The constructor
 * pairs the four given names by index with four fixed icon names. startAddHandler then queues one
 * task that saves them one after another, in that order. Each save reads the family id at that
 * moment and ignores the result status.
 */
package cn.com.talbevel.bldna.activity.modulehandler;

import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加默认场景的处理类
 * 
 */
public class ModuleSceneHandler {
    private List<String> mSceneNames = new ArrayList<String>();

    private List<String> mSceneIcons = new ArrayList<String>();

    public ModuleSceneHandler(String name, String name1, String name2, String name3) {
        // 添加默认场景的模块名称
        mSceneNames.add(name);
        mSceneNames.add(name1);
        mSceneNames.add(name2);
        mSceneNames.add(name3);

        // Icons are matched to names by position, so both lists must keep the same length and
        // order.
        mSceneIcons.add("sence5");
        mSceneIcons.add("sence7");
        mSceneIcons.add("sence14");
        mSceneIcons.add("sence6");
    }

    public void startAddHandler() {
        // 添加默认场景
        addDefaultSceneHandler();
    }

    /**
     * 描述：添加默认的场景模块
     */
    private void addDefaultSceneHandler() {
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                // Saves run one after another inside a single task. An exception from one save
                // ends the loop and leaves the later scenes unsaved.
                for (int i = 0; i < mSceneNames.size(); i++) {
                    String sceneName = mSceneNames.get(i);
                    String sceneIcon = mSceneIcons.get(i);
                    saveSceneToServer(sceneName, sceneIcon);
                }
            }
        });
    }

    /**
     * 描述：保存场景
     */
    private void saveSceneToServer(String sceneName, String sceneIcon) {
        String familyId = BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyId();
        BLFamilyModuleInfo moduleInfo = new BLFamilyModuleInfo();
        moduleInfo.setExtend("");
        moduleInfo.setFamilyId(familyId);
        moduleInfo.setIconPath(sceneIcon);
        moduleInfo.setName(sceneName);
        // followDev 0 marks this as a scene module, as ModuleHandler also reads it; the device
        // list is left empty.
        moduleInfo.setFollowDev(0);
        moduleInfo.setFlag(1);
        moduleInfo.setOrder(1);
        moduleInfo.setModuleType(5);
        moduleInfo.setScenceType("");
        moduleInfo.setModuleDevs(new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>());
        // Success and failure are handled alike; the status is only compared.
        if (BLFamilyManager.getInstance().addSceneToFamily(moduleInfo).getStatus() == 0) {
        }
    }
}
