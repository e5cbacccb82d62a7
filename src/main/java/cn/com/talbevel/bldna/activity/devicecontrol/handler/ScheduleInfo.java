/*
 * Holds one device timer entry as raw strings and turns them into display values.
 * ScheduleHttpHandler fills it from a parsed device string and rebuilds that string from its
 * getters, so the field formats here must match that parser. A one-shot or countdown entry uses
 * the Tmrtsk fields, with times like 20170315-083000. A cycle entry uses the Pertsk fields, whose
 * times begin with HHmm digits, and mSType tells which set applies. The is, format and show
 * helpers pick the on time when it is not the text "null" and otherwise fall back to the off time.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.handler;

import cn.com.talbevel.bldna.utiltools.Dateutils;

import java.io.Serializable;
import java.util.Date;

/**
 * 定时设置信息对象
 */

public class ScheduleInfo implements Serializable{
    //区分是1次性的定时还是只是一个循环或者是倒计时
    public static final  int  SONE = 0;
    public static final  int  SCYCLE = 1;
    public static final  int  SDELAY = 2;

    /**
     * Enable flags as the device sends them; isTmrtskEnable compares both the on flag and the off
     * flag against SOnEnable.
     */
    public static final  String  SOnEnable = "1";
    public static final  String  SOffEnable = "0";

    /**
     * An unset time is the literal text "null"; the fields start as "", which does not equal it,
     * so a freshly built object counts as having an on time.
     */
    public static final  String  NULL = "null";

    /**
     * Time zone written into the empty countdown slot that ScheduleHttpHandler.getSaveTmrtskVals
     * puts in front.
     */
    public static final  String  SZONE ="+0800";

    /**
     * Position of the entry within the device value list it was parsed from, starting at 0;
     * copyValue leaves it untouched.
     */
    private  int mSID = 0;
    private  String mSDid = "";

    private  String  mSTimeZone ="";
    private  String  mSTmrtskOnTime ="";
    private  String  mSTmrtskOnEnable ="";
    private  String  mSTmrtskOffTime ="";
    private  String  mSTmrtskOffEnable ="";
    private  String  mSPertskEnable ="";
    private  String  mSPertskOnTime ="";
    private  String  mSPertskOffTime ="";
    private  String  mSPertskCycle ="";
    private  String  mSPertskStart ="";
    private  String  mSPertskDone ="";
    private  int mSType = 0;   //分为0，表示1次性，1表示周期，2表示倒计时
    private  Date mSShowEast8Time;
    /**
     * Set by the two formatEast8ToLocalTime methods from the result of
     * Dateutils.east8ChangeLocalTime.
     */
    private  Date mSShowLocalTime;


    public int getmSID() {
        return mSID;
    }

    public void setmSID(int mSID) {
        this.mSID = mSID;
    }

    public String getmSDid() {
        return mSDid;
    }

    public void setmSDid(String mSDid) {
        this.mSDid = mSDid;
    }

    public int getmSType() {
        return mSType;
    }

    public void setmSType(int mSType) {
        this.mSType = mSType;
    }

    public String getmSTimeZone() {
        return mSTimeZone;
    }

    public void setmSTimeZone(String mSTimeZone) {
        this.mSTimeZone = mSTimeZone;
    }

    public String getmSTmrtskOnTime() {
        return mSTmrtskOnTime;
    }

    public void setmSTmrtskOnTime(String mSTmrtskOnTime) {
        this.mSTmrtskOnTime = mSTmrtskOnTime;
    }

    public String getmSTmrtskOnEnable() {
        return mSTmrtskOnEnable;
    }

    public void setmSTmrtskOnEnable(String mSTmrtskOnEnable) {
        this.mSTmrtskOnEnable = mSTmrtskOnEnable;
    }

    public String getmSTmrtskOffTime() {
        return mSTmrtskOffTime;
    }

    public void setmSTmrtskOffTime(String mSTmrtskOffTime) {
        this.mSTmrtskOffTime = mSTmrtskOffTime;
    }

    public String getmSTmrtskOffEnable() {
        return mSTmrtskOffEnable;
    }

    public void setmSTmrtskOffEnable(String mSTmrtskOffEnable) {
        this.mSTmrtskOffEnable = mSTmrtskOffEnable;
    }

    public String getmSPertskEnable() {
        return mSPertskEnable;
    }

    public void setmSPertskEnable(String mSPertskEnable) {
        this.mSPertskEnable = mSPertskEnable;
    }

    public String getmSPertskOnTime() {
        return mSPertskOnTime;
    }

