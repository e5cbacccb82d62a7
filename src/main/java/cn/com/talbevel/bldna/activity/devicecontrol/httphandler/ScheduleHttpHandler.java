/*
 * Reads and writes one device's timer lists through the BroadLink SDK's dnaControl, a call that
 * returns its result directly to the caller. queryScheduleList fetches both the tmrtsk and pertsk
 * lists, and getScheduleList turns that result into ScheduleInfo entries kept in one reused list.
 * The static getSave methods rebuild device strings from an edited list for saveSchedule. Strings
 * are split on "@" and "|", and the writers produce the same layout the parsers read.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.httphandler;

import android.util.Log;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.utiltools.Dateutils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 操作定时数据请求
 */

public class ScheduleHttpHandler {
    private String mDeviceDid;
    /**
     * Reused across parses: getScheduleList clears and refills it and returns this same object,
     * and getmScheduleInfoList returns it too.
     */
    private List<ScheduleInfo> mScheduleInfoList;


    /**
     * Parameter names for the one-shot/countdown list and the cycle list; also passed as the type
     * argument of saveSchedule.
     */
    public static final  String  STMRTSK = "tmrtsk";
    public static final  String  SPERTSK = "pertsk";

    /**
     * Positions in mScheduleInfoList, -1 when absent and reset on each successful parse;
     * delayIndex becomes 0 when a countdown is found and oneIndex holds the slot of the last
     * one-shot added.
     */
    public int  delayIndex  = -1;
    public int oneIndex = -1;
    public int cycleIndex = -1;

    public ScheduleHttpHandler(String mDeviceDid) {
        this.mDeviceDid = mDeviceDid;
        mScheduleInfoList = new ArrayList<>();
    }

    /**
     * Asks for both lists in one "get" with a single empty value list and a local timeout of 3000
     * set through the config key; pass the result to getScheduleList.
     */
    public BLStdControlResult queryScheduleList(){
        String did = mDeviceDid;
        BLStdControlParam param = new BLStdControlParam();
        ArrayList<String> paramList = new ArrayList<String>();
        paramList.add(STMRTSK);
        paramList.add(SPERTSK);
        ArrayList<ArrayList<BLStdData.Value>> valsArray = new ArrayList<ArrayList<BLStdData.Value>>();
        ArrayList<BLStdData.Value> valueList = new ArrayList<BLStdData.Value>();
        valsArray.add(valueList);
        param.setAct("get");
        param.setParams(paramList);
        param.setVals(valsArray);

        BLConfigParam configParam = new BLConfigParam();
        configParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
        BLStdControlResult result =BLLet.Controller.dnaControl(did, null, param, configParam);
        return  result;
    }

    /**
     * 获取定时的展示列表信息
     * @param result   查询的定时任务结果
     * @return 查询失败时返回null
     */
    public List<ScheduleInfo> getScheduleList(BLStdControlResult result){
        List<ScheduleInfo> scheduleInfoList = null;
        int i, j;
        // On a nonzero status nothing is reset, so the previous list and indices stay as they were
        // and null is returned.
        if (result.getStatus() == 0) {
            delayIndex  = -1 ;
            oneIndex  = -1;
            cycleIndex  = -1;
            mScheduleInfoList.clear();
            ArrayList<ArrayList<BLStdData.Value>> vals = result.getData().getVals();
            for (i = 0; i < vals.size(); i++) {
                List<BLStdData.Value>  vals1 = vals.get(i);
                for (j = 0; j < vals1.size(); j++) {
                    BLStdData.Value ob = vals1.get(j);
                    String valStr = ob.getVal().toString();
                    // The number of "@" parts picks the kind: 2 is a cycle entry, 3 is a one-shot
                    // or countdown, anything else is skipped. One-shots and the countdown are
                    // inserted by index while cycles are appended, so the list ends up ordered
                    // countdown, one-shots, cycles, whichever inner list comes first.
                    String []cut1 = valStr.split("@");
                    if (cut1.length == 2) {
                        addPertskHandler(cut1, ScheduleInfo.SCYCLE,j);
                    } else if (cut1.length == 3) {
                        // j is passed as the type, so only the first value of its inner list (j ==
                        // 0) is treated as the countdown slot.
                        addTmrtskHandler(cut1, j,j);
                    }
                }
            }
            return  mScheduleInfoList;
        } else {
            return scheduleInfoList;
        }
    }

