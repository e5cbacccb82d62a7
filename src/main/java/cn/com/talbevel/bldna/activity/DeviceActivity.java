/*
 * Hosts the main screen with three tabs: devices, scenes and "me". Each tab is owned by a view
 * handler that builds its own layout in onCreate. The bottom bar sets mCurrShowView, and showView
 * then switches the visible handler layout, the selected state of the tab icons and labels, and
 * the title bar buttons. While the activity is resumed, a timer reloads device and scene data
 * every five seconds, and onPause cancels it. Results returned from scene screens refresh the
 * scene list. A second back press within two seconds finishes the activity and ends the process.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.mainview.DeviceListViewHandler;
import cn.com.talbevel.bldna.activity.mainview.MeViewHandler;
import cn.com.talbevel.bldna.activity.mainview.SceneListViewHandler;
import cn.com.talbevel.bldna.activity.modulehandler.ModuleSceneHandler;
import cn.com.talbevel.bldna.activity.scenes.AddSceneActivity;
import cn.com.talbevel.bldna.utiltools.StatusBarUtils;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceActivity extends Activity {
    /** Show View */
    private static final String SHOW_SCENE = "SHOW_SCENE";
    private static final String SHOW_DEVICE = "SHOW_DEVICE";
    private static final String SHOW_ME = "SHOW_ME";

    /**
     * These static fields are shared by every instance and readable from other classes; this class
     * never assigns them.
     */
    public static BLFamilyAllInfo blFamilyAllInfo;
    public static BLFamilyInfo mFamilyInfo;
    public static List<BLFamilyDeviceInfo> bmFamilyDeviceInfo;

    private DeviceListViewHandler mDeviceListViewHandler;
    private SceneListViewHandler mSceneListViewHandler;
    private MeViewHandler mMeViewHandler;
    private Timer mTimer;

    // 视图
    private RelativeLayout mDrawerLayout;
    private TextView title;

    private TextView title_lefttv;
    private ImageView leftIV;
    private ImageView rightIV;
    /**
     * Set at the end of onCreate, so it holds the most recently created instance.
     */
    public static Activity activity;


    private RelativeLayout hpbottom_scenerl;
    private RelativeLayout hpbottom_devicerl;
    private RelativeLayout hpbottom_merl;

    private TextView hpbottom_scenetv;
    private TextView hpbottom_devicetv;
    private TextView hpbottom_metv;

    private ImageView hpbottom_sceneiv;
    private ImageView hpbottom_deviceiv;
    private ImageView hpbottom_meiv;

    /**
     * The device tab is the default, and the showView call at the end of findView draws it.
     */
    private String mCurrShowView = SHOW_DEVICE;

    /**
     * 上次按返回键的时间
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // The status bar colour is set only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setWindowStatusBarColor(this, R.color.new_top_color);
        }

        // The handlers must exist before findView, because findView calls showView, which reads
        // each handler's layout.
        mDeviceListViewHandler = new DeviceListViewHandler();
        mDeviceListViewHandler.onCreate(DeviceActivity.this);

        mSceneListViewHandler = new SceneListViewHandler();
        mSceneListViewHandler.onCreate(DeviceActivity.this);

        mMeViewHandler = new MeViewHandler();
        mMeViewHandler.onCreate(DeviceActivity.this);

        findView();
        setListener();

        activity = this;
    }

    private void startViewHandler() {
        // A new Timer is made on each resume, and onPause cancels it and clears the field, so each
        // resume and pause pair keeps one timer running.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's own thread, not the UI thread, first with no delay and
                // then every 5000 ms.
                mDeviceListViewHandler.initData();
                mSceneListViewHandler.initData();
            }
        }, 0, 5000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMeViewHandler.refrashUserInfo();
        startViewHandler();
        // The loop covers the visible rows. For example, first visible 3 and last visible 7 gives
        // children 0 to 4. Each child is cast to SwipeLayout and closed, so no row stays swiped
        // open after returning.
        for (int i = 0; i <= mDeviceListViewHandler.getmDeviceList().getLastVisiblePosition() - mDeviceListViewHandler.getmDeviceList().getFirstVisiblePosition(); i++) {
            ((SwipeLayout) mDeviceListViewHandler.getmDeviceList().getChildAt(i)).close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that comes before any timer has been started.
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

    private void findView() {

        mDrawerLayout = (RelativeLayout) findViewById(R.id.drawerlayout);
        title = (TextView) findViewById(R.id.title);
        leftIV = (ImageView) findViewById(R.id.title_left);
        // The left image and left text start hidden; afterwards only showView changes the left
        // text's visibility, per tab.
        leftIV.setVisibility(View.GONE);
        rightIV = (ImageView) findViewById(R.id.title_right);

        title_lefttv = (TextView) findViewById(R.id.title_lefttv);
        title_lefttv.setVisibility(View.GONE);
        title_lefttv.setText(R.string.BL_EDIT);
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
     * 默认模块化添加场景
     */
    private void addDefaultSceneHandler() {
        // The four localised scene names are passed in this order: get up, sleep, go home, go out.
        String getUpSceneName = getString(R.string.BL_getup_Sence);
        String sleepSceneName = getString(R.string.BL_sleep_Sence);
        String goHomeSceneName = getString(R.string.BL_Gohome_Sence);
        String goOutSceneName = getString(R.string.BL_Goout_Sence);

        ModuleSceneHandler moduleSceneHandler = new ModuleSceneHandler(
                getUpSceneName, sleepSceneName, goHomeSceneName, goOutSceneName);
        moduleSceneHandler.startAddHandler();
    }

    private void setListener() {
        /** Edit mode */
        title_lefttv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles the scene list's edit mode, and the label shows the action for the
                // next tap: Save while editing, Edit otherwise.
                if (mSceneListViewHandler.isEditMode) {
                    mSceneListViewHandler.setEditMode(false);
                    title_lefttv.setText(R.string.BL_EDIT);
                } else {
                    mSceneListViewHandler.setEditMode(true);
                    title_lefttv.setText(R.string.BL_SAVE);
                }
            }
        });

        hpbottom_scenerl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCurrShowView = SHOW_SCENE;

                showView();

            }
        });

        hpbottom_devicerl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCurrShowView = SHOW_DEVICE;
                showView();

            }
        });

        hpbottom_merl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCurrShowView = SHOW_ME;
                showView();
            }
        });

        rightIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the scene tab the button opens AddSceneActivity for a result under
                // SceneListViewHandler.requestCode. On any other tab it refreshes the device list
                // and opens DeviceModelActivity. The "me" tab hides this button.
                if (mCurrShowView.equals(SHOW_SCENE)) {
                    Intent add_scene_intent = new Intent(DeviceActivity.this, AddSceneActivity.class);
                    startActivityForResult(add_scene_intent, SceneListViewHandler.requestCode);
                } else {
                    mDeviceListViewHandler.onRefreshListView();
                    DeviceActivity.this.startActivity(new Intent(DeviceActivity.this, DeviceModelActivity.class));
                }

            }
        });

        leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent control_intent = new Intent(DeviceActivity.this,
                        DeviceControlActivity.class);
                startActivityForResult(control_intent,
                        SceneListViewHandler.requestCode);
                DeviceActivity.this.startActivity(control_intent);
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void showView() {
        // Each branch marks exactly one tab's label and icon as selected and makes one layout
        // visible. The others become INVISIBLE, which keeps their space in the layout. A value
        // matching no branch changes nothing.
        if (mCurrShowView.equals(SHOW_DEVICE)) {
            hpbottom_metv.setSelected(false);
            hpbottom_meiv.setSelected(false);

            hpbottom_scenetv.setSelected(false);
            hpbottom_sceneiv.setSelected(false);

            hpbottom_devicetv.setSelected(true);
            hpbottom_deviceiv.setSelected(true);

            mDeviceListViewHandler.getHpdevice_layoutid().setVisibility(
                    View.VISIBLE);
            mSceneListViewHandler.getHpscene_layoutid()
                    .setVisibility(View.INVISIBLE);
            mMeViewHandler.getHpme_layoutid().setVisibility(View.INVISIBLE);

            title.setText(getString(R.string.BL_DEVICE_LIST));
            rightIV.setVisibility(View.VISIBLE);
            title_lefttv.setVisibility(View.GONE);
        } else if (mCurrShowView.equals(SHOW_SCENE)) {
            hpbottom_metv.setSelected(false);
            hpbottom_meiv.setSelected(false);
            hpbottom_scenetv.setSelected(true);
            hpbottom_sceneiv.setSelected(true);

            hpbottom_devicetv.setSelected(false);
            hpbottom_deviceiv.setSelected(false);

            mDeviceListViewHandler.getHpdevice_layoutid()
                    .setVisibility(View.INVISIBLE);
            mSceneListViewHandler.getHpscene_layoutid().setVisibility(
                    View.VISIBLE);
            mMeViewHandler.getHpme_layoutid().setVisibility(View.INVISIBLE);

            title.setText(getString(R.string.BL_SENCE));
            rightIV.setVisibility(View.VISIBLE);
            title_lefttv.setVisibility(View.VISIBLE);
        } else if (mCurrShowView.equals(SHOW_ME)) {
            hpbottom_metv.setSelected(true);
            hpbottom_meiv.setSelected(true);

            hpbottom_scenetv.setSelected(false);
            hpbottom_sceneiv.setSelected(false);

            hpbottom_devicetv.setSelected(false);
            hpbottom_deviceiv.setSelected(false);

            mDeviceListViewHandler.getHpdevice_layoutid()
                    .setVisibility(View.INVISIBLE);
            mSceneListViewHandler.getHpscene_layoutid()
                    .setVisibility(View.INVISIBLE);
            mMeViewHandler.getHpme_layoutid().setVisibility(View.VISIBLE);

            title.setText(getString(R.string.BL_ME));
            rightIV.setVisibility(View.GONE);
            title_lefttv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when OK and while the scene tab is showing; the request code is
        // not checked.
        if (resultCode == RESULT_OK && SHOW_SCENE.equals(mCurrShowView)) {
            // The operation type in the "SperationType" extra picks the action. Add and edit
            // refresh the list, delete reloads through initData, and any other value is ignored.
            String type = data.getStringExtra("SperationType");

            if (type.equals("SADD")) {
                mSceneListViewHandler.onRefreshListView();
            } else if (type.equals("SEDIT")) {
                mSceneListViewHandler.onRefreshListView();
            } else if (type.equals("SDELETE")) {
                mSceneListViewHandler.initData();
            }
        }
    }

    /**
     * 双击退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: the first press at time 10000 with exitTime 0 differs by 10000 (more than
        // 2000), so it shows the toast and sets exitTime to 10000. A press at 11500 differs by
        // 1500, so it finishes the activity and System.exit(0) ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exit_program,
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true stops the default back handling from also closing the activity.
            return true;
        }
        // Other keys, and back key events that are not ACTION_DOWN, get the default handling.
        return super.onKeyDown(keyCode, event);

    }

}
