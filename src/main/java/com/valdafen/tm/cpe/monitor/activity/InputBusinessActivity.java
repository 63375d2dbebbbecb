package com.valdafen.tm.cpe.monitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdafen.tm.cpe.CpeAndroidService;
import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务帐号输入界面: asked for when the ACS answers the boot Inform with fault 8843; the account goes
 * to the ACS with the boot Inform again, and is kept once the ACS accepts it.
 */
public class InputBusinessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_message);
		findViewById(R.id.business_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ParameterNode> params = new ArrayList<ParameterNode>();
				params.add(node("Device.X_JRM_TMC.X_UTC.BusinessNumber", R.id.business_number));
				params.add(node("Device.X_JRM_TMC.X_UTC.BusinessPasword", R.id.business_password));
				MonitorManager monitor = CpeAndroidService.getCpeManager(MonitorManager.class);
				if (monitor != null) {
					monitor.callAcsWhenBoot(params);
				}
				finish();
			}
		});
	}

	private ParameterNode node(String name, int editId) {
		ModifiableParameterNode node = new ModifiableParameterNode();
		node.setName(name);
		node.setValue(((EditText) findViewById(editId)).getText().toString().trim());
		return node;
	}
}
