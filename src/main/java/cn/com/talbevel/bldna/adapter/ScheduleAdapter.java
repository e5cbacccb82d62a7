/*
 * Shows a device's schedule entries as swipeable list rows and lets the user turn each one on or
 * off, edit it or delete it. The caller's scheduleInfoList backs both the rows and every save. A
 * toggle changes the tapped entry in place and then sends the whole list through
 * ScheduleHttpHandler.saveSchedule as a "pertsk" (cycle) or "tmrtsk" (one-time and delay) save. A
 * delete sends that entry's group without the entry. Saves run on
 * PowerSevenApplication.FULL_TASK_EXECUTOR, and their results are handled on the Activity's UI
 * thread, where the entry is rolled back or removed and the edit and refresh listeners are called.
 */
package cn.com.talbevel.bldna.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.ScheduleHttpHandler;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.utiltools.Dateutils;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BaseSwipeAdapter drives the binding: it calls generateView to inflate a row and fillValues to
 * populate it, and the adapter keeps no per-row cache of its own.
 */
public class ScheduleAdapter extends BaseSwipeAdapter {
    /**
     * This is the caller's list, not a copy. Rows are read from it by position and save payloads
     * are built from it. A successful delete removes from it before the refresh callback, so the
     * caller sees the change.
     */
    List<ScheduleInfo> scheduleInfoList;
    /**
     * This is an Activity rather than a plain Context because save results are posted back with
     * runOnUiThread.
     */
    private Activity mContext;
    /**
     * Its saveSchedule call is only made from the background executor in this adapter.
     */
    private ScheduleHttpHandler scheduleHttpHandler;

    public ScheduleAdapter(Activity context, List<ScheduleInfo> scheduleInfoList, ScheduleHttpHandler scheduleHttpHandler) {
        this.mContext = context;
        this.scheduleInfoList = scheduleInfoList;
        this.scheduleHttpHandler = scheduleHttpHandler;
    }


    @Override
    public int getCount() {
        return scheduleInfoList.size();
    }

    @Override
    public ScheduleInfo getItem(int position) {
        return scheduleInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids shift when an entry before it is removed.
        return position;
    }


    /**
     * Holds one row's views. A fresh instance is filled with findViewById on every fillValues
     * call, and that row's click listeners capture it.
     */
    class ViewHolder {
        RelativeLayout ias_titlerl;
        TextView ias_titletv;
        RelativeLayout ias_showcontentrl;
        RelativeLayout ias_showrl;
        TextView ias_showtv;
        TextView ias_showdatetv;
        ImageView ias_showiv;
        ImageView ias_actionexcebtn;
        TextView ias_actiondatetv;
        TextView ias_actiontitletv;
        TextView ias_actiontv;
    }

    /**
     * Populates one row in three passes. First it sets the icon, titles, time text and initial
     * selected state by schedule type. Next it greys out disabled or expired timers. Last it wires
     * the edit, delete and enable buttons to the entry at this position.
     */
    @Override
    public void fillValues(final int position, View convertView) {
        final ViewHolder viewHolder = new ViewHolder();
        RelativeLayout ias_rootrl = (RelativeLayout) convertView.findViewById(R.id.ias_rootrl);
        viewHolder.ias_titlerl = (RelativeLayout)convertView.findViewById(R.id.ias_titlerl);
        viewHolder.ias_titletv = (TextView)convertView.findViewById(R.id.ias_titletv);
        viewHolder.ias_showcontentrl = (RelativeLayout)convertView.findViewById(R.id.ias_showcontentrl);
        viewHolder.ias_showrl = (RelativeLayout)convertView.findViewById(R.id.ias_showrl);
        viewHolder.ias_showtv = (TextView)convertView.findViewById(R.id.ias_showtv);
        viewHolder.ias_showdatetv = (TextView)convertView.findViewById(R.id.ias_showdatetv);
        viewHolder.ias_showiv = (ImageView)convertView.findViewById(R.id.ias_showiv);
        viewHolder.ias_actionexcebtn = (ImageView)convertView.findViewById(R.id.ias_actionexcebtn);
        viewHolder.ias_actiondatetv = (TextView)convertView.findViewById(R.id.ias_actiondatetv);
        viewHolder.ias_actiontitletv = (TextView) convertView.findViewById(R.id.ias_actiontitletv);
        viewHolder.ias_actiontv = (TextView)convertView.findViewById(R.id.ias_actiontv);

        RelativeLayout ias_tipstitlerl = (RelativeLayout)convertView.findViewById(R.id.ias_tipstitlerl);
        final Button editBtn = (Button)convertView.findViewById(R.id.edit);
        final Button deleteBtn = (Button)convertView.findViewById(R.id.delete);
        // The entry is fetched once and captured by every listener below, so a tap acts on the
        // entry bound here until the row is bound again.
        final ScheduleInfo scheduleInfo = scheduleInfoList.get(position);

        //行为
        viewHolder.ias_actiontitletv.setText(R.string.BL_regularly_perform);

        //颜色
        changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.bl_black_color, R.color.new_top_color);