    /**
     * 获取周期数据的处理
     * @param cut1  排序后的定时信息
     * @param type  定时数据的分类
     * @param id  定时数据的id，是以0为起始的序列号
     */
    private void addPertskHandler(String[] cut1, int type,int id){
        ScheduleInfo csi = new ScheduleInfo();
        csi.setmSID(id);
        // Expects "enable|tz-on@off|cycle|start|done"; e.g. "1|+0800-0730@1800|c|s|d" gives enable
        // 1, zone +0800, on 0730, off 1800, then c, s and d. Fewer than four "|" parts after "@"
        // throws ArrayIndexOutOfBoundsException.
        String[] cut11 = cut1[0].toString().split("\\|");
        String enable = cut11[0];
        String tz_time = cut11[1].toString();
        String[] cut12 = tz_time.split("-");
        String tz = cut12[0];
        String onTime = cut12[1];
        String offTime = cut1[1].split("\\|")[0];
        String cycle = cut1[1].split("\\|")[1];
        String start = cut1[1].split("\\|")[2];
        String done = cut1[1].split("\\|")[3];
        csi.setmSPertskEnable(enable);
        csi.setmSTimeZone(tz);
        csi.setmSPertskOnTime(onTime);
        csi.setmSPertskOffTime(offTime);
        csi.setmSPertskCycle(cycle);
        csi.setmSPertskStart(start);
        csi.setmSPertskDone(done);
        csi.setmSType(type);
        csi.setmSDid(mDeviceDid);
        // Computes the local display time before the entry is added, using the HHmm digits of the
        // on or off time.
        csi.formatEast8ToLocalTimeForPertsk();
        mScheduleInfoList.add(csi);
    }

    /**
     * 获取定时数据的处理
     * @param cut1  排序后的定时信息
     * @param type  定时数据的序号，0为倒计时的位置
     * @param id  定时数据的id，是以0为起始的序列号
     */
    private void addTmrtskHandler(String[] cut1,int type,int id) {
        int infoType = ScheduleInfo.SONE;
        // The countdown slot gets an entry only when it is not empty; with an empty slot
        // delayIndex stays -1 and no entry is made.
        if (type == 0) {
            if (isAddDelaySchedule(cut1)) {
                delayIndex = 0;
                infoType = ScheduleInfo.SDELAY;
                addTmrtskScheduleInfo(cut1, delayIndex, infoType,id);
            }
        } else {  //循环和1次就不用加0的位置了
            // One-shot entries follow the countdown, if there is one, in their stored order: 1, 2, 3
            // and so on with a countdown, 0, 1, 2 without.
            oneIndex = oneIndex == -1 ? delayIndex + 1 : oneIndex + 1;
            infoType = ScheduleInfo.SONE;
            //添加数据
            addTmrtskScheduleInfo(cut1, oneIndex, infoType,id);
        }
    }

    /**
     * 判读是否是添加倒计时的任务
     * @param cut1
     * @return 除时区外有任一项不以null开头时返回true
     */
    private boolean isAddDelaySchedule(String[] cut1){
        // Index 0 is the zone, so the check starts at 1. The placeholder "+0800@null|0@null|0"
        // that getSaveTmrtskVals writes gives false, while an on part of "20170315-083000|1" gives
        // true.
        boolean isAdd = false;
        for (int j = 1; j < cut1.length; j++) {
            if (!cut1[j].startsWith("null")) {
                isAdd = true;
                break;
            }
        }
        return isAdd;
    }

    private void addTmrtskScheduleInfo(String cut1[], int idx, int sType,int id) {
        ScheduleInfo csi = new ScheduleInfo();
        csi.setmSID(id);
        csi.setmSTimeZone(cut1[0]);
        // Expects "zone@on|onEnable@off|offEnable", e.g. "+0800@20170315-083000|1@null|0"; a part
        // with no "|" throws ArrayIndexOutOfBoundsException.
        String onTmp = cut1[1].toString();
        String onTime = onTmp.split("\\|")[0];
        String onEnable = onTmp.split("\\|")[1];
        String offTmp = cut1[2].toString();
        String offTime = offTmp.split("\\|")[0];
        String offEnable = offTmp.split("\\|")[1];
        csi.setmSTmrtskOnTime(onTime);
        csi.setmSTmrtskOnEnable(onEnable);
        csi.setmSTmrtskOffTime(offTime);
        csi.setmSTmrtskOffEnable(offEnable);
        csi.setmSType(sType);
        csi.setmSDid(mDeviceDid);
        csi.formatEast8ToLocalTimeForTmrtsk();
        // Inserting at idx pushes any cycle entries already present to later positions. idx never
        // exceeds the list size because one-shot positions count up from 0, or from just after the
        // countdown.
        mScheduleInfoList.add(idx, csi);
    }

