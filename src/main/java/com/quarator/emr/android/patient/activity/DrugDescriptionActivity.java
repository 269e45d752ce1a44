/*
 * Shows a drug's full description from the local system database, for the id passed as the
 * "drugid" extra. A missing extra finishes the screen. The first matching record fills the title
 * and each detail view; if nothing matches, the layout is left as it is.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DrugEntity;
import com.quarator.emr.android.common.data.SystemDataManager;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class DrugDescriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drugdesc);
		Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DrugDescriptionActivity.this.finish();
			}
		});
		// The default of -1 marks a missing extra, so an id of 0 is still accepted as a real drug.
		int drugID = getIntent().getIntExtra("drugid", -1);
		if (drugID > -1) {
			loadDrugDescription(drugID);
		} else {
			finish();
		}
	}

	/**
	 * load the drug description with the specified drug id
	 * 
	 * @param drugID
	 */
	private void loadDrugDescription(int drugID) {
		List<DrugEntity> drugs = SystemDataManager.getInstance(this)
				.SearchDrugByID(drugID);
		// If no drug matches, the screen stays open showing only the layout's own text.
		if (drugs.size() > 0) {
			// Only the first match is used, even if the search returns several records.
			DrugEntity de = drugs.get(0);
			// The drug name fills both the title bar and the name field.
			TextView tv = (TextView) findViewById(R.id.tvtitle);
			tv.setText(de.getName());
			// The same variable is reused for each detail view, so each findViewById must come
			// right before its setText.
			TextView tv1 = (TextView) findViewById(R.id.tvdname);
			tv1.setText(de.getName());
			tv1 = (TextView) findViewById(R.id.tvqcode);
			tv1.setText(de.getCode());
			tv1 = (TextView) findViewById(R.id.tvmanufacturer);
			tv1.setText(de.getManufacturer());
			tv1 = (TextView) findViewById(R.id.tvcategory);
			tv1.setText(de.getCategory());
			tv1 = (TextView) findViewById(R.id.tvindication);
			tv1.setText(de.getIndication());
			tv1 = (TextView) findViewById(R.id.tvcomposition);
			tv1.setText(de.getComposition());
			tv1 = (TextView) findViewById(R.id.tvpack);
			tv1.setText(de.getPack());
			tv1 = (TextView) findViewById(R.id.tvdirection);
			tv1.setText(de.getDirection_for_use());
			tv1 = (TextView) findViewById(R.id.tvareaction);
			tv1.setText(de.getAdverse_reaction());
			tv1 = (TextView) findViewById(R.id.tvwarning);
			tv1.setText(de.getWarning());
			tv1 = (TextView) findViewById(R.id.tvcindication);
			tv1.setText(de.getContraindication());
			tv1 = (TextView) findViewById(R.id.tvpregnant);
			tv1.setText(de.getPregnant());
			tv1 = (TextView) findViewById(R.id.tvkid);
			tv1.setText(de.getKid());
			tv1 = (TextView) findViewById(R.id.tvsenior);
			tv1.setText(de.getOld_people());
			tv1 = (TextView) findViewById(R.id.tvinteraction);
			tv1.setText(de.getDrug_interaction());

		}
	}
}