        //显示时间 mSShowLocalTime
        if(scheduleInfo.getmSType() == ScheduleInfo.SCYCLE) {
            //循环定时
            viewHolder.ias_showiv.setImageResource(R.drawable.img_cycle_timer);
            viewHolder.ias_titletv.setText(R.string.BL_Cycle_timer);
            viewHolder.ias_actiondatetv.setText(R.string.BL_Cycle_timer);

            // Cycle entries store their enable flag as the string "1" or "0". Any other value
            // leaves the button's selected state as it was before this bind.
            if (scheduleInfo.getmSPertskEnable().equals("1")) {
                viewHolder.ias_actionexcebtn.setSelected(true);
            } else if(scheduleInfo.getmSPertskEnable().equals("0")) {
                viewHolder.ias_actionexcebtn.setSelected(false);
            }
            // The black and blue colours were already applied above as the default, so only the
            // disabled case needs repainting.
            if(!viewHolder.ias_actionexcebtn.isSelected()) {
                changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                        viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.unenble_color, R.color.unenble_color);
            }

            //行为
            if(scheduleInfo.isPertskAction()) {
                viewHolder.ias_actiontv.setText(R.string.BL_ActionON);
            } else {
                viewHolder.ias_actiontv.setText(R.string.BL_ActionOFF);
            }

            //时间
            String showtime = Dateutils.dateToString(scheduleInfo.getmSShowLocalTime(), "HH:mm");
            // Cycle rows show only hour and minute, with the repeat days beside them. One-time and
            // delay rows use HH:mm:ss plus an MM-dd date.
            viewHolder.ias_showtv.setText(showtime);