    public void setmSPertskOnTime(String mSPertskOnTime) {
        this.mSPertskOnTime = mSPertskOnTime;
    }

    public String getmSPertskOffTime() {
        return mSPertskOffTime;
    }

    public void setmSPertskOffTime(String mSPertskOffTime) {
        this.mSPertskOffTime = mSPertskOffTime;
    }

    public String getmSPertskCycle() {
        return mSPertskCycle;
    }

    public void setmSPertskCycle(String mSPertskCycle) {
        this.mSPertskCycle = mSPertskCycle;
    }

    public String getmSPertskStart() {
        return mSPertskStart;
    }

    public void setmSPertskStart(String mSPertskStart) {
        this.mSPertskStart = mSPertskStart;
    }

    public String getmSPertskDone() {
        return mSPertskDone;
    }

    public void setmSPertskDone(String mSPertskDone) {
        this.mSPertskDone = mSPertskDone;
    }

    public Date getmSShowEast8Time() {
        return mSShowEast8Time;
    }

    public void setmSShowEast8Time(Date mSShowEast8Time) {
        this.mSShowEast8Time = mSShowEast8Time;
    }

    public Date getmSShowLocalTime() {
        return mSShowLocalTime;
    }

    public void setmSShowLocalTime(Date mSShowLocalTime) {
        this.mSShowLocalTime = mSShowLocalTime;
    }

    /**
     * 判断是否是定时动作，只有开启时间不为空时才算
     * @return  不是定时则回去周期动作
     */
    public boolean isTmrtskAction() {
        // Returns true exactly when the on time is not "null"; an off-only entry gives false, the
        // same as one with neither time.
        boolean isTmrtsk = false;
        if (!getmSTmrtskOnTime().equals(NULL)) {
            isTmrtsk = true;
        } else if (!getmSTmrtskOffTime().equals(NULL)) {
            isTmrtsk = false;
        }
        return isTmrtsk;
    }

    /**
     * 判断是否是周期动作，只有开启时间不为空时才算
     * @return 不是周期则返回定时
     */
    public boolean isPertskAction() {
        boolean isPertsk = false;
        if (!getmSPertskOnTime().equals(NULL)) {
            isPertsk = true;
        } else if (!getmSPertskOffTime().equals(NULL)) {
            isPertsk = false;
        }
        return isPertsk;
    }

    /**
     * The on time takes precedence: if it is set, the on flag decides, otherwise the off flag
     * decides if the off time is set. A flag counts only when it equals "1", and with both times
     * "null" the result is false.
     */
    public boolean isTmrtskEnable() {
        boolean isEnable = false;
        if (!getmSTmrtskOnTime().equals(NULL)){
            if (getmSTmrtskOnEnable().equals(SOnEnable)){
                isEnable = true;
            }else {
                isEnable = false;
            }
        } else if (!getmSTmrtskOffTime().equals(NULL)) {
            if (getmSTmrtskOffEnable().equals(SOnEnable)) {
                isEnable = true;
            } else {
                isEnable = false;
            }
        }
        return isEnable;
    }

    /**
     * Builds the date-time text for the one-shot or countdown time, e.g. on time 20170315-083000
     * gives "2017-03-15 08:30:00" before conversion.
     */
    public void formatEast8ToLocalTimeForTmrtsk() {
        String start = curSTmrtskDatetime();
        mSShowLocalTime = Dateutils.east8ChangeLocalTime(start);
    }

    /**
     * Cycle entries carry only a time of day, so a fixed date is put in front; e.g. on time 0730
     * gives "2017-01-01 07:30:00", and the date part of the stored result comes from this
     * constant, not from the entry.
     */
    public void formatEast8ToLocalTimeForPertsk() {
        String start = "2017-01-01 " + formatCycleTime() + ":00";
        mSShowLocalTime = Dateutils.east8ChangeLocalTime(start);
    }

    /**
     * Prefers the on time, falls back to the off time, and returns "" when both are "null"; the
     * chosen value must have the yyyyMMdd-HHmmss shape that the show methods below slice.
     */
    public String curSTmrtskDatetime() {
        String dateTime = "";
        if (!getmSTmrtskOnTime().equals(NULL)) {
            dateTime = showSTmrtskDateYYYYMMDD(getmSTmrtskOnTime()) + " " + showSTmrtskTime(getmSTmrtskOnTime());
        } else if (!getmSTmrtskOffTime().equals(NULL)) {
            dateTime = showSTmrtskDateYYYYMMDD(getmSTmrtskOffTime()) + " " + showSTmrtskTime(getmSTmrtskOffTime());
        }
        return dateTime;
    }

