/*
 * Binds family members into swipeable rows showing each member's nickname, avatar and, for type 0
 * members, the creator label. Type 0 rows cannot be swiped. Other rows swipe open to a delete
 * control that removes that single user from the family through the SDK on the shared background
 * executor. The result is reported on the UI thread as a success toast or an error message. On
 * success the listener is notified with no argument. The member list is static, so each new
 * adapter replaces the list every instance reads.
 */
package cn.com.talbevel.bldna.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyMemberInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.http.BLHttpErrCode;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberAdapter extends BaseSwipeAdapter {
    private Activity mContext;
    private OnListener onListener;

    /**
     * Static and volatile; read by getCount, getItem and fillValues, and again inside the delete
     * task, which indexes it by the position captured when the row was bound.
     */
    public static volatile List<BLFamilyMemberInfo> memberList;

    private final BLImageLoaderUtils mImageLoaderUtils;

    public FamilyMemberAdapter(Activity context, List<BLFamilyMemberInfo> list) {
        this.mContext = context;

        memberList = list;
        mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public BLFamilyMemberInfo getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_member, null);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        TextView tv_member_name = (TextView) convertView.findViewById(R.id.member_name);
        TextView tv_member_create = (TextView) convertView.findViewById(R.id.member_create);
        TextView tv_delete = (TextView) convertView.findViewById(R.id.delete);
        ImageView iv_member_icon = (ImageView) convertView.findViewById(R.id.member_icon);

        final SwipeLayout mSwipeLayout = (SwipeLayout) convertView
                .findViewById(getSwipeLayoutResourceId(position));

        mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        tv_member_name.setText(memberList.get(position).getNickName());
        Log.e("shmshmshm", "memberList.get(position) = " + JSON.toJSONString(memberList.get(position)));
        // Type 0 rows show the member_create label and have swipe turned off, so the delete
        // control can be reached only for members of other types.
        if (memberList.get(position).getType() != 0){
            mSwipeLayout.setSwipeEnabled(true);
            tv_member_create.setVisibility(View.GONE);
        }else {
            mSwipeLayout.setSwipeEnabled(false);
            tv_member_create.setVisibility(View.VISIBLE);
        }

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeLayout.close();
                // The SDK deletion runs on the shared executor, off the UI thread. The toasts and
                // the listener call are posted back through runOnUiThread.
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {

                        // deleteFamilyMembers takes a list of user ids; here the list always holds
                        // just this row's user, and the family id comes from the same member
                        // record.
                        List<String> users = new ArrayList<String>();
                        users.add(memberList.get(position).getUserId());

                        final BLBaseResult blBaseResult = BLLet.Family.deleteFamilyMembers(memberList.get(position).getFamilyId(), users);
                        Log.e("shmshmshm", "blBaseResult = " + JSON.toJSONString(blBaseResult));
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Status 0 means success. Any other status is turned into a
                                // message by BLHttpErrCode from the status code and the result's
                                // own message.
                                if (blBaseResult.getStatus() == 0){
                                    Toast.makeText(mContext,R.string.operation_successful,Toast.LENGTH_SHORT).show();
                                    // The listener gets no data, so the removed member stays in
                                    // memberList until the owner reloads it.
                                    onListener.onItemClick();
                                }else {
                                    Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(mContext,blBaseResult.getStatus(), blBaseResult.getMsg()), Toast.LENGTH_SHORT).show();
                                }


                            }
                        });

                    }
                });

            }
        });

        // A null or empty icon path falls back to the bundled user drawable; otherwise the image
        // loader loads the path into the avatar view.
        if (memberList.get(position).getIconPath() == null || memberList.get(position).getIconPath().isEmpty() ){
            iv_member_icon.setImageResource(R.drawable.user);
        }else {
            mImageLoaderUtils.displayImage(memberList.get(position).getIconPath(), iv_member_icon,
                    null);
        }


    }


    /**
     * Signals that a deletion succeeded. It is called without a null check, so setListener must
     * run before any delete finishes.
     */
    public interface OnListener {
        void onItemClick();
    }

    public void setListener(OnListener listener){
        onListener = listener;
    }


}
