/*
 * Stores three boolean flags, one each for the one-shot, cycle and countdown schedule kinds, in
 * the private SharedPreferences file SELECTCONTENT, behind a single process-wide instance.
 * initScheduleSelectTipsStatus sets the preferences object, so it must run before any save or get
 * call. Each save writes one key and the matching get reads it back.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 该类保存的是选择保存的状态
 *
 */

public class ScheduleSelectTipsStatus {

    private  static  final String SELECTCONTENT = "SELECTCONTENT";

    private  static  final String SONE = "ONE";
    private  static  final String SCYCLE = "CYCLE";
    private  static  final String SDELAY = "DELAY";

    /**
     * Created when the class loads, so getInstance normally returns it without taking the lock;
     * the locked check only runs if this field is null.
     */
    private static  ScheduleSelectTipsStatus ourInstance= new ScheduleSelectTipsStatus();
    private static Lock reentantLock = new ReentrantLock();

    private SharedPreferences mSelectSP;
    private Context mContent;

    /**
     * 必须在所有操作之前调用这个方法，否则空指针
     * @param mContent
     */
    public void initScheduleSelectTipsStatus(Context mContent) {
        this.mContent = mContent;
        mSelectSP = mContent.getSharedPreferences(SELECTCONTENT, Context.MODE_PRIVATE);
    }

    public static ScheduleSelectTipsStatus getInstance() {
        if(ourInstance == null){
            try{
                reentantLock.lock();
                if(ourInstance == null){
                    ourInstance = new ScheduleSelectTipsStatus();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private ScheduleSelectTipsStatus() {

    }

    /**
     * commit writes synchronously before returning, and its boolean success result is not used;
     * the cycle and delay savers do the same for their keys.
     */
    public void  saveOneStatus(boolean isFirst){
        SharedPreferences.Editor  edit =  mSelectSP.edit();
        edit.putBoolean(SONE, isFirst);
        edit.commit();
    }

    public void saveCycleStatus(boolean isFirst){
        SharedPreferences.Editor  edit =  mSelectSP.edit();
        edit.putBoolean(SCYCLE, isFirst);
        edit.commit();
    }

    public void saveDelayStatus(boolean isFirst){
        SharedPreferences.Editor  edit =  mSelectSP.edit();
        edit.putBoolean(SDELAY, isFirst);
        edit.commit();
    }

    /**
     * Returns false for a key that was never saved.
     */
    public boolean getOneStatus(){
        boolean isFirst =  mSelectSP.getBoolean(SONE,false);
        return isFirst;
    }

    public boolean getCycleStatus(){
        boolean isFirst =  mSelectSP.getBoolean(SCYCLE,false);
        return isFirst;
    }

    public boolean getDelayStatus(){
        boolean isFirst =  mSelectSP.getBoolean(SDELAY,false);
        return isFirst;
    }
}
