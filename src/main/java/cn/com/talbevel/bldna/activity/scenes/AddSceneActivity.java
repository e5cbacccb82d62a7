/*
 * Lets the user create a new scene or edit an existing one. A scene has a name, an icon and a list
 * of device commands, and the activity saves it to the shown family through BLFamilyManager or
 * deletes it. Devices come back in from AddSceneDeviceActivity and the icon from
 * AddSceneImageActivity, both through onActivityResult. Each change to the device list goes
 * through listViewNotifyDataSetChanged so the list section and its height stay in step. The name
 * check and the server calls run on PowerSevenApplication.FULL_TASK_EXECUTOR, and every result is
 * posted back with runOnUiThread, which dismisses progressDialog and shows a toast or finishes
 * with a result intent.
 */
package cn.com.talbevel.bldna.activity.scenes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.activity.mainview.SceneListViewHandler;
import cn.com.talbevel.bldna.activity.mainview.handler.ModuleHandler;
import cn.com.talbevel.bldna.adapter.SceneDeviceInfoAdapter;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.data.SceneAddInfo;
import cn.com.talbevel.bldna.data.SceneDeviceInfo;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.utiltools.CharacterUtils;
import cn.com.talbevel.bldna.utiltools.EmojiFilter;
import cn.com.talbevel.bldna.utiltools.ListHeightUtils;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSceneActivity extends TitleActivity {
    private Dialog mCameraDialog;
    //存放数据的list对象
    private List<SceneDeviceInfo> mSaveDeviceList = new ArrayList<SceneDeviceInfo>();
    //控件
    private RelativeLayout asceneadd_snamerl, asceneadd_siconrl, asceneadd_sdevicerl, asceneadd_sdeviceinforl, asceneadd_sddeleterl;
    private TextView asceneadd_snameshowtv, asceneadd_sddeletettv;
    private ImageView asceneadd_siconiv;
    private ListView asceneadd_sdeviceinfolv;
    /**
     * Device read from the INTENT_DEVICE extra in sceneDeviceHandler; null when the intent carries
     * no device.
     */
    private BLDeviceInfo mBlDeviceInfo;
    private SceneDeviceInfoAdapter mSceneDeviceInfoAdapter;
    /**
     * Target of the on/off buttons in btnlistener; the shown code never assigns it, so it stays
     * null.
     */
    private SceneDeviceInfo mCurrSceneDeviceInfo = null;
    /**
     * Chosen icon. Its image name stays "" until an image is picked or an existing icon path is
     * matched in showViewValue, and saveSceneInfo refuses to save while it is "".
     */
    private SceneAddInfo mSceneAddInfo;
    /**
     * Read once in createView. It decides the title, whether the delete row is shown, and whether
     * saving modifies an existing module or adds a new one.
     */
    private boolean isEditMode = false;
    /**
     * Scene being edited, taken from SceneListViewHandler in edit mode. It is needed for its
     * module id on save and on delete, and it stays null in add mode.
     */
    private BLFamilyModuleInfo mBLFamilyModuleInfo;
    /**
     * Created in initView; every background operation shows it first and dismisses it on the UI
     * thread.
     */
    private BLProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createView();
    }

    /**
     * Steps run in a fixed order: the mode must be read before the title is set, and views must be
     * found before initView binds the adapter. showViewValue runs last because it fills the list
     * that initView has already attached.
     */
    private void createView() {
        super.setContentView(R.layout.activity_sceneadd);
        // Without the extra the screen opens in add mode.
        isEditMode = getIntent().getBooleanExtra(SceneListViewHandler.ISEDIT, false);
        setRightTV(R.string.BL_SAVE, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSceneInfo();
            }
        });
        setLeftIV(R.drawable.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isEditMode) {
            setTitleText(R.string.BL_modifySecne);
        } else {
            setTitleText(R.string.BL_addSecne);
        }
        // findView must come before initView and setListener, which both dereference the views it
        // finds.
        findView();
        initView();
        setListener();
        showViewValue();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls see the new extras. The views are not rebuilt here: a device
        // command the intent carries is added to the devices already shown.
        setIntent(intent);
        sceneDeviceHandler();
    }

    //实现预览里单独添加设备到场景里的数据
    private void sceneDeviceHandler() {
        // Called only from onNewIntent in the shown code, so a device in the intent that first
        // creates the activity is not added here.
        mBlDeviceInfo = (BLDeviceInfo) getIntent().getSerializableExtra("INTENT_DEVICE");
        if (mBlDeviceInfo != null) {
            String mItemName = getIntent().getStringExtra("INTENT_NAME");
            String mCmd = getIntent().getStringExtra("INTENT_DATA");
            String mPwr = getIntent().getStringExtra("INTENT_PWR");
            // -1 is stored when INTENT_VAL is missing.
            int mVal = getIntent().getIntExtra("INTENT_VAL", -1);
            String mModelName = mBlDeviceInfo.getName();
            String mPid = mBlDeviceInfo.getPid();
            String mDid = mBlDeviceInfo.getDid();
            // The model name, pid and did come from the device object, and the item name, command
            // and power key come from the intent. The new entry is appended, so the same device
            // can appear more than once.
            SceneDeviceInfo sceneDeviceInfo = getSceneDeviceInfo(mItemName, mCmd, mPwr, mVal, mModelName, mPid, mDid);
            mSaveDeviceList.add(sceneDeviceInfo);
            listViewNotifyDataSetChanged();
        }
    }

    //实现预览里多单独添加设备到场景里的数据
    private void sceneDeviceListHandler(ArrayList<SceneDeviceInfo> sceneDeviceInfos) {
        // Appends without checking for duplicates. The device screen gets the current dids, so any
        // filtering has to happen there.
        mSaveDeviceList.addAll(sceneDeviceInfos);
        listViewNotifyDataSetChanged();
    }

    //获取接收数据的对象
    private SceneDeviceInfo getSceneDeviceInfo(String mItemName, String mCmd, String mPwr, int mVal, String mModelName, String mPid, String mDid) {
        // Copies each argument into the matching field. An edited scene passes "" as the command
        // because the saved content stores no command.
        SceneDeviceInfo sceneDeviceInfo = new SceneDeviceInfo();
        sceneDeviceInfo.setmName(mItemName);
        sceneDeviceInfo.setmCmd(mCmd);
        sceneDeviceInfo.setmPwr(mPwr);
        sceneDeviceInfo.setmVal(mVal);
        sceneDeviceInfo.setmModelName(mModelName);
        sceneDeviceInfo.setmPid(mPid);
        sceneDeviceInfo.setmDid(mDid);
        return sceneDeviceInfo;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void findView() {
        asceneadd_snamerl = (RelativeLayout) findViewById(R.id.asceneadd_snamerl);
        asceneadd_snameshowtv = (TextView) findViewById(R.id.asceneadd_snameshowtv);
        asceneadd_snameshowtv.setText("");
        asceneadd_siconrl = (RelativeLayout) findViewById(R.id.asceneadd_siconrl);
        asceneadd_sdevicerl = (RelativeLayout) findViewById(R.id.asceneadd_sdevicerl);
        asceneadd_siconiv = (ImageView) findViewById(R.id.asceneadd_siconiv);
        asceneadd_sdeviceinforl = (RelativeLayout) findViewById(R.id.asceneadd_sdeviceinforl);
        asceneadd_sdeviceinfolv = (ListView) findViewById(R.id.asceneadd_sdeviceinfolv);
        asceneadd_sddeletettv = (TextView) findViewById(R.id.asceneadd_sddeletettv);
        asceneadd_sddeleterl = (RelativeLayout) findViewById(R.id.asceneadd_sddeleterl);

        // The device list section starts hidden; listViewNotifyDataSetChanged shows it once the
        // list has at least one entry.
        asceneadd_sdeviceinforl.setVisibility(View.GONE);
    }

    /**
     * Must run after findView and initView: the listeners capture the views, and the item listener
     * goes onto the list that initView has already bound.
     */
    private void setListener() {
        asceneadd_sdeviceinfolv.setOnItemClickListener(onItemClickListener);
        //场景名字
        asceneadd_snamerl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        //场景图片
        asceneadd_siconrl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSceneActivity.this, AddSceneImageActivity.class);
                Bundle bundle = new Bundle();
                // Sends the current icon under the SceneAddInfo key so the image screen can start
                // from it; the chosen icon comes back under the same key and request code
                // RequestCodeSelectImage.
                bundle.putSerializable(SceneAddInfo, mSceneAddInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, RequestCodeSelectImage);
            }
        });

        //场景里的设备
        asceneadd_sdevicerl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //复制一个他人设备中需要的参数值 传递过去
                ArrayList<String> selectDevice = new ArrayList<String>();
                // Collects the did of every device already in the scene, in list order, duplicates
                // included, and passes them as SELECTDEVICE.
                for (SceneDeviceInfo info : mSaveDeviceList) {
                    selectDevice.add(info.getmDid());
                }
                Intent intent = new Intent(AddSceneActivity.this, AddSceneDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("SELECTDEVICE", selectDevice);
                intent.putExtras(bundle);
                // The selection comes back in onActivityResult as an ArrayList under
                // SceneAddInfos.
                startActivityForResult(intent, RequestCodeSelectDevice);
            }
        });

        asceneadd_sddeletettv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteScene();
            }
        });
    }

    //初始化数据
    private void initView() {
        // Must exist before any save or delete, because those paths call show and isShowing on it.
        progressDialog = BLProgressDialog.createDialog(this, null);
        // The icon starts as the default drawable with an empty image name, so a new scene cannot
        // be saved until an image is chosen.
        mSceneAddInfo = new SceneAddInfo();
        mSceneAddInfo.setResourceID(R.drawable.scene_d);
        mSceneAddInfo.setImageName("");
        asceneadd_siconiv.setImageResource(mSceneAddInfo.getResourceID());
        // The adapter holds the same list instance, so later adds and removes on mSaveDeviceList
        // show up after notifyDataSetChanged.
        mSceneDeviceInfoAdapter = new SceneDeviceInfoAdapter(this, mSaveDeviceList);
        mSceneDeviceInfoAdapter.setListener(onListener);
        asceneadd_sdeviceinfolv.setAdapter(mSceneDeviceInfoAdapter);
    }

    /**
     * Keeps the saved image name and the drawable id together, so what is sent as iconPath matches
     * what is shown.
     */
    private void setSceneAddInfoValue(String imageName, int resource) {
        mSceneAddInfo.setImageName(imageName);
        mSceneAddInfo.setResourceID(resource);
    }

    //展示编辑模式下数据
    private void showViewValue() {
        // Restores the name, icon and device commands of the scene being edited. In add mode it
        // only hides the delete row.
        if (isEditMode) {
            // Shared static state set by the scene list before this activity starts; showViewValue
            // dereferences it directly in edit mode.
            mBLFamilyModuleInfo = SceneListViewHandler.mCurrEditBLFamilyModuleInfo;
            asceneadd_snameshowtv.setText(mBLFamilyModuleInfo.getName());
            asceneadd_siconiv.setImageResource(R.drawable.sceneedit);
            // An icon path of "" shows the default image but leaves the image name "", so saving
            // asks for an image again. A path matching none of sence1 to sence15 keeps the
            // sceneedit drawable and also leaves the name "".
            if (mBLFamilyModuleInfo.getIconPath().equals("")) {
                asceneadd_siconiv.setImageResource(R.drawable.scene_d);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence1")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence1);
                setSceneAddInfoValue("sence1", R.drawable.sence1);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence2")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence2);
                setSceneAddInfoValue("sence2", R.drawable.sence2);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence3")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence3);
                setSceneAddInfoValue("sence3", R.drawable.sence3);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence4")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence4);
                setSceneAddInfoValue("sence4", R.drawable.sence4);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence5")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence5);
                setSceneAddInfoValue("sence5", R.drawable.sence5);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence6")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence6);
                setSceneAddInfoValue("sence6", R.drawable.sence6);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence7")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence7);
                setSceneAddInfoValue("sence7", R.drawable.sence7);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence8")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence8);
                setSceneAddInfoValue("sence8", R.drawable.sence8);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence9")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence9);
                setSceneAddInfoValue("sence9", R.drawable.sence9);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence10")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence10);
                setSceneAddInfoValue("sence10", R.drawable.sence10);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence11")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence11);
                setSceneAddInfoValue("sence11", R.drawable.sence11);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence12")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence12);
                setSceneAddInfoValue("sence12", R.drawable.sence12);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence13")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence13);
                setSceneAddInfoValue("sence13", R.drawable.sence13);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence14")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence14);
                setSceneAddInfoValue("sence14", R.drawable.sence14);
            } else if (mBLFamilyModuleInfo.getIconPath().equals("sence15")) {
                asceneadd_siconiv.setImageResource(R.drawable.sence15);
                setSceneAddInfoValue("sence15", R.drawable.sence15);
            }
            // Parses each stored device entry back into a SceneDeviceInfo. An entry whose content
            // fails to parse is skipped and the rest still load.
            if (mBLFamilyModuleInfo.getModuleDevs() != null) {
                for (BLFamilyModuleInfo.ModuleDeviceInfo dinfo : mBLFamilyModuleInfo.getModuleDevs()) {
                    String did = dinfo.getDid();
                    try {
                        // The content has the layout written by saveSceneToServer; for example
                        // {"params":["pwr"],"vals":[{"idx":"0","val":1}],...} gives mPwr "pwr" and
                        // mVal 1.
                        JSONObject jsonObject = new JSONObject(dinfo.getContent());
                        String mPwr = jsonObject.getJSONArray("params").getString(0);
                        String val = jsonObject.getJSONArray("vals").getString(0);
                        // The first vals entry is read as text and parsed again as an object.
                        // optInt returns 0 when val is missing, so the parseInt that follows gets
                        // a valid number.
                        String vals = new JSONObject(val).optInt("val") + "";
                        int mVal = Integer.parseInt(vals);
                        String mModelName = jsonObject.optString("modelName");
                        String mItemName = jsonObject.optString("name");
                        String mPid = jsonObject.optString("pid");
                        // Uses the name known to SceneListViewHandler for this did and falls back
                        // to the modelName stored in the content when that name is "".
                        String deviceName = SceneListViewHandler.getDeviceName(did);
                        if (deviceName.equals("")) {
                            deviceName = mModelName;
                        }
                        // The command is "", so the on/off buttons in btnlistener would have no
                        // command text to switch.
                        SceneDeviceInfo sInfo = getSceneDeviceInfo(mItemName, "", mPwr, mVal, deviceName, mPid, did);
                        mSaveDeviceList.add(sInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Refreshes once after all entries are added, rather than once per device.
            listViewNotifyDataSetChanged();
            // Deleting needs mBLFamilyModuleInfo, so the delete row is shown only in edit mode,
            // where that field is set.
            asceneadd_sddeleterl.setVisibility(View.VISIBLE);
        } else {
            asceneadd_sddeleterl.setVisibility(View.GONE);
        }
    }

    //更新数据
    private void listViewNotifyDataSetChanged() {
        // An empty list hides the whole device section, including after the last device is
        // removed.
        if (mSaveDeviceList.size() > 0) {
            asceneadd_sdeviceinforl.setVisibility(View.VISIBLE);
        } else {
            asceneadd_sdeviceinforl.setVisibility(View.GONE);
        }
        // The height is recalculated from the rows after the adapter has changed, so the ListView
        // shows all of its entries at the right size.
        mSceneDeviceInfoAdapter.notifyDataSetChanged();
        //设置Listview的大小
        ListHeightUtils.setListViewHeightBasedOnChildren(asceneadd_sdeviceinfolv);
    }

    //弹出的是对名称输入的框
    private void showDialog() {
        // Starts from the current name so the user can edit it; Cancel leaves the name unchanged.
        final EditText editText = new EditText(this);
        editText.setText(asceneadd_snameshowtv.getText().toString());
        //设置为单行输入
        editText.setSingleLine(true);
        AlertDialog.Builder alert = new AlertDialog.Builder(AddSceneActivity.this);
        alert.setTitle(R.string.BL_enter_senceName);
        // The four numbers are the left, top, right and bottom spacing around the input field.
        alert.setView(editText, 70, 0, 80, 0);
        alert.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.setPositiveButton(R.string.BL_SURE, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CharSequence name = editText.getText().toString();
                // Both checks show the same toast. The second one rejects input made only of
                // spaces, for example "   " becomes "" after replace; tabs and other whitespace
                // are not removed. Accepted text is not trimmed here, but saveSceneInfo trims it.
                if (name.toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.input_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else if (name.toString().replace(" ", "").isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.input_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    asceneadd_snameshowtv.setText(name);
                }
            }
        });

        alert.show();
    }

    //弹出的是对状态开关的选择
    private void showDialogAction() {
        // Bottom-anchored, full-width dialog that switches mCurrSceneDeviceInfo on or off through
        // btnlistener; no shown code calls this method.
        mCameraDialog = new Dialog(AddSceneActivity.this, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(AddSceneActivity.this).inflate(R.layout.dialog_sceneaction, null);

        root.findViewById(R.id.ds_offbtn).setOnClickListener(btnlistener);
        root.findViewById(R.id.ds_onbtn).setOnClickListener(btnlistener);
        root.findViewById(R.id.ds_cancelbtn).setOnClickListener(btnlistener);

        mCameraDialog.setContentView(root);

        // Fills the screen width at the bottom, with y set to -20, and wraps the height to the
        // content.
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        lp.width = getResources().getDisplayMetrics().widthPixels;//得到手机的宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        root.measure(0, 0);
        lp.alpha = 9.0f;

        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /**
     * Runs from the executor thread, so it posts to the UI thread. Only three statuses get a
     * toast; any other value just dismisses the progress dialog.
     */
    private void modifyModuleHandler(final int status) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A device name conflict, a scene name conflict or a query failure each shows its
                // own message.
                if (status == ModuleHandler.MH_EXISTDEVICE) {
                    Toast.makeText(AddSceneActivity.this, R.string.BL_deviceName_exists, Toast.LENGTH_SHORT).show();
                } else if (status == ModuleHandler.MH_EXISTSENCE) {
                    Toast.makeText(AddSceneActivity.this, R.string.BL_SenceName_exists, Toast.LENGTH_SHORT).show();
                } else if (status == ModuleHandler.MH_GETEXCEPTION) {
                    Toast.makeText(AddSceneActivity.this, R.string.BL_QUERY_FAIL, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the device-name-exists message after dismissing the progress dialog, on the UI thread.
     */
    private void modifyModuleExistName() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.BL_deviceName_exists, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the executor thread, called from saveSceneInfo. The BLFamilyManager call blocks this
     * thread, and only the result handling is posted to the UI.
     */
    private void saveSceneToServer(final String name) {
        // Saves into whichever family BLFamilyManager currently shows.
        String familyId = BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyId();
        String iconPath = mSceneAddInfo.getImageName();
        // Every scene is built with the same fixed extend, follow, flag, order, type and
        // scene-type values; only the family, icon, name, devices and module id vary.
        BLFamilyModuleInfo info = new BLFamilyModuleInfo();
        info.setExtend("");
        info.setFamilyId(familyId);
        info.setIconPath(iconPath);
        info.setName(name);
        info.setFollowDev(0);
        info.setFlag(1);
        info.setOrder(1);
        info.setModuleType(5);
        info.setScenceType("");

        // Setting the existing module id is what lets modifySceneToFamily update this scene
        // instead of adding a second one.
        if (isEditMode) {
            info.setModuleId(mBLFamilyModuleInfo.getModuleId());
        }

        // Rebuilds all device entries from the current list, so devices removed in the adapter are
        // dropped from the saved scene.
        List<BLFamilyModuleInfo.ModuleDeviceInfo> infos = new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>();
        // For a device with mPwr "pwr" and mVal 1 the content starts
        // {"act":"set","params":["pwr"],"delay":"0","vals":[{"idx":"0","val":1}]; modelName and
        // name go through JSONObject.quote so quotes in them stay valid JSON. showViewValue parses
        // this same layout.
        for (SceneDeviceInfo device : mSaveDeviceList) {
            //获取每个Listview条目中的值
            String content = "{\"act\":\"set\",\"params\":[\"" + device.getmPwr() + "\"],\"delay\":\"0\",\"vals\":[{\"idx\":\"0\",\"val\":" + device.getmVal() + "}],\"modelName\":" + JSONObject.quote(device.getmModelName()) + ",\"name\":" + JSONObject.quote(device.getmName()) + ",\"pid\":\"" + device.getmPid() + "\"}";
            BLFamilyModuleInfo.ModuleDeviceInfo dinfo = new BLFamilyModuleInfo.ModuleDeviceInfo();
            dinfo.setContent(content);
            dinfo.setDid(device.getmDid());
            dinfo.setOrder(0);
            dinfo.setSdid("");
            infos.add(dinfo);
        }
        // Each entry has order 0 and an empty sdid; entries are stored in list order.
        info.setModuleDevs(infos);
        // Final so the UI runnable below can read the result computed on this thread.
        final BLModuleControlResult mBLModuleControlResult;
        if (isEditMode) {
            mBLModuleControlResult = BLFamilyManager.getInstance().modifySceneToFamily(info);
        } else {
            mBLModuleControlResult = BLFamilyManager.getInstance().addSceneToFamily(info);
        }

        // UI work has to go back to the main thread because this method runs on the executor.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Status 0 means success. The result intent tells the caller, through
                // SOPERATIONTYPE, whether the scene was added or edited, and the activity then
                // closes; on failure it stays open so the user can retry.
                if (mBLModuleControlResult.getStatus() == 0) {
                    if (isEditMode) {
                        Toast.makeText(AddSceneActivity.this, R.string.BL_modifySecne_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra(SOPERATIONTYPE, SEDIT);
                        setResult(RESULT_OK, intent);
                    } else {
                        Toast.makeText(AddSceneActivity.this, R.string.BL_addsence_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra(SOPERATIONTYPE, SADD);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(AddSceneActivity.this, mBLModuleControlResult.getStatus(), mBLModuleControlResult.getMsg()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks run in order and the first failure shows its message and stops: empty name, emoji,
     * special characters, then no image. Only when all pass is the name checked against existing
     * modules in the background.
     */
    private void saveSceneInfo() {
        // Trimmed, so a name like " a " is checked and saved as "a".
        final String name = asceneadd_snameshowtv.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(this, R.string.BL_enter_senceName, Toast.LENGTH_SHORT).show();
        } else if (EmojiFilter.containsEmoji(name)) {
            Toast.makeText(this, R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
        } else if (CharacterUtils.isExistSpecialCharacters(name)) {
            Toast.makeText(this, R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
        } else if (mSceneAddInfo.getImageName().equals("")) {
            Toast.makeText(this, R.string.BL_enter_senceImage, Toast.LENGTH_SHORT).show();
        } else {
            // Shown before the background work starts; every exit path of that work dismisses it
            // on the UI thread.
            progressDialog.show();
            PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

                @Override
                public void run() {
                    // Blocks the executor thread while existing module names are queried.
                    int result = ModuleHandler.getInstance().isExistModuleName(name);
                    // A name that is not in use goes straight to saving.
                    if (result == ModuleHandler.MH_UNEXIST) {
                        saveSceneToServer(name);
                    } else if (result == ModuleHandler.MH_EXISTSENCE) {
                        if (isEditMode) {
                            // While editing, a clash with a scene name is allowed only when
                            // ModuleHandler's module has this scene's own id, so keeping the
                            // current name still saves. Any other clash or status is reported
                            // through modifyModuleHandler.
                            if (mBLFamilyModuleInfo.getModuleId().equals(ModuleHandler.getInstance().getBlFamilyModuleInfo().getModuleId())) {
                                saveSceneToServer(name);
                            } else {
                                modifyModuleHandler(result);
                            }
                        } else {
                            modifyModuleHandler(result);
                        }
                    } else {
                        modifyModuleHandler(result);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation first. Only Sure starts the delete, and Cancel just closes the dialog.
     */
    private void deleteScene() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.BL_WARNING);
        builder.setMessage(R.string.BL_Delete_Scenes_tips);
        builder.setPositiveButton(R.string.BL_SURE, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.show();
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Blocks on the executor thread and deletes the scene being edited; this
                        // is reachable only in edit mode, where mBLFamilyModuleInfo is set.
                        final BLModuleControlResult blModuleControlResult = BLFamilyManager.getInstance().deleteSceneFromFamily(mBLFamilyModuleInfo);
                        Log.e("shmshmshm", "blModuleControlResult = " + JSON.toJSONString(blModuleControlResult));
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // On status 0 the caller gets SDELETE under SOPERATIONTYPE.
                                // Otherwise the server message is shown raw, unlike the save path,
                                // which passes it through BLHttpErrCode.
                                if (blModuleControlResult.getStatus() == 0) {
                                    Toast.makeText(AddSceneActivity.this, R.string.BL_deletesence_success, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent();
                                    intent.putExtra(SOPERATIONTYPE, SDELETE);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(AddSceneActivity.this, blModuleControlResult.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Attached to the device list in setListener; its handler does nothing.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Called by the adapter with a row's device. remove drops only the first entry equal to it,
     * and the refresh then hides the section if the list is now empty.
     */
    SceneDeviceInfoAdapter.OnListener onListener = new SceneDeviceInfoAdapter.OnListener() {

        @Override
        public void onItemClick(SceneDeviceInfo info) {
            mSaveDeviceList.remove(info);
            listViewNotifyDataSetChanged();
        }
    };
    //开关选择弹框里按钮的处理
    private View.OnClickListener btnlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // On sets the name to ON, swaps OFF for ON in the command and sets the value to 1; Off
            // does the reverse with value 0. Cancel changes nothing, and every button then closes
            // mCameraDialog.
            switch (v.getId()) {
                case R.id.ds_onbtn:
                    mCurrSceneDeviceInfo.setmName("ON");
                    String mCmd1 = mCurrSceneDeviceInfo.getmCmd().replace("OFF", "ON");
                    mCurrSceneDeviceInfo.setmCmd(mCmd1);
                    mCurrSceneDeviceInfo.setmVal(1);
                    listViewNotifyDataSetChanged();
                    break;
                case R.id.ds_offbtn:
                    mCurrSceneDeviceInfo.setmName("OFF");
                    String mCmd2 = mCurrSceneDeviceInfo.getmCmd().replace("ON", "OFF");
                    mCurrSceneDeviceInfo.setmCmd(mCmd2);
                    mCurrSceneDeviceInfo.setmVal(0);
                    listViewNotifyDataSetChanged();
                    break;
                case R.id.ds_cancelbtn:
                    break;
            }
            if (mCameraDialog != null) {
                mCameraDialog.dismiss();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so backing out of a picker keeps the current
        // devices and icon.
        if (requestCode == RequestCodeSelectDevice) {
            switch (resultCode) {
                case RESULT_OK:
                    // Assumes the device picker returns an intent with a SceneAddInfos list; its
                    // entries are appended to the current devices.
                    ArrayList<SceneDeviceInfo> device = (ArrayList<SceneDeviceInfo>) data.getExtras().getSerializable("SceneAddInfos");
                    sceneDeviceListHandler(device);
                    break;

                default:
                    break;
            }
        } else if (requestCode == RequestCodeSelectImage) {
            switch (resultCode) {
                case RESULT_OK:
                    // Replaces the whole icon object, so both the image name and the drawable id
                    // come from the picker.
                    mSceneAddInfo = (SceneAddInfo) data.getExtras().getSerializable("SceneAddInfo");
                    asceneadd_siconiv.setImageResource(mSceneAddInfo.getResourceID());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Request codes that onActivityResult uses to tell the image picker's result from the device
     * picker's.
     */
    public static final int RequestCodeSelectImage = 10000;
    public static final int RequestCodeSelectDevice = 10001;
    /**
     * Extra key used both to send the current icon to the image picker and to read its choice
     * back.
     */
    public static final String SceneAddInfo = "SceneAddInfo";
    /**
     * Result extra key; its value is SDELETE, SADD or SEDIT, depending on whether the scene was
     * deleted, added or edited.
     */
    public static final String SOPERATIONTYPE = "SperationType";
    public static final String SDELETE = "SDELETE";
    public static final String SADD = "SADD";
    public static final String SEDIT = "SEDIT";
}