    /**
     * Takes the part after the first "-" and needs at least six characters there, e.g.
     * "20170315-083000" gives "08:30:00"; a value with no "-" throws
     * ArrayIndexOutOfBoundsException.
     */
    public String showSTmrtskTime(String  date){
        String cut1 = date.split("-")[1];
        String h = cut1.substring(0,2);
        String m = cut1.substring(2,4);
        String s = cut1.substring(4,6);
        cut1 = h + ":" + m + ":" + s;
        return cut1;
    }

    /**
     * Slices the part before the first "-" as yyyyMMdd, e.g. "20170315-083000" gives "03-15";
     * fewer than eight characters there throws StringIndexOutOfBoundsException.
     */
    public String showSTmrtskDateMMDD(String  date){
        String cut0 = date.split("-")[0];
        String y = cut0.substring(0,4);
        String m = cut0.substring(4,6);
        String d = cut0.substring(6,8);

        cut0 = m + "-" + d;
        return cut0;
    }

    /**
     * Same slicing as showSTmrtskDateMMDD but keeps the year, giving "2017-03-15" for the same
     * input.
     */
    public String showSTmrtskDateYYYYMMDD(String  date){
        String cut0 = date.split("-")[0];
        String y = cut0.substring(0,4);
        String m = cut0.substring(4,6);
        String d = cut0.substring(6,8);

        cut0 = y + "-" +  m + "-" + d;
        return cut0;
    }


    /**
     * Reads the hour from the first two digits of the chosen cycle time, e.g. "0730" gives 7. With
     * both times "null" the chosen string is "" and substring throws; non-digits make parseInt
     * throw NumberFormatException.
     */
    public int formatCycleTimeHour() {
        String onTime = "";
        if (!getmSPertskOnTime().equals(NULL)) {
            onTime = getmSPertskOnTime();
        } else if (!getmSPertskOffTime().equals(NULL)) {
            onTime = getmSPertskOffTime();
        }
        int h = Integer.parseInt(onTime.substring(0, 2));
        return h;
    }

    /**
     * Same selection as formatCycleTimeHour but reads the third and fourth digits, so "0730" gives
     * 30.
     */
    public int formatCycleTimeMin() {
        String onTime = "";
        if (!getmSPertskOnTime().equals(NULL)) {
            onTime = getmSPertskOnTime();
        } else if (!getmSPertskOffTime().equals(NULL)) {
            onTime = getmSPertskOffTime();
        }
        int m = Integer.parseInt(onTime.substring(2, 4));
        return m;
    }

    /**
     * Same selection again, formatted as "07:30" for "0730"; formatEast8ToLocalTimeForPertsk
     * relies on this HH:mm form.
     */
    public String formatCycleTime() {
        String onTime = "";
        if (!getmSPertskOnTime().equals(NULL)) {
            onTime = getmSPertskOnTime();
        } else if (!getmSPertskOffTime().equals(NULL)) {
            onTime = getmSPertskOffTime();
        }
        String showTime = onTime.substring(0, 2) + ":" + onTime.substring(2, 4);
        return showTime;
    }
    /**
     * Copies every field except mSID; the two Date fields end up pointing at the same Date objects
     * as the source, so changing one of those objects shows in both entries.
     */
    public void copyValue(ScheduleInfo ScheduleInfo){
        mSDid  = ScheduleInfo.getmSDid();
        mSTimeZone  = ScheduleInfo.getmSTimeZone();
        mSTmrtskOnTime  = ScheduleInfo.getmSTmrtskOnTime();
        mSTmrtskOnEnable  = ScheduleInfo.getmSTmrtskOnEnable();
        mSTmrtskOffTime  = ScheduleInfo.getmSTmrtskOffTime();
        mSTmrtskOffEnable  = ScheduleInfo.getmSTmrtskOffEnable();
        mSPertskEnable  = ScheduleInfo.getmSPertskEnable();
        mSPertskOnTime  = ScheduleInfo.getmSPertskOnTime();
        mSPertskOffTime  = ScheduleInfo.getmSPertskOffTime();
        mSPertskCycle  = ScheduleInfo.getmSPertskCycle();
        mSPertskStart  = ScheduleInfo.getmSPertskStart();
        mSPertskDone  = ScheduleInfo.getmSPertskDone();
        mSType  = ScheduleInfo.getmSType();
        mSShowEast8Time  = ScheduleInfo.getmSShowEast8Time();
        mSShowLocalTime  = ScheduleInfo.getmSShowLocalTime();
    }
}