            // getmSPertskCycle is a string of weekday digits where 7 is Sunday. For example, "135"
            // becomes "(Mon Wed Fri)" in the wording of the BL_ day strings.
            viewHolder.ias_showdatetv.setText(showCycleTime(scheduleInfo.getmSPertskCycle()));

        } else {
            // 0.单次      1.循环      2.延时
            String showtime = Dateutils.dateToString(scheduleInfo.getmSShowLocalTime(), "HH:mm:ss");
            // Both strings are formatted from the same local Date, so time and date describe one
            // moment.
            String showMD = Dateutils.dateToString(scheduleInfo.getmSShowLocalTime(), "MM-dd");
            viewHolder.ias_showtv.setText(showtime);
            viewHolder.ias_showdatetv.setText(showMD);

            //启动
            viewHolder.ias_actionexcebtn.setSelected(scheduleInfo.isTmrtskEnable());


            // SONE and SDELAY share the time display and enable handling above. Only the icon,
            // title and action wording differ below.
            if(scheduleInfo.getmSType() == ScheduleInfo.SDELAY) {
                //延时定时
                viewHolder.ias_showiv.setImageResource(R.drawable.img_delay_timer);
                viewHolder.ias_titletv.setText(R.string.BL_Delay_timer);
                viewHolder.ias_actiondatetv.setText(R.string.BL_Delay_timer);

                // The action reads ON when an on-time is set, meaning anything but the literal
                // string "null". Otherwise it reads OFF if an off-time is set. With neither, the
                // action text keeps whatever it held before.
                if (!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
                    viewHolder.ias_actiontv.setText(R.string.BL_ActionON);
                } else if (!scheduleInfo.getmSTmrtskOffTime().equals("null")) {
                    viewHolder.ias_actiontv.setText(R.string.BL_ActionOFF);
                }

            } else if(scheduleInfo.getmSType() == ScheduleInfo.SONE){
                //单次定时
                viewHolder.ias_showiv.setImageResource(R.drawable.img_one_time);
                viewHolder.ias_titletv.setText(R.string.BL_One_timer);
                viewHolder.ias_actiondatetv.setText(R.string.BL_One_timer);

                // Uses the same on-before-off precedence as the delay branch.
                if(!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
                    viewHolder.ias_actiontv.setText(R.string.BL_ActionON);
                } else if(!scheduleInfo.getmSTmrtskOffTime().equals("null")) {
                    viewHolder.ias_actiontv.setText(R.string.BL_ActionOFF);
                }
            }


            //**********延时和单次时判断是否过期********************************************************************
            if(!isExceDateDue(scheduleInfo)) {
                // A row keeps the enabled look only if its time is still in the future and the
                // enable button is selected.
                if(viewHolder.ias_actionexcebtn.isSelected()) {
                    changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                            viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.bl_black_color, R.color.new_top_color);
                } else {
                    changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                            viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.unenble_color, R.color.unenble_color);
                }
            } else {
                //已经过期的时间不可选择
                changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                        viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.unenble_color, R.color.unenble_color);
                // An expired timer is drawn as unselected even if its stored enable flag is still
                // on. Only the view changes here, not the entry.
                viewHolder.ias_actionexcebtn.setSelected(false);
            }
            //********************************************************************************************

        }



        // Position 0 has no row above it, so it always shows its headers. Other rows hide both
        // headers when their type matches the previous row's type.
        if(position != 0) {
            // getPrivousType reads index position - 1, so it may only be reached inside this
            // position != 0 branch.
            if(getPrivousType(position) == scheduleInfo.getmSType()) {
                viewHolder.ias_titlerl.setVisibility(View.GONE);
                ias_tipstitlerl.setVisibility(View.GONE);
            } else {
                viewHolder.ias_titlerl.setVisibility(View.VISIBLE);
                ias_tipstitlerl.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.ias_titlerl.setVisibility(View.VISIBLE);
            ias_tipstitlerl.setVisibility(View.VISIBLE);
        }


        // The SwipeLayout is found through getSwipeLayoutResourceId, which returns the same id for
        // every position. PullOut mode slides the edit and delete buttons in beside the row
        // content.
        final SwipeLayout mSwipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        //滑动编辑
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the swipe first, so the row resets whether or not the edit goes ahead.
                mSwipeLayout.close();
                // Only one-time entries are blocked once their time has passed; a delay entry past
                // its time still opens the editor. onEditListener must be set before this tap.
                if(scheduleInfo.getmSType() == ScheduleInfo.SONE && isExceDateDue(scheduleInfo)) {
                    //单次才判断是否过期
                    Toast.makeText(mContext, R.string.BL_Expired, Toast.LENGTH_SHORT).show();
                } else {
                    onEditListener.editSchedule(scheduleInfo);
                }
            }
        });

        //删除Start
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeLayout.close();
                // tempList ends up holding only the remaining entries of the deleted entry's own
                // group, which matches the deleteType sent with it.
                List<ScheduleInfo> tempList = new ArrayList<ScheduleInfo>();
                final List valsFinal;
                final String deleteFinalType;

                String deleteType;

                if(scheduleInfo.getmSType() == ScheduleInfo.SCYCLE) {
                    //循环定时
                    deleteType = "pertsk";
                    for(ScheduleInfo info : scheduleInfoList) {
                        if(info.getmSType() == ScheduleInfo.SCYCLE) {
                            // The deleted entry is left out by comparing hashCode, so every entry
                            // in the group whose hash equals its own is also left out.
                            if(scheduleInfo.hashCode() != info.hashCode()) {
                                tempList.add(info);
                            }
                        }
                    }
                    valsFinal = ScheduleHttpHandler.getSavePertskVals(tempList);
                    deleteFinalType = deleteType;
                } else {
                    //0.单次      1.循环      2.延时
                    //单次 和 定时
                    deleteType = "tmrtsk";
                    for(ScheduleInfo info : scheduleInfoList) {
                        // One-time and delay entries together form the "tmrtsk" group. For
                        // example, deleting one of two one-time entries alongside a delay entry
                        // sends the other one-time entry and the delay entry.
                        if(info.getmSType() != ScheduleInfo.SCYCLE) {
                            if(scheduleInfo.hashCode() != info.hashCode()) {
                                tempList.add(info);
                            }
                        }
                    }
                    // A deleted delay entry is not simply dropped. A cleared copy of it, with both
                    // times "null" and both enable flags "0", is inserted at index 0 of the
                    // payload.
                    if(scheduleInfo.getmSType()==ScheduleInfo.SDELAY){
                        ScheduleInfo info=new ScheduleInfo();
                        // copyValue fills a new object from the entry, so clearing fields below
                        // leaves scheduleInfo itself intact for the list removal after success.
                        info.copyValue(scheduleInfo);
                        info.setmSTmrtskOnTime("null");
                        info.setmSTmrtskOnEnable("0");
                        info.setmSTmrtskOffTime("null");
                        info.setmSTmrtskOffEnable("0");
                        tempList.add(0, info);
                    }
                    valsFinal = ScheduleHttpHandler.getSaveTmrtskVals(tempList);
                    deleteFinalType = deleteType;
                }

                // The save call blocks, so it runs on the shared executor. Its result must come
                // back through runOnUiThread before any view or the list is touched.
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run () {
                        // valsFinal and deleteFinalType are final locals so this anonymous
                        // Runnable can capture them.
                        final BLStdControlResult result = scheduleHttpHandler.saveSchedule(scheduleInfo.getmSDid(), valsFinal, deleteFinalType);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run () {
                                // Status 0 means success, and only then is the entry removed from
                                // the shared list and the owner told to refresh. On any other
                                // status the list is untouched and BLHttpErrCode's message for
                                // that status is shown in a toast.
                                if(result.getStatus() == 0) {
                                    //删除成功
                                    scheduleInfoList.remove(scheduleInfo);
                                    // onDeleteListener must be set before any delete succeeds.
                                    onDeleteListener.onRefresh();

                                } else {
                                    Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(mContext, result.getStatus(), result.getMsg()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        //删除End

        //启动，关闭
        viewHolder.ias_actionexcebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 如果是循环定时或者单次或者延时定时
                if(scheduleInfo.getmSType() == ScheduleInfo.SCYCLE) {
                    // The cycle toggle flips the flag on the entry first, so the payload built
                    // next already carries the new value. The button and colours change only after
                    // the save succeeds.
                    final String savefinalVal;
                    // Any value other than "1" counts as off and toggles to "1".
                    if(scheduleInfo.getmSPertskEnable().equals("1")) {
                        savefinalVal = "0";
                    } else {
                        savefinalVal = "1";
                    }
                    scheduleInfo.setmSPertskEnable(savefinalVal);
                    // The payload is built from the whole shared list after the flag change.
                    final List vals = ScheduleHttpHandler.getSavePertskVals(scheduleInfoList);
                    PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            final BLStdControlResult result = scheduleHttpHandler.saveSchedule(scheduleInfo.getmSDid(), vals, "pertsk");
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.getStatus() == 0) {
                                        //保存成功
                                        if(scheduleInfo.getmSPertskEnable().equals("1")) {
                                            viewHolder.ias_actionexcebtn.setSelected(true);
                                        } else if(scheduleInfo.getmSPertskEnable().equals("0")) {
                                            viewHolder.ias_actionexcebtn.setSelected(false);
                                        }
                                        if(viewHolder.ias_actionexcebtn.isSelected()) {
                                            changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                                                    viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.bl_black_color, R.color.new_top_color);
                                        } else {
                                            changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                                                    viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.unenble_color, R.color.unenble_color);
                                        }
                                    } else {
                                        //保存失败，恢复
                                        if(savefinalVal.equals("1")) {
                                            scheduleInfo.setmSPertskEnable("0");
                                        } else {
                                            scheduleInfo.setmSPertskEnable("1");
                                        }
                                        Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(
                                                mContext, result.getStatus(), result.getMsg()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });

                } else {
                    //单次 和 延时

                    //先判断是否过期
                    if(isExceDateDue(scheduleInfo)) {
                        // Expiry blocks toggling for both one-time and delay entries, whereas
                        // editing blocks only one-time entries.
                        Toast.makeText(mContext, R.string.BL_Expired, Toast.LENGTH_SHORT).show();
                    } else {
                        final String savefinalVal;
                        // The flag toggled is the on-enable when an on-time exists, otherwise the
                        // off-enable. A flag that is neither "1" nor "0" is overwritten with an
                        // empty string, and with no time at all nothing on the entry changes.
                        if(!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
                            if(scheduleInfo.getmSTmrtskOnEnable().equals("1")) {
                                savefinalVal = "0";
                            } else if(scheduleInfo.getmSTmrtskOnEnable().equals("0")) {
                                savefinalVal = "1";
                            } else {
                                savefinalVal = "";
                            }
                            scheduleInfo.setmSTmrtskOnEnable(savefinalVal);
                        } else if(!scheduleInfo.getmSTmrtskOffTime().equals("null")){
                            if(scheduleInfo.getmSTmrtskOffEnable().equals("1")) {
                                savefinalVal = "0";
                            } else if(scheduleInfo.getmSTmrtskOffEnable().equals("0")) {
                                savefinalVal = "1";
                            } else {
                                savefinalVal = "";
                            }
                            scheduleInfo.setmSTmrtskOffEnable(savefinalVal);
                        } else {
                            savefinalVal = "";
                        }

                        // Sent as a "tmrtsk" save of the whole shared list, with the one flag
                        // already changed.
                        final List vals = ScheduleHttpHandler.getSaveTmrtskVals(scheduleInfoList);
                        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                final BLStdControlResult result = scheduleHttpHandler.saveSchedule(scheduleInfo.getmSDid(), vals, "tmrtsk");
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result.getStatus() == 0) {
                                            //保存成功
                                            if(!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
                                                //保存界面的启动时间
                                                if(scheduleInfo.getmSTmrtskOnEnable().equals("1")) {
                                                    viewHolder.ias_actionexcebtn.setSelected(true);
                                                } else if(scheduleInfo.getmSTmrtskOnEnable().equals("0")) {
                                                    viewHolder.ias_actionexcebtn.setSelected(false);
                                                }
                                            } else if(!scheduleInfo.getmSTmrtskOffTime().equals("null")){
                                                //保存界面的关闭时间
                                                if(scheduleInfo.getmSTmrtskOffEnable().equals("1")) {
                                                    viewHolder.ias_actionexcebtn.setSelected(true);
                                                } else if(scheduleInfo.getmSTmrtskOffEnable().equals("0")) {
                                                    viewHolder.ias_actionexcebtn.setSelected(false);
                                                }
                                            }
                                            if(viewHolder.ias_actionexcebtn.isSelected()) {
                                                changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                                                        viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.bl_black_color, R.color.new_top_color);
                                            } else {
                                                changeTextColor(viewHolder.ias_showtv, viewHolder.ias_showdatetv, viewHolder.ias_actiondatetv,
                                                        viewHolder.ias_actiontitletv, viewHolder.ias_actiontv, R.color.unenble_color, R.color.unenble_color);
                                            }
                                        } else {
                                            //保存失败，恢复
                                            if(!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
                                                //恢复界面的启动状态
                                                if(savefinalVal.equals("1")) {
                                                    scheduleInfo.setmSTmrtskOnEnable("0");
                                                } else if(savefinalVal.equals("0")) {
                                                    scheduleInfo.setmSTmrtskOnEnable("1");
                                                }
                                            } else if(!scheduleInfo.getmSTmrtskOffTime().equals("null")){
                                                //恢复界面的关闭状态
                                                if(savefinalVal.equals("1")) {
                                                    scheduleInfo.setmSTmrtskOffEnable("0");
                                                } else if(savefinalVal.equals("0")) {
                                                    scheduleInfo.setmSTmrtskOffEnable("1");
                                                }
                                            }

                                            Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(
                                                    mContext, result.getStatus(), result.getMsg()), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });

                    }

                }
            }
        });

    }

    /**
     * Builds a date-and-time string from the on-time, or else from the off-time, and passes it to
     * Dateutils.compareTimeNow.
     */
    private boolean isExceDateDue2(ScheduleInfo scheduleInfo) {
        String datetime = "";

        if(!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
            datetime = scheduleInfo.showSTmrtskDateYYYYMMDD(scheduleInfo.getmSTmrtskOnTime()) +
                    " " + scheduleInfo.showSTmrtskTime(scheduleInfo.getmSTmrtskOnTime());
        } else if(!scheduleInfo.getmSTmrtskOffTime().equals("null")) {
            datetime = scheduleInfo.showSTmrtskDateYYYYMMDD(scheduleInfo.getmSTmrtskOffTime()) +
                    " " + scheduleInfo.showSTmrtskTime(scheduleInfo.getmSTmrtskOffTime());
        }
        return Dateutils.compareTimeNow(datetime);
    }

    /**
     * An entry counts as expired when its display time is strictly earlier than the current time
     * in milliseconds; a time equal to now still counts as pending. The check runs both when
     * drawing and when tapping, so a row drawn as pending can still be refused once its moment
     * passes.
     */
    private boolean isExceDateDue(ScheduleInfo scheduleInfo) {
        long nowDate = System.currentTimeMillis();
        Date date = scheduleInfo.getmSShowLocalTime();
        long datetime = date.getTime();
        return datetime < nowDate;
    }


    /**
     * The caller must pass position >= 1; position 0 would read index -1.
     */
    private int getPrivousType(int position) {
        return scheduleInfoList.get(position - 1).getmSType();
    }

    /**
     * 循环定时的星期显示，7 表示星期日
     */
    private String showCycleTime(String dates) {
        String day_zh = "";
        // Only the exact string "7123456" gets the every-day label. The same seven digits in
        // another order fall through and list all seven days one by one.
        if(dates.equals("7123456")) {
            day_zh = mContext.getString(R.string.BL_Every_day);
        } else {
            // Each digit is tested with contains, so input order and repeats don't matter and the
            // output always runs Sun, Mon through Sat. For example, "517" yields "(Sun Mon Fri)".
            if(dates.contains("7")) {
                // 星期日
                day_zh = day_zh + " " + mContext.getString(R.string.BL_Sun);
            }
            if(dates.contains("1")) {
                // 星期一
                day_zh = day_zh + " " + mContext.getString(R.string.BL_Mon);
            }
            if(dates.contains("2")) {
                // 星期二
                day_zh = day_zh + " " + mContext.getString(R.string.BL_Tues);
            }
            if(dates.contains("3")) {
                // 星期三
                day_zh = day_zh + " " + mContext.getString(R.string.BL_Wed);
            }
            if(dates.contains("4")) {
                // 星期四
                day_zh = day_zh + " " + mContext.getString(R.string.BL_Thur);
            }
            if(dates.contains("5")) {
                // 星期五
                day_zh = day_zh + " " + mContext.getString(R.string.BL_Fri);
            }
            if(dates.contains("6")) {
                // 星期六
                day_zh = day_zh + " " + mContext.getString(R.string.BL_Sat);
            }
        }
        // Each day name was added after a space, so trim drops the leading one. An input with no
        // day digits gives "()".
        day_zh = "(" + day_zh.trim() + ")";
        return day_zh;
    }

    /**
     * labelColorId applies to the time, date, type and action-title labels; actionColorId applies
     * only to the action text. Both are resource ids, not colour values.
     */
    private void changeTextColor(TextView showtv, TextView showdatetv, TextView actiondatetv,
                                 TextView actiontitletv, TextView actiontv, int labelColorId ,int actionColorId) {
        // Each label resolves its colour resource separately, so the same label colour is looked
        // up four times per call.
        showtv.setTextColor(mContext.getResources().getColor(labelColorId));
        showdatetv.setTextColor(mContext.getResources().getColor(labelColorId));
        actiondatetv.setTextColor(mContext.getResources().getColor(labelColorId));
        actiontitletv.setTextColor(mContext.getResources().getColor(labelColorId));
        actiontv.setTextColor(mContext.getResources().getColor(actionColorId));
    }


    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflating with a null parent means the inflater ignores the layout params on the root of
        // item_actionschedulenew.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_actionschedulenew, null);
        return v;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns the same id for every row; fillValues uses it to find the SwipeLayout.
        return R.id.swipe;
    }


    /**
     * Called after a successful delete, once the entry has been removed from the shared list.
     */
    private OnDeleteListener onDeleteListener;
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
    public interface OnDeleteListener {
        public void onRefresh();
    }

    /**
     * Receives the tapped entry itself, not a copy, so changes the editor makes to it show up in
     * the shared list.
     */
    private OnEditListener onEditListener;
    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }
    public interface OnEditListener {
        public void editSchedule(ScheduleInfo scheduleInfo);
    }
}
