/*
 * Shows the static long-press instruction layout with a back button and the config-instruction
 * title.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;

import cn.com.talbevel.bldna.R;

/**
 * @see 按键长按说明
 */
public class ConfigExplainActivity extends TitleActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_explain);
		setTitleText(R.string.BL_CONFIG_INSTRUCTION);
		setLeftBack();
	}


}
