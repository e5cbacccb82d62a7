/*
 * Lazily created singleton that reads the shown family's modules through BLFamilyManager and
 * answers lookups against them. getModuleList makes two requests in order, family ids for the user
 * and then family info, and returns the shown family's modules only when both report status 0,
 * else null. isExistModuleName and obtainModuleInfo each repeat both requests on every call.
 * isExistModuleName also leaves the last module it examined in a shared field, which
 * getBlFamilyModuleInfo returns.
 */
package cn.com.talbevel.bldna.activity.mainview.handler;

import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;

import java.util.List;

/**
 * 查询模块中是否存在设备的处理类
 * 
 */
public class ModuleHandler {
    /**
     * 模块名称不存在
     */
    public static final int MH_UNEXIST = 10;

    /**
     * 模块名称存在设备
     */
    public static final int MH_EXISTDEVICE = 12;

    /**
     * 模块名称存在场景
     */
    public static final int MH_EXISTSENCE = 13;

    /**
     * 查询模块异常
     */
    public static final int MH_GETEXCEPTION = 14;

    /**
     * Set by isExistModuleName to each module it checks. After a match it holds that module; with
     * no match it holds the last module in the list.
     */
    BLFamilyModuleInfo blFamilyModuleInfo = null;

    private static volatile ModuleHandler moduleHandler = null;

    /**
     * 创建 <code>ModuleHandler</code> 的单例占位方法
     */
    private ModuleHandler() {
    }

    /**
     * 获取 <code>ModuleHandler</code> 的唯一实例和对象
     * 
     * @return 返回ModuleHandle对象
     */
    public static ModuleHandler getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (moduleHandler == null) {
            synchronized (ModuleHandler.class) {
                if (moduleHandler == null) {
                    moduleHandler = new ModuleHandler();
                }
            }
        }

        return moduleHandler;
    }

    /**
     * 描述：请求该家庭中所有模块信息
     * 
     * @return 返回模型集合
     */
    public List<BLFamilyModuleInfo> getModuleList() {
        if (BLFamilyManager.getInstance().requestAllFamilyIdByUserId().getStatus() == 0) {
            if (BLFamilyManager.getInstance().requestAllFamilyInfo().getStatus() == 0) {
                BLFamilyManager.getInstance().initShowFamily();
                return BLFamilyManager.getInstance().getShowFamily().getModuleInfos();
            }
        }
        return null;
    }

    /**
     * 描述：判断该模块名称是否存在设备或者场景
     * 
     * @param moduleName 模块名称
     * @return 返回是否存在值
     */
    public int isExistModuleName(String moduleName) {
        List<BLFamilyModuleInfo> moduleInfos = getModuleList();
        if (moduleInfos != null) {
            for (int i = 0; i < moduleInfos.size(); i++) {
                blFamilyModuleInfo = moduleInfos.get(i);
                if (blFamilyModuleInfo.getName().equals(moduleName)) {
                    // followDev 1 marks a module bound to a device; any other value is reported as
                    // a scene.
                    if (blFamilyModuleInfo.getFollowDev() == 1) {
                        return MH_EXISTDEVICE;
                    } else {
                        return MH_EXISTSENCE;
                    }
                }
            }
            // Also returned when the list is empty.
            return MH_UNEXIST;
        }
        // A null list means one of the two requests in getModuleList did not return status 0.
        return MH_GETEXCEPTION;

    }

    /**
     * 描述：根据设备ID来获取模块信息
     * 
     * @param deviceId 设备ID
     * @return 返回最后匹配的模块信息
     */
    public BLFamilyModuleInfo obtainModuleInfo(String deviceId) {
        BLFamilyModuleInfo finalModuleInfo = null;
        List<BLFamilyModuleInfo> moduleInfos = getModuleList();
        if (moduleInfos != null) {
            // There is no break, so the loop keeps scanning. If several device modules share this
            // first-device did, the last one wins.
            for (int i = 0; i < moduleInfos.size(); i++) {
                BLFamilyModuleInfo moduleInfo = moduleInfos.get(i);
                if (moduleInfo.getFollowDev() == 1) {
                    if (moduleInfo.getModuleDevs() != null
                            && moduleInfo.getModuleDevs().get(0).getDid().equals(deviceId)) {
                        finalModuleInfo = moduleInfo;
                    }
                }
            }
        }
        return finalModuleInfo;

    }

    public BLFamilyModuleInfo getBlFamilyModuleInfo() {
        return blFamilyModuleInfo;
    }

}
