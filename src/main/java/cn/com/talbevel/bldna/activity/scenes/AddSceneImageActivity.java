/*
 * Shows a grid of fifteen built-in scene pictures and hands back the one the user taps. initData
 * pairs each drawable from sence1 to sence15 with an image name equal to its resource name.
 * findView binds that list to the grid through SceneAddImageAdapter. A tap sends the chosen
 * SceneAddInfo back under the "SceneAddInfo" extra with RESULT_OK and closes the screen, while the
 * back icon closes it without setting a result.
 */
package cn.com.talbevel.bldna.activity.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.adapter.SceneAddImageAdapter;
import cn.com.talbevel.bldna.data.SceneAddInfo;

import java.util.ArrayList;
import java.util.List;

public class AddSceneImageActivity extends TitleActivity{
	private GridView asai_gv;
	/**
	 * Built anew by initData on each onCreate and handed to the adapter as the grid's data.
	 */
	private List<SceneAddInfo> mSceneAddInfos = null;
	private SceneAddImageAdapter sceneAddImageAdapter;
	/**
	 * Holds the most recently tapped entry between the click handler and backOnSelect.
	 */
	private SceneAddInfo mSceneAddInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_sceneaddimage);
		setLeftIV(R.drawable.back, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		setTitleText(R.string.BL_SenceSelectImage);
		
		// findView fills the data before it creates the adapter, and setListener must run after
		// findView because it uses the grid found there.
		findView();
		setListener();
	}
	
	private void findView() {
		initData();
		asai_gv = (GridView) findViewById(R.id.asai_gv);
		sceneAddImageAdapter = new SceneAddImageAdapter(this, mSceneAddInfos);
		asai_gv.setAdapter(sceneAddImageAdapter);
	}

	private void initData() {
		// The order of the add calls sets the grid order, so sence1 sits at position 0 and sence15
		// at position 14.
		mSceneAddInfos = new ArrayList<SceneAddInfo>();
		// Each entry's image name repeats its drawable's resource name; for example,
		// R.drawable.sence3 goes with "sence3".
		SceneAddInfo mSceneAddInfo1 = new SceneAddInfo();
		mSceneAddInfo1.setResourceID(R.drawable.sence1);
		mSceneAddInfo1.setImageName("sence1");
		mSceneAddInfos.add(mSceneAddInfo1);
		SceneAddInfo mSceneAddInfo2 = new SceneAddInfo();
		mSceneAddInfo2.setResourceID(R.drawable.sence2);
		mSceneAddInfo2.setImageName("sence2");
		mSceneAddInfos.add(mSceneAddInfo2);
		SceneAddInfo mSceneAddInfo3 = new SceneAddInfo();
		mSceneAddInfo3.setResourceID(R.drawable.sence3);
		mSceneAddInfo3.setImageName("sence3");
		mSceneAddInfos.add(mSceneAddInfo3);
		SceneAddInfo mSceneAddInfo4 = new SceneAddInfo();
		mSceneAddInfo4.setResourceID(R.drawable.sence4);
		mSceneAddInfo4.setImageName("sence4");
		mSceneAddInfos.add(mSceneAddInfo4);
		SceneAddInfo mSceneAddInfo5 = new SceneAddInfo();
		mSceneAddInfo5.setResourceID(R.drawable.sence5);
		mSceneAddInfo5.setImageName("sence5");
		mSceneAddInfos.add(mSceneAddInfo5);
		SceneAddInfo mSceneAddInfo6 = new SceneAddInfo();
		mSceneAddInfo6.setResourceID(R.drawable.sence6);
		mSceneAddInfo6.setImageName("sence6");
		mSceneAddInfos.add(mSceneAddInfo6);
		SceneAddInfo mSceneAddInfo7 = new SceneAddInfo();
		mSceneAddInfo7.setResourceID(R.drawable.sence7);
		mSceneAddInfo7.setImageName("sence7");
		mSceneAddInfos.add(mSceneAddInfo7);
		SceneAddInfo mSceneAddInfo8 = new SceneAddInfo();
		mSceneAddInfo8.setResourceID(R.drawable.sence8);
		mSceneAddInfo8.setImageName("sence8");
		mSceneAddInfos.add(mSceneAddInfo8);
		SceneAddInfo mSceneAddInfo9 = new SceneAddInfo();
		mSceneAddInfo9.setResourceID(R.drawable.sence9);
		mSceneAddInfo9.setImageName("sence9");
		mSceneAddInfos.add(mSceneAddInfo9);
		SceneAddInfo mSceneAddInfo10 = new SceneAddInfo();
		mSceneAddInfo10.setResourceID(R.drawable.sence10);
		mSceneAddInfo10.setImageName("sence10");
		mSceneAddInfos.add(mSceneAddInfo10);
		SceneAddInfo mSceneAddInfo11 = new SceneAddInfo();
		mSceneAddInfo11.setResourceID(R.drawable.sence11);
		mSceneAddInfo11.setImageName("sence11");
		mSceneAddInfos.add(mSceneAddInfo11);
		SceneAddInfo mSceneAddInfo12 = new SceneAddInfo();
		mSceneAddInfo12.setResourceID(R.drawable.sence12);
		mSceneAddInfo12.setImageName("sence12");
		mSceneAddInfos.add(mSceneAddInfo12);
		SceneAddInfo mSceneAddInfo13 = new SceneAddInfo();
		mSceneAddInfo13.setResourceID(R.drawable.sence13);
		mSceneAddInfo13.setImageName("sence13");
		mSceneAddInfos.add(mSceneAddInfo13);
		SceneAddInfo mSceneAddInfo14 = new SceneAddInfo();
		mSceneAddInfo14.setResourceID(R.drawable.sence14);
		mSceneAddInfo14.setImageName("sence14");
		mSceneAddInfos.add(mSceneAddInfo14);
		SceneAddInfo mSceneAddInfo15 = new SceneAddInfo();
		mSceneAddInfo15.setResourceID(R.drawable.sence15);
		mSceneAddInfo15.setImageName("sence15");
		mSceneAddInfos.add(mSceneAddInfo15);
	}
	private void setListener() {
		asai_gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The item is read back through the adapter, so the cast holds only if getItem
				 // returns the SceneAddInfo at that position.
				 mSceneAddInfo = (SceneAddInfo) parent.getAdapter().getItem(position);
				 backOnSelect();
			}
		});
	}
	
	private void backOnSelect(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The entry goes through putSerializable, so the caller must read it back under the same
		// "SceneAddInfo" key.
		bundle.putSerializable("SceneAddInfo",mSceneAddInfo);
		intent.putExtras(bundle);
		// setResult must come before finish so the caller's onActivityResult receives the chosen
		// entry.
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
