/*
 * Records a scene module id together with its execution state, which is meant to hold one of the
 * three constants: 0 while running, 1 on success, 2 on failure.
 */
package cn.com.talbevel.bldna.activity.mainview.handler;

/**
 * 场景执行状态的实体对象
 * 
 */
public class SceneExceInfo {

    public static final int SEXCEING = 0;

    public static final int SEXCESUCESS = 1;

    public static final int SEXCEFAILED = 2;

    private String mSModuleID;

    private int mExceStatus;

    public String getmSModuleID() {
        return mSModuleID;
    }

    public void setmSModuleID(String mSModuleID) {
        this.mSModuleID = mSModuleID;
    }

    public int getmExceStatus() {
        return mExceStatus;
    }

    public void setmExceStatus(int mExceStatus) {
        this.mExceStatus = mExceStatus;
    }

}
