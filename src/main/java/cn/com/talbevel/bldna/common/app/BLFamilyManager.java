/*
 * Keeps an in-memory cache of the logged-in user's families and wraps the BroadLink SDK family
 * calls that change it. The usual order is requestAllFamilyIdByUserId to fill the id list, then
 * requestAllFamilyInfo to turn those ids into full family records, then initShowFamily to pick the
 * displayed family from the id saved in BLSettingUtils. Module and device edits act on mShowFamily
 * and pass its current family version to the SDK. On status 0 they copy the returned version back
 * and patch the local module and device lists, so the cache matches without a new query.
 * Successful device changes are also mirrored into BLLet.Controller and
 * PowerSevenApplication.scanDeviceList.
 */
package cn.com.talbevel.bldna.common.app;

import android.content.Context;
import android.util.Log;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyIdInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyMemberInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyIdListGetResult;
import cn.com.broadlink.sdk.result.family.BLFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyMemberInfoGetResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BLFamilyManager {
	/**
	 * Ids from the last successful id query. The list is cleared and refilled in place, and kept
	 * unchanged when a query fails.
	 */
	private List<BLFamilyIdInfo>        mFamilyList = new ArrayList<BLFamilyIdInfo>();
	/**
	 * Full records for the ids in mFamilyList, replaced only on a successful query, so it can lag
	 * behind the id list.
	 */
	private List<BLFamilyAllInfo>       mFamilyAllInfoList = new ArrayList<BLFamilyAllInfo>();
	/**
	 * Family that the module and device methods act on. It stays null until initShowFamily,
	 * setShowFamily or refrashFamilyInfo sets it, and those methods dereference it, so one of
	 * these must run first.
	 */
	private BLFamilyAllInfo				mShowFamily;
	
	private String mUserId;
	
	/**
	 * Volatile together with the double-checked lock in getInstance, so other threads never see a
	 * half-built instance.
	 */
	private static volatile BLFamilyManager mBLFamilyManager;
	
	private BLFamilyManager(){
		
	}
	
	public static BLFamilyManager getInstance(){
		if (mBLFamilyManager == null) {
			synchronized (BLFamilyManager.class) {
				if (mBLFamilyManager == null) {
					mBLFamilyManager = new BLFamilyManager();
				}
			}
		}
		return mBLFamilyManager;
	}
	
	/**
	 * 请求当前用户下的所有家庭ID
	 * @return
	 */
	public BLFamilyIdListGetResult requestAllFamilyIdByUserId() {
		BLFamilyIdListGetResult blFamilyIdListGetResult = BLLet.Family.queryLoginUserFamilyIdList();
		// The cached ids are replaced only on status 0; on failure the caller sees the status in
		// the returned result and the old ids stay.
		if (blFamilyIdListGetResult.getStatus() == 0) {
			Log.e("shmshmshm", "blFamilyIdListGetResult = "+JSON.toJSONString(blFamilyIdListGetResult));
			mFamilyList.clear();
			mFamilyList.addAll(blFamilyIdListGetResult.getIdInfoList());
		}
		return blFamilyIdListGetResult;
	}
	
	/**
	 * 获取所有家庭Id
	 * @return List<BLFamilyIdInfo> list
	 */
	public List<BLFamilyIdInfo> getAllFamilyIdByUserId(){
		return mFamilyList;
	}
	
	public List<BLFamilyAllInfo> getAllFamilyInfo(){
		return mFamilyAllInfoList;
	}
	
	/**
	 * 通过家庭id获取所有的家庭信息
	 */
	public BLAllFamilyInfoResult requestAllFamilyInfo() {
		// Sends every cached id in list order; with no cached ids an empty array goes to the SDK.
		String familyIds[] = new String[mFamilyList.size()];
		for (int i=0;i<mFamilyList.size();i++) {
			familyIds[i] = mFamilyList.get(i).getFamilyId();
		}
		BLAllFamilyInfoResult blAllFamilyInfoResult= BLLet.Family.queryAllFamilyInfos(familyIds);
		if (blAllFamilyInfoResult.getStatus() == 0) {
			mFamilyAllInfoList.clear();
			mFamilyAllInfoList.addAll(blAllFamilyInfoResult.getAllInfos());
		}
		return blAllFamilyInfoResult;
	}
	
	/**
	 * 通过id获取选中的家庭
	 */
	public BLFamilyAllInfo initShowFamily() {
		// Picks the record whose id matches the saved id; if several match, the last one wins. If
		// there is no saved id or it is no longer in the list, it falls back to the first family
		// and saves that id so the next call matches directly. Example: saved "B" with list [A, B]
		// gives B; saved "C" gives A and saves A. With an empty list and no match, the previous
		// mShowFamily (possibly null) is returned.
		boolean hasFamily = false;
		String familyId = BLSettingUtils.getInstance().getShowFamilyId();
		if (familyId != null) {
			for (int i=0;i<mFamilyAllInfoList.size();i++) {
				if (familyId.equals(mFamilyAllInfoList.get(i).getFamilyInfo().getFamilyId())) {
					hasFamily = true;
					mShowFamily = mFamilyAllInfoList.get(i);
				}
			}
		}
		if (!hasFamily) {
			if (mFamilyAllInfoList.size()>0) {
				BLSettingUtils.getInstance().setShowFamilyId(mFamilyAllInfoList.get(0).getFamilyInfo().getFamilyId());
				mShowFamily = mFamilyAllInfoList.get(0);
			}
		}
		return mShowFamily;
	}
	
	public BLFamilyAllInfo getShowFamily(){
		return mShowFamily;
	}
	
	public void setShowFamily(BLFamilyAllInfo family){
		mShowFamily = family;
	}
	
	public BLFamilyAllInfo refrashFamilyInfo(){
		// Re-queries only the saved display family and takes the first returned record; on failure
		// the old mShowFamily is returned unchanged.
		BLAllFamilyInfoResult result = BLLet.Family.queryAllFamilyInfos(new String[]{BLSettingUtils.getInstance().getShowFamilyId()});
		if (result.getStatus() == 0) {
			mShowFamily = result.getAllInfos().get(0);
		}
		return mShowFamily;
	}
	
	public void addFamilyDevice(final Context context){
		// Registers every device of the displayed family with the SDK controller, copying the
		// fields one by one into a new BLDNADevice.
		List<BLFamilyDeviceInfo> devices = mShowFamily.getDeviceInfos();
		for(int i =0;i < devices.size();i++){
			BLFamilyDeviceInfo info = devices.get(i);
			final BLDNADevice bldnaDevice = new BLDNADevice();
			bldnaDevice.setDid(info.getDid());
			bldnaDevice.setMac(info.getMac());
			bldnaDevice.setExtend(info.getExtend());
			bldnaDevice.setKey(info.getAeskey());
			bldnaDevice.setLock(info.isLock());
			bldnaDevice.setName(info.getName());
			bldnaDevice.setPid(info.getPid());
			bldnaDevice.setPassword(info.getPassword());
			bldnaDevice.setType(info.getType());
			bldnaDevice.setId(info.getTerminalId());
			BLLet.Controller.addDevice(bldnaDevice);
			
			//下载设备资源
			String scriptFile=BLStorageUtils.getScriptAbsolutePath(bldnaDevice.getPid());
			String uiFolder=BLStorageUtils.getH5Folder(bldnaDevice.getPid());
			File s= new File(scriptFile);
			File  w = new File(uiFolder);
			// A download starts if either the script file or the H5 folder for the pid is missing.
			// BLSDKUtils skips pids that already have a task running.
			if(!s.exists() || !w.exists()){
				new Thread(new Runnable() {
					@Override
					public void run() {
						BLSDKUtils.getInstance(context).downLoadDevUiScriptAsync(bldnaDevice.getPid());
					}
				}).start();
			}
		}
	}
	
	/**
	 * Local change only, with no SDK call; it returns false when the module is not in the list by
	 * equals.
	 */
	public boolean removeMod(BLFamilyModuleInfo info){
		return mShowFamily.getModuleInfos().remove(info);
	}
	
	/**
	 * 删除模块
	 * @param info 要删除的模块
	 * @return
	 */
	public BLModuleControlResult deleteModByFamily(final BLFamilyModuleInfo info) {
		// The deletion must carry the family's current version, and the new version is stored on
		// success so the next edit sends it. The module's first device is treated as the device to
		// purge locally, so its moduleDevs must hold at least one entry.
		BLModuleControlResult blModuleControlResult = BLLet.Family.delModuleFromFamily(info.getModuleId(),info.getFamilyId(),mShowFamily.getFamilyInfo().getFamilyVersion());
		if (blModuleControlResult.getStatus() == 0) {
			mShowFamily.getFamilyInfo().setFamilyVersion(blModuleControlResult.getVersion());
			mShowFamily.getModuleInfos().remove(info);
			int pos = -1;
			// Finds the last device record whose did matches and removes it by index.
			for (int i=0;i<mShowFamily.getDeviceInfos().size();i++) {
				if (mShowFamily.getDeviceInfos().get(i).getDid().equals(info.getModuleDevs().get(0).getDid())) {
					pos = i;
				}
			}
			if (pos != -1) {
				mShowFamily.getDeviceInfos().remove(pos);
			}
			if (mShowFamily.getModuleInfos() != null) {
				// In each remaining module with followDev 0, drops the first device entry whose
				// did matches the deleted device. posd counts the entries visited, so when a match
				// is found it is the match's index; otherwise it is reset to -1. Example: devs [x,
				// y, z] with y deleted gives posd 1. The removal happens after the inner loop has
				// ended, so that iteration is not disturbed.
				for (BLFamilyModuleInfo module :mShowFamily.getModuleInfos()) {
					int posd = -1;
					if (module.getFollowDev() == 0) {
						if (module.getModuleDevs() != null) {
							boolean found = false;
							for (BLFamilyModuleInfo.ModuleDeviceInfo d :module.getModuleDevs()) {
								posd++;
								if (d.getDid().equals(info.getModuleDevs().get(0).getDid())) {
									found = true;
									break;
								}
							}
							if (!found) {
								posd = -1;
							}
						}
					}
					if (posd != -1) {
						module.getModuleDevs().remove(posd);
					}
				}
			}
			// Also drops the device from the app-wide scan list and unregisters it from the SDK
			// controller.
			List<BLDeviceInfo> scanDeviceList = PowerSevenApplication.scanDeviceList;
			int scanPos = -1;
			for (int i=0;i<scanDeviceList.size();i++) {
				if (scanDeviceList.get(i).getDid().equals(info.getModuleDevs().get(0).getDid())) {
					scanPos = i;
				}
			}
			if (scanPos != -1) {
				PowerSevenApplication.scanDeviceList.remove(scanDeviceList.get(scanPos));
			}
			BLLet.Controller.removeDevice(info.getModuleDevs().get(0).getDid());
		}
		return blModuleControlResult;
	}
	
	/**
	 * 向家庭中添加模块
	 * @param device 要添加的设备
	 * @return
	 */
	public BLModuleControlResult addModByFamily(final BLDeviceInfo device) {
		// Builds a module that wraps this single device at order 0, plus a matching family device
		// record, both tied to the displayed family's id. With followDev set to 1, the cleanup
		// loop in deleteModByFamily skips this module.
		BLFamilyModuleInfo mBLFamilyModuleInfo = new BLFamilyModuleInfo();
		BLFamilyDeviceInfo mBLFamilyDeviceInfo = new BLFamilyDeviceInfo();
		List<BLFamilyModuleInfo.ModuleDeviceInfo> moduleDevices = new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>();
		BLFamilyModuleInfo.ModuleDeviceInfo moduleDevice = new BLFamilyModuleInfo.ModuleDeviceInfo();
		moduleDevice.setDid(device.getDid());
		moduleDevice.setOrder(0);
		moduleDevices.add(moduleDevice);
		mBLFamilyModuleInfo.setModuleDevs(moduleDevices);
		mBLFamilyModuleInfo.setFamilyId(mShowFamily.getFamilyInfo().getFamilyId());
		mBLFamilyModuleInfo.setModuleType(1);
		mBLFamilyModuleInfo.setName(device.getName());
		mBLFamilyModuleInfo.setOrder(1);
		mBLFamilyModuleInfo.setFlag(1);
		mBLFamilyModuleInfo.setFollowDev(1);
		mBLFamilyDeviceInfo.setFamilyId(mShowFamily.getFamilyInfo().getFamilyId());
		
		mBLFamilyDeviceInfo.setPid(device.getPid());
		mBLFamilyDeviceInfo.setDid(device.getDid());
		mBLFamilyDeviceInfo.setLock(device.isLock());
		mBLFamilyDeviceInfo.setPassword((int)device.getPassword());
		mBLFamilyDeviceInfo.setName(device.getName());
		mBLFamilyDeviceInfo.setMac(device.getMac());
		mBLFamilyDeviceInfo.setTerminalId(device.getId());
		mBLFamilyDeviceInfo.setAeskey(device.getKey());
		mBLFamilyDeviceInfo.setType(device.getDeviceType());
		mBLFamilyDeviceInfo.setLatitude(String.valueOf(device.getLatitude()));
		mBLFamilyDeviceInfo.setLongitude(String.valueOf(device.getLongitude()));
		mBLFamilyDeviceInfo.setSubdeviceNum(device.getSubDevice());
		
		Log.e("shmshmshm", "mBLFamilyDeviceInfo = "+mBLFamilyDeviceInfo.getDid());
		
		// Passes the displayed family's info, including its version, together with the new module
		// and device record.
		BLModuleControlResult blModuleControlResult = BLLet.Family.addModuleToFamily(mBLFamilyModuleInfo, mShowFamily.getFamilyInfo(), mBLFamilyDeviceInfo, null);
		// On success, registers the device with the controller, removes it from the scan list by
		// equals, and stores the returned module id and family version.
		if (blModuleControlResult.getStatus() == 0) {
			BLDNADevice bldnaDevice = new BLDNADevice();
			bldnaDevice.setDid(device.getDid());
			bldnaDevice.setMac(device.getMac());
			bldnaDevice.setType(device.getDeviceType());
			bldnaDevice.setPid(device.getPid());
			bldnaDevice.setKey(device.getKey());
			bldnaDevice.setLock(device.isLock());
			bldnaDevice.setName(device.getName());
			bldnaDevice.setPassword(device.getPassword());
			bldnaDevice.setId(device.getId());
			bldnaDevice.setExtend(device.getExtend());
			bldnaDevice.setKey(device.getKey());
			bldnaDevice.setId(device.getId());
			BLLet.Controller.addDevice(bldnaDevice);
			PowerSevenApplication.scanDeviceList.remove(device);
			mBLFamilyModuleInfo.setModuleId(blModuleControlResult.getModuleId());
			mShowFamily.getFamilyInfo().setFamilyVersion(blModuleControlResult.getVersion());
			// Upserts locally. It looks for the last module whose first device has this did. If
			// there is none, the new module and device are appended; otherwise that module and the
			// last matching device record are replaced, and the new entries go to the end of their
			// lists.
			int pos = -1;
			for (int i=0;i<mShowFamily.getModuleInfos().size();i++) {
				if (mShowFamily.getModuleInfos().get(i).getModuleDevs() != null) {
					if (mShowFamily.getModuleInfos().get(i).getModuleDevs().get(0).getDid().equals(device.getDid())) {
						pos = i;
					}
				}
			}
			if (pos == -1) {
				mShowFamily.getModuleInfos().add(mBLFamilyModuleInfo);
				mShowFamily.getDeviceInfos().add(mBLFamilyDeviceInfo);
			}else {
				Log.e("shmshmshm", "mShowFamily111 = "+JSON.toJSONString(mShowFamily.getModuleInfos()));
				mShowFamily.getModuleInfos().remove(pos);
				mShowFamily.getModuleInfos().add(mBLFamilyModuleInfo);
				pos = -1;
				for (int i=0;i<mShowFamily.getDeviceInfos().size();i++) {
					if (mShowFamily.getDeviceInfos().get(i).getDid().equals(device.getDid())) {
						pos = i;
					}
				}
				if (pos != -1) {
					mShowFamily.getDeviceInfos().remove(pos);
				}
				mShowFamily.getDeviceInfos().add(mBLFamilyDeviceInfo);
				Log.e("shmshmshm", "mShowFamily222 = "+JSON.toJSONString(mShowFamily.getModuleInfos()));
			}
		}
		return blModuleControlResult;
	}
	
	
	/**
	 * 删除家庭
	 */
	public BLBaseResult deleteFamily(BLFamilyAllInfo blFamilyAllInfo) {
		// Looks up the current user among the members to choose the action. Type 0, which is also
		// the default when the user is not found, calls delFamily with the family version; any
		// other type calls quiteFamily. If the member query fails, a new result carrying that
		// status is returned.
		String[] familyId= {blFamilyAllInfo.getFamilyInfo().getFamilyId()};
		BLFamilyMemberInfoGetResult blFamilyMemberInfoGetResult = BLLet.Family.getFamilyMemberInfos(familyId[0]);
		BLBaseResult mBLBaseResult = new BLBaseResult();
		mBLBaseResult.setStatus(blFamilyMemberInfoGetResult.getStatus());
		if (blFamilyMemberInfoGetResult.getStatus() == 0) {
			int familyType = 0;
			for (int i=0;i<blFamilyMemberInfoGetResult.getMemberInfos().size();i++) {
				if (blFamilyMemberInfoGetResult.getMemberInfos().get(i).getUserId().equals(BLSettingUtils.getInstance().getUserId())) {
					familyType = blFamilyMemberInfoGetResult.getMemberInfos().get(i).getType();
				}
			}
			if (familyType == 0) {
				mBLBaseResult = BLLet.Family.delFamily(blFamilyAllInfo.getFamilyInfo().getFamilyId(),blFamilyAllInfo.getFamilyInfo().getFamilyVersion());
			}else {
				mBLBaseResult = BLLet.Family.quiteFamily(blFamilyAllInfo.getFamilyInfo().getFamilyId());
			}
			
			// Only a successful call removes the record, and only from mFamilyAllInfoList;
			// mFamilyList and mShowFamily are left as they were.
			if (mBLBaseResult != null) {
				if (mBLBaseResult.getStatus() == 0) {
					mFamilyAllInfoList.remove(blFamilyAllInfo);
				}
			}
		}
		
		
		return mBLBaseResult;
	}
	
	/**
	 * 创建家庭
	 *
	 */
	public BLFamilyInfoResult createDefaultFamily(String familyName,String familyDesc) {
		// On success, saves the new family's id as the display id, then reloads ids and, if that
		// works, full records. mShowFamily is not changed, so initShowFamily must run to switch to
		// the saved id. The create result is returned even if the reload fails.
		BLFamilyInfo mFamilyInfo = new BLFamilyInfo();
		mFamilyInfo.setFamilyName(familyName);
		mFamilyInfo.setFamilyDescription(familyDesc);

		BLFamilyInfoResult blFamilyInfoResult =  BLLet.Family.createNewFamily(mFamilyInfo, null);

		if (blFamilyInfoResult.getStatus() == 0) {
			Log.e("shmshmshm", "blFamilyInfoResult = "+JSON.toJSONString(blFamilyInfoResult));
			BLSettingUtils.getInstance().setShowFamilyId(blFamilyInfoResult.getFamilyInfo().getFamilyId());
			BLFamilyIdListGetResult blFamilyIdListGetResult = requestAllFamilyIdByUserId();
			if (blFamilyIdListGetResult.getStatus() == 0) {
				requestAllFamilyInfo();
			}
		}

		return blFamilyInfoResult;
	}
	
	/**
	 * Same steps as createDefaultFamily, with an empty description.
	 */
	public BLFamilyInfoResult createFamily(String familyName){
		BLFamilyInfo blFamilyInfo = new BLFamilyInfo();
		blFamilyInfo.setFamilyName(familyName);
		blFamilyInfo.setFamilyDescription("");
		
		BLFamilyInfoResult blFamilyInfoResult =  BLLet.Family.createNewFamily(blFamilyInfo, null);
		
		if (blFamilyInfoResult.getStatus() == 0) {
			Log.e("shmshmshm", "blFamilyInfoResult = "+JSON.toJSONString(blFamilyInfoResult));
			BLSettingUtils.getInstance().setShowFamilyId(blFamilyInfoResult.getFamilyInfo().getFamilyId());
			BLFamilyIdListGetResult blFamilyIdListGetResult = requestAllFamilyIdByUserId();
			if (blFamilyIdListGetResult.getStatus() == 0) {
				requestAllFamilyInfo();
			}
		}
		return blFamilyInfoResult;
	}
	
	public BLBaseResult joinFamily(String qrcode){
		// After a successful join, takes a snapshot of the old ids, reloads them, and saves as the
		// display id any id that was not in the snapshot; if several are new, the last one is
		// kept. Example: old [A, B] and new [A, B, C] saves C.
		BLBaseResult baseResult = BLLet.Family.joinFamilyWithQrcode(qrcode);
		if (baseResult.getStatus() == 0) {
			// The copy is needed because requestAllFamilyIdByUserId clears and refills mFamilyList
			// in place.
			List<BLFamilyIdInfo> listAllId = new ArrayList<BLFamilyIdInfo>();
			listAllId.addAll(mFamilyList);
			Log.e("shmsmhshm", "oldFamil = "+JSON.toJSONString(listAllId));
			BLFamilyIdListGetResult blFamilyIdListGetResult = requestAllFamilyIdByUserId();
			if (blFamilyIdListGetResult.getStatus() == 0) {
				List<BLFamilyIdInfo> listAllNewId = new ArrayList<BLFamilyIdInfo>();
				listAllNewId.addAll(mFamilyList);
				for (int niId = 0;niId<listAllNewId.size();niId++) {
					boolean isAdd = false;
					for (int oiId = 0;oiId<listAllId.size();oiId++) {
						if (listAllId.get(oiId).getFamilyId().equals(listAllNewId.get(niId).getFamilyId())) {
							isAdd = true;
						}
					}
					if (!isAdd) {
						BLSettingUtils.getInstance().setShowFamilyId(listAllNewId.get(niId).getFamilyId());
					}
				}
				requestAllFamilyInfo();
			}
		}
		return baseResult;
	}
	
	
	public BLModuleControlResult addSceneToFamily(BLFamilyModuleInfo blFamilyModuleInfo){
		// Adds a module with no device record. On success, the new version goes to the displayed
		// family and the module id goes into the caller's object, but the module is not added to
		// mShowFamily's module list here.
		BLModuleControlResult blModuleControlResult = BLLet.Family.addModuleToFamily(blFamilyModuleInfo, mShowFamily.getFamilyInfo(),null,null);
		if (blModuleControlResult.getStatus() == 0) {
			mShowFamily.getFamilyInfo().setFamilyVersion(blModuleControlResult.getVersion());
			blFamilyModuleInfo.setModuleId(blModuleControlResult.getModuleId());
		}
		return blModuleControlResult;
	}
	
	
	public BLModuleControlResult modifySceneToFamily(BLFamilyModuleInfo blFamilyModuleInfo){
		// Uses the module's own family id but the displayed family's version, so the module should
		// belong to mShowFamily.
		BLModuleControlResult blModuleControlResult = BLLet.Family.modifyModuleFromFamily(blFamilyModuleInfo,blFamilyModuleInfo.getFamilyId(),mShowFamily.getFamilyInfo().getFamilyVersion());
		if (blModuleControlResult.getStatus() == 0) {
			mShowFamily.getFamilyInfo().setFamilyVersion(blModuleControlResult.getVersion());
			blFamilyModuleInfo.setModuleId(blModuleControlResult.getModuleId());
		}
		return blModuleControlResult;
	}
	
	public BLModuleControlResult deleteSceneFromFamily(BLFamilyModuleInfo blFamilyModuleInfo){
		// On success, bumps the stored version and removes the module from the local list by
		// equals.
		BLModuleControlResult blModuleControlResult = BLLet.Family.delModuleFromFamily(blFamilyModuleInfo.getModuleId(),blFamilyModuleInfo.getFamilyId(),mShowFamily.getFamilyInfo().getFamilyVersion());
		if (blModuleControlResult.getStatus() == 0) {
			mShowFamily.getFamilyInfo().setFamilyVersion(blModuleControlResult.getVersion());
			mShowFamily.getModuleInfos().remove(blFamilyModuleInfo);
		}
		return blModuleControlResult;
	}
}
