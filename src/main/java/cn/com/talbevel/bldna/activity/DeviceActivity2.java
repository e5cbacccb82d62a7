/*
 * Main screen with three panels (devices, scenes and the user's own page), picked from a bottom
 * bar, plus a slide-out drawer that opens the version, about, user settings and family screens or
 * logs out. Each panel's data comes from a handler object created in onCreate, and the handlers
 * must exist before findView runs because showView reads their layouts. While the screen is in
 * front, a timer reloads device and scene data every five seconds; onPause cancels it. The user's
 * nickname and icon are fetched on a background executor and applied on the UI thread.
 * mCurrShowView holds the chosen panel and decides what showView displays, what the title bar's
 * right button does and whether onActivityResult acts.
 */
package cn.com.talbevel.bldna.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.result.account.BLGetUserInfoResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.family.FamilyActivity;
import cn.com.talbevel.bldna.activity.mainview.DeviceListViewHandler;
import cn.com.talbevel.bldna.activity.mainview.MeViewHandler;
import cn.com.talbevel.bldna.activity.mainview.SceneListViewHandler;
import cn.com.talbevel.bldna.activity.scenes.AddSceneActivity;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.utiltools.StatusBarUtils;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class DeviceActivity2 extends Activity {

    public static List<BLFamilyDeviceInfo> bmFamilyDeviceInfo;
    public static BLFamilyAllInfo blFamilyAllInfo;
    public static BLFamilyInfo mFamilyInfo;
    private RelativeLayout hpscene_layoutid;
    private LinearLayout versionRL;
    private LinearLayout aboutRL;
    private LinearLayout leftSetRL, leftFamilyRL;
    private ImageView headIV, leftIV, rightIV;
    private TextView nameTV, title;
    private Button loginOutBTN;
    private BLImageLoaderUtils mImageLoaderUtils;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mLeftLayout;// 侧滑
    private static final String SHOW_DEVICE = "SHOW_DEVICE";
    private static final String SHOW_SCENE = "SHOW_SCENE";
    private static final String SHOW_ME = "SHOW_ME";
    /**
     * Starts at SHOW_DEVICE, so the device panel is the first one shown; all checks against it use
     * equals, not reference comparison.
     */
    private String mCurrShowView = SHOW_DEVICE;

    private RelativeLayout hpbottom_scenerl, hpbottom_devicerl, hpbottom_merl;
    private ImageView hpbottom_sceneiv, hpbottom_deviceiv, hpbottom_meiv;
    private TextView hpbottom_scenetv, hpbottom_devicetv, hpbottom_metv;

    private DeviceListViewHandler mDeviceListViewHandler;
    private SceneListViewHandler mSceneListViewHandler;
    private MeViewHandler mMeViewHandler;

    /**
     * Non-null only between onResume and onPause; each resume builds a new Timer because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer mTimer;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long exitTime = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setWindowStatusBarColor(this, R.color.new_top_color);
        }

        // The three handlers are created and given this activity before findView, because findView
        // ends in showView, which calls getHpdevice_layoutid and getHpme_layoutid on them.
        mDeviceListViewHandler = new DeviceListViewHandler();
        mDeviceListViewHandler.onCreate(this);

        mSceneListViewHandler = new SceneListViewHandler();
        mSceneListViewHandler.onCreate(this);

        mMeViewHandler = new MeViewHandler();
        mMeViewHandler.onCreate(this);

        // Used by refrashUserInfo to draw the user's icon into headIV.
        mImageLoaderUtils = BLImageLoaderUtils.getInstence(this);
        findView();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the drawer's name and head image are fetched again each time
        // the screen comes back to the front.
        refrashUserInfo();
        mTimer = new Timer();
        // The task runs on the Timer's own background thread, first with no delay and then every
        // 5000 ms, until onPause cancels it.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mDeviceListViewHandler.initData();
                mSceneListViewHandler.initData();
            }
        }, 0, 5000);

        // Closes any swiped-open rows among the children currently attached to the list, so the
        // screen comes back with none left open. The bound, the last visible position minus the
        // first, is the index of the last child.
        for (int i = 0; i <= mDeviceListViewHandler.getmDeviceList().getLastVisiblePosition()
                - mDeviceListViewHandler.getmDeviceList().getFirstVisiblePosition(); i++) {// 让已经打开的界面回弹关闭
            // The cast requires each row view in the device list to be a SwipeLayout; a row of any
            // other type would throw here.
            SwipeLayout itemLayout = (SwipeLayout) mDeviceListViewHandler.getmDeviceList().getChildAt(i);
            itemLayout.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic reloads while the screen is hidden; clearing the field lets the next
        // onResume schedule a fresh timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDeviceListViewHandler.onDestroy();
    }

    /**
     * Binds the drawer, title bar and bottom-bar views, then calls showView so tabs, title and
     * panels match mCurrShowView from the start.
     */
    private void findView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        mLeftLayout = (RelativeLayout) findViewById(R.id.left);
        title = (TextView) findViewById(R.id.title);
        leftIV = (ImageView) findViewById(R.id.title_left);
        rightIV = (ImageView) findViewById(R.id.title_right);
        aboutRL = (LinearLayout) findViewById(R.id.device_left_about);
        versionRL = (LinearLayout) findViewById(R.id.device_left_version);
        leftFamilyRL = (LinearLayout) findViewById(R.id.device_left_family);
        leftSetRL = (LinearLayout) findViewById(R.id.device_left_set);
        headIV = (ImageView) findViewById(R.id.device_user_iv_head);
        nameTV = (TextView) findViewById(R.id.device_user_tv_name);
        loginOutBTN = (Button) findViewById(R.id.device_btn_loginout);

        // The scene panel's layout is found here, while the device and me panel layouts are taken
        // from their handlers.
        hpscene_layoutid = (RelativeLayout) findViewById(R.id.hpscene_layoutid);

        hpbottom_scenerl = (RelativeLayout) findViewById(R.id.hpbottom_scenerl);
        hpbottom_devicerl = (RelativeLayout) findViewById(R.id.hpbottom_devicerl);
        hpbottom_merl = (RelativeLayout) findViewById(R.id.hpbottom_merl);

        hpbottom_sceneiv = (ImageView) findViewById(R.id.hpbottom_sceneiv);
        hpbottom_deviceiv = (ImageView) findViewById(R.id.hpbottom_deviceiv);
        hpbottom_meiv = (ImageView) findViewById(R.id.hpbottom_meiv);

        hpbottom_scenetv = (TextView) findViewById(R.id.hpbottom_scenetv);
        hpbottom_devicetv = (TextView) findViewById(R.id.hpbottom_devicetv);
        hpbottom_metv = (TextView) findViewById(R.id.hpbottom_metv);
        showView();
    }

    /**
     * Drawer entries open their screen and then close the drawer; the bottom tabs only change
     * mCurrShowView and redraw through showView.
     */
    private void setListener() {
        versionRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceActivity2.this, AppVersionActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });
        aboutRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceActivity2.this, AboutActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });

        loginOutBTN.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the saved password before going to the login screen.
                BLSettingUtils.getInstance().setLoginSavePassword("");
                Intent intent = new Intent();
                intent.setClass(DeviceActivity2.this, LoginActivity.class);
                startActivity(intent);
                // Empties the module, device, room and sub-device collections of the family the
                // manager is showing, then finishes this screen.
                BLFamilyManager.getInstance().getShowFamily().getModuleInfos().clear();
                BLFamilyManager.getInstance().getShowFamily().getDeviceInfos().clear();
                BLFamilyManager.getInstance().getShowFamily().getRoomInfos().clear();
                BLFamilyManager.getInstance().getShowFamily().getSubDeviceInfos().clear();
                finish();
            }
        });
        leftSetRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceActivity2.this, UserSetActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });
        leftFamilyRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceActivity2.this, FamilyActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });
        hpbottom_scenerl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrShowView = SHOW_SCENE;
                showView();
            }
        });
        hpbottom_devicerl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrShowView = SHOW_DEVICE;
                showView();
                mDrawerLayout.closeDrawers();
            }
        });

        hpbottom_merl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrShowView = SHOW_ME;
                showView();
                mDrawerLayout.closeDrawers();
            }
        });

        // With the scene panel shown, opens AddSceneActivity for a result, using the scene
        // handler's request code, and the reply is handled in onActivityResult. On the device or
        // me panel it refreshes the device list and opens DeviceModelActivity.
        rightIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrShowView.equals(SHOW_SCENE)) {
                    Intent intent = new Intent(DeviceActivity2.this, AddSceneActivity.class);
                    startActivityForResult(intent, SceneListViewHandler.requestCode);
                } else {
                    mDeviceListViewHandler.onRefreshListView();// 刷新列表
                    startActivity(new Intent(DeviceActivity2.this, DeviceModelActivity.class));
                }
            }
        });

        // Toggles the left drawer: closes all drawers if it is open, otherwise opens it.
        leftIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mLeftLayout)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(mLeftLayout);
                }
            }
        });

    }

    /**
     * For the chosen panel, marks that tab's text and icon selected and clears the other two,
     * makes that panel VISIBLE and the other two INVISIBLE, and sets the title. Example: tapping
     * the scene tab sets SHOW_SCENE, selects the scene tab, shows hpscene_layoutid and sets the
     * title to BL_SENCE. Any other value of mCurrShowView changes nothing.
     */
    private void showView() {
        if (mCurrShowView.equals(SHOW_DEVICE)) {
            hpbottom_metv.setSelected(false);
            hpbottom_meiv.setSelected(false);

            hpbottom_scenetv.setSelected(false);
            hpbottom_sceneiv.setSelected(false);

            hpbottom_devicetv.setSelected(true);
            hpbottom_deviceiv.setSelected(true);
            mDeviceListViewHandler.getHpdevice_layoutid().setVisibility(View.VISIBLE);
            hpscene_layoutid.setVisibility(View.INVISIBLE);
            mMeViewHandler.getHpme_layoutid().setVisibility(View.INVISIBLE);
            title.setText(getString(R.string.BL_DEVICE_LIST));

        } else if (mCurrShowView.equals(SHOW_SCENE)) {
            hpbottom_metv.setSelected(false);
            hpbottom_meiv.setSelected(false);

            hpbottom_scenetv.setSelected(true);
            hpbottom_sceneiv.setSelected(true);

            hpbottom_devicetv.setSelected(false);
            hpbottom_deviceiv.setSelected(false);

            mDeviceListViewHandler.getHpdevice_layoutid().setVisibility(View.INVISIBLE);

            hpscene_layoutid.setVisibility(View.VISIBLE);
            mMeViewHandler.getHpme_layoutid().setVisibility(View.INVISIBLE);
            title.setText(getString(R.string.BL_SENCE));
        } else if (mCurrShowView.equals(SHOW_ME)) {
            hpbottom_metv.setSelected(true);
            hpbottom_meiv.setSelected(true);

            hpbottom_scenetv.setSelected(false);
            hpbottom_sceneiv.setSelected(false);

            hpbottom_devicetv.setSelected(false);
            hpbottom_deviceiv.setSelected(false);
            mDeviceListViewHandler.getHpdevice_layoutid().setVisibility(View.INVISIBLE);
            hpscene_layoutid.setVisibility(View.INVISIBLE);
            mMeViewHandler.getHpme_layoutid().setVisibility(View.VISIBLE);
            title.setText(getString(R.string.BL_ME));
        }
    }

    /**
     * The account lookup runs on the application's executor so the network call stays off the UI
     * thread; the views are then updated through runOnUiThread.
     */
    private void refrashUserInfo() {
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                List<String> userids = new ArrayList<String>();
                // Asks for a single user, the id saved in settings, so the result's info list is
                // read at index 0.
                userids.add(BLSettingUtils.getInstance().getUserId());
                final BLGetUserInfoResult blGetUserInfoResult = BLLet.Account.getUserInfo(userids);
                Log.e("shmshmshm", "blGetUserInfoResult = " + JSON.toJSONString(blGetUserInfoResult));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On a non-zero error code the name and head image are left as they were.
                        if (blGetUserInfoResult.getError() == 0) {
                            nameTV.setText(blGetUserInfoResult.getInfo().get(0).getNickname());
                            // The icon is loaded only when its string is non-empty; otherwise
                            // headIV keeps its current image.
                            if (!blGetUserInfoResult.getInfo().get(0).getIcon().isEmpty()) {
                                mImageLoaderUtils.displayImage(blGetUserInfoResult.getInfo().get(0).getIcon(),
                                        headIV, null);
                            }
                        }

                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK while the scene panel is shown; requestCode is not checked. In
        // that case data and its "SperationType" extra must be non-null, or the calls below throw.
        if (resultCode == RESULT_OK && SHOW_SCENE.equals(mCurrShowView)) {
            String temp = data.getStringExtra("SperationType");
            // SADD and SEDIT refresh the scene list through onRefreshListView, SDELETE reloads it
            // through initData, and any other value is ignored.
            if (temp.equals("SADD")) {
                mSceneListViewHandler.onRefreshListView();// 刷新列表
            } else if (temp.equals("SEDIT")) {
                mSceneListViewHandler.onRefreshListView();// 刷新列表
            } else if (temp.equals("SDELETE")) {
                mSceneListViewHandler.initData();// 刷新列表
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is pressed twice to leave. Example: a press at 10000 ms shows the toast and sets
        // exitTime to 10000; a press at 11500 is 1500 ms later, at most 2000, so the app exits; a
        // press at 12500 instead is 2500 ms later, so the toast shows again and exitTime becomes
        // 12500.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exit_program, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // After finish, System.exit(0) ends the whole process, not just this activity.
                System.exit(0);
            }
            // Consuming the back press stops the default handling, which would otherwise close the
            // screen on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
