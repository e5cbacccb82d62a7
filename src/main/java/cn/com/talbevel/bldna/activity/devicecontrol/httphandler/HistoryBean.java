/*
 * Plain holder for one history record: a time string and two int codes that default to "" and 0,
 * with no logic beyond getters and setters.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.httphandler;

/**
 * 历史记录信息
 */

public class HistoryBean  {
    private String mHTime  ="";
    private int mHTask  = 0;
    private int mHBtype  = 0;

    public String getmHTime() {
        return mHTime;
    }

    public void setmHTime(String mHTime) {
        this.mHTime = mHTime;
    }

    public int getmHTask() {
        return mHTask;
    }

    public void setmHTask(int mHTask) {
        this.mHTask = mHTask;
    }

    public int getmHBtype() {
        return mHBtype;
    }

    public void setmHBtype(int mHBtype) {
        this.mHBtype = mHBtype;
    }
}