    public BLStdControlResult saveSchedule(String did, List<String> vals,String type) {
        BLStdControlParam param = new BLStdControlParam();
        ArrayList<String> paramList = new ArrayList<>();
        paramList.add(type);
        ArrayList<ArrayList<BLStdData.Value>> valsArray = new ArrayList<ArrayList<BLStdData.Value>>();
        ArrayList<BLStdData.Value> valueList = new ArrayList<>();
        // Values are sent in list order, each with idx 1.
        for (String val : vals) {
            BLStdData.Value value = new BLStdData.Value();
            value.setIdx(1);
            value.setVal(val);
            valueList.add(value);
        }
        valsArray.add(valueList);
        param.setAct("set");
        param.setParams(paramList);
        param.setVals(valsArray);
        BLConfigParam configParam = new BLConfigParam();
        configParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
        BLStdControlResult result =BLLet.Controller.dnaControl(did, null, param, configParam);
        Log.v("Resut",result.getMsg());
        // A failed set is tried once more after 100 ms with the same parameters, and the second
        // result is returned whatever its status.
        if(result.getStatus() !=0){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result =BLLet.Controller.dnaControl(did, null, param, configParam);
        }
        return  result;
    }

    /**
     * Writes only cycle entries, in list order, in the layout addPertskHandler parses, e.g.
     * "1|+0800-0730@1800|c|s|d".
     */
    public static List<String> getSavePertskVals(List<ScheduleInfo> scheduleInfoList) {
        List<String> vals = new ArrayList<String>();
        for (ScheduleInfo csi : scheduleInfoList) {
            if (csi.getmSType() == ScheduleInfo.SCYCLE) {
                String scTmp = csi.getmSPertskEnable() + "|" + csi.getmSTimeZone() + "-" +
                        csi.getmSPertskOnTime() + "@" + csi.getmSPertskOffTime() + "|" + csi.getmSPertskCycle() + "|" + csi.getmSPertskStart() + "|" + csi.getmSPertskDone();
                vals.add(scTmp);
            }
        }
        return vals;
    }

    /**
     * Covers every type except 1, meaning one-shot and countdown, in list order and in the format
     * that addTmrtskScheduleInfo parses. The first value is the countdown slot: an empty one is put
     * in front when the list does not start with a countdown.
     */
    public static List<String> getSaveTmrtskVals(List<ScheduleInfo> scheduleInfoList) {
        List<String> vals = new ArrayList<String>();
        for (ScheduleInfo csi : scheduleInfoList) {
            if (csi.getmSType() != ScheduleInfo.SCYCLE) {
                // vals is empty only before the first entry is written, so this checks whether the
                // list opens with a countdown.
                if (vals.isEmpty() && csi.getmSType() != ScheduleInfo.SDELAY) {
                    vals.add(ScheduleInfo.SZONE + "@null|0@null|0");
                }
                String scTmp = csi.getmSTimeZone() + "@" + csi.getmSTmrtskOnTime() +
                        "|" + csi.getmSTmrtskOnEnable() + "@" + csi.getmSTmrtskOffTime() + "|" + csi.getmSTmrtskOffEnable();
                vals.add(scTmp);
            }
        }
        return vals;
    }

    /**
     * 设置周期的展示时间
     * @param csi
     */
    private void setPertskShowTime(ScheduleInfo csi) {
        String onTime = "";
        String showTime = "";
        if (!csi.getmSPertskOnTime().equals(ScheduleInfo.NULL)) {
            onTime = formatCycleTime(csi.getmSPertskOnTime());
        } else if (!csi.getmSPertskOffTime().equals(ScheduleInfo.NULL)) {
            onTime = formatCycleTime(csi.getmSPertskOffTime());
        }
        Date oldShowTime = Dateutils.east8ChangeLocalTime("1970-01-01 " + onTime);
        showTime = Dateutils.dateToString(oldShowTime,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Turns "0730" into "07:30"; needs at least four characters.
     */
    private String formatCycleTime(String onTime) {
        String showTime = onTime.substring(0, 2) + ":" + onTime.substring(2, 4);
        return showTime;
    }

    /**
     * Returns the live list, the same object getScheduleList returns; edits made through it change
     * this handler's state and are cleared by the next successful parse.
     */
    public List<ScheduleInfo> getmScheduleInfoList() {
        return mScheduleInfoList;
    }
}
