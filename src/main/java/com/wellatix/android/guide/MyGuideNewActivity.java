/*
 * Collects the form's fields, a category from two parallel string arrays and an optional place
 * chosen on a separate map screen, then writes them as one record appended to a text file in the
 * guide's folder. The place is kept in mLatitude and mLongitude, survives recreation through the
 * saved state and is shown as text after each change. save checks the headline and appends the
 * record; only after a successful write does it return the item to the caller.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

/**
 * Form for a new "my guide" entry: headline, text, category and a place picked on the map. Saving
 * appends the entry to the content "user_data" of the guide folder and returns it as
 * "tlc.travelitem". Optional extra "myguide.category": the content the user came from (e.g.
 * "beaches"), preselects the category.
 */
public class MyGuideNewActivity extends Activity implements View.OnClickListener {

	/**
	 * Name of the content file that entries are appended to; the list screen reads it under the
	 * same name.
	 */
	public static final String FILE_USER_DATA = "user_data";

	private static final int REQUEST_LOCATION = 1;

	/**
	 * null means no place has been picked yet.
	 */
	private Double mLatitude;
	private Double mLongitude;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.my_guide_new);
		setTitle(R.string.myguide_new_title);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Spinner aSpinner = (Spinner) findViewById(R.id.myguide_category);
		ArrayAdapter<CharSequence> aAdapter = ArrayAdapter.createFromResource(this, R.array.myguide_category_names, android.R.layout.simple_spinner_item);
		aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aSpinner.setAdapter(aAdapter);

		// "beaches", "beaches.tlc" or "beaches%pinn_beaches.png" all preselect the beaches
		String aCategory = getIntent().getStringExtra("myguide.category");
		if (aCategory != null) {
			// Everything from the first '%' onwards and any ".tlc" are removed before the lookup.
			aCategory = aCategory.split("%")[0].replace(".tlc", "");
			// The values and names arrays share positions, so the index found among the values
			// selects the matching name in the spinner; an unknown category keeps the first row.
			int aPos = Arrays.asList(getResources().getStringArray(R.array.myguide_category_values)).indexOf(aCategory);
			if (aPos >= 0) {
				aSpinner.setSelection(aPos);
			}
		}

		// Checked by key, so a state saved without a place keeps both fields null.
		if (pSavedInstanceState != null && pSavedInstanceState.containsKey("lat")) {
			mLatitude = pSavedInstanceState.getDouble("lat");
			mLongitude = pSavedInstanceState.getDouble("lon");
		}
		showLocation();

		findViewById(R.id.myguide_set_location).setOnClickListener(this);
		findViewById(R.id.myguide_save).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		if (mLatitude != null) {
			pOutState.putDouble("lat", mLatitude);
			pOutState.putDouble("lon", mLongitude);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.myguide_set_location) {
			Intent aIntent = new Intent(this, getLocationPicker());
			if (mLatitude != null) {
				// The current place goes to the picker as strings, the same form the picker
				// returns.
				aIntent.putExtra("lat", "" + mLatitude);
				aIntent.putExtra("lon", "" + mLongitude);
			}
			startActivityForResult(aIntent, REQUEST_LOCATION);
		} else if (pView.getId() == R.id.myguide_save) {
			save();
		}
	}

	/**
	 * the map screen that picks the place: the online or the offline map
	 */
	protected Class<?> getLocationPicker() {
		return TabletHelper.isOffline(this) ? SetLocationActivityOffline.class : SetLocationActivity.class;
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Only a successful pick that carries data updates the place; a missing or unparsable
		// extra is logged.
		if (pRequestCode == REQUEST_LOCATION && pResultCode == RESULT_OK && pData != null) {
			try {
				mLatitude = Double.parseDouble(pData.getStringExtra("lat"));
				mLongitude = Double.parseDouble(pData.getStringExtra("lon"));
			} catch (Exception e) {
				Log.w(getClass().getName(), "no position returned", e);
			}
			showLocation();
		}
	}

	private void showLocation() {
		TextView aTextView = (TextView) findViewById(R.id.myguide_location);
		if (mLatitude == null) {
			aTextView.setText(R.string.myguide_no_location);
		} else {
			// Five decimals, so 48.1371234 shows as "48.13712"; the decimal sign follows the
			// default locale.
			aTextView.setText(String.format("%.5f, %.5f", mLatitude, mLongitude));
		}
	}

	private void save() {
		String aHeadline = ((EditText) findViewById(R.id.myguide_headline)).getText().toString().trim();
		// The headline is trimmed first, so one made only of spaces counts as missing.
		if (aHeadline.length() == 0) {
			Toast.makeText(this, R.string.myguide_headline_missing, Toast.LENGTH_SHORT).show();
			return;
		}
		int aPos = ((Spinner) findViewById(R.id.myguide_category)).getSelectedItemPosition();
		// The stored value and the shown name come from the same position in the two arrays.
		String aCategory = getResources().getStringArray(R.array.myguide_category_values)[aPos];

		TravelItem aItem = new TravelItem();
		aItem.setHeadline(aHeadline);
		aItem.setDescription(((EditText) findViewById(R.id.myguide_description)).getText().toString().trim());
		aItem.setCat(getResources().getStringArray(R.array.myguide_category_names)[aPos]);
		// icon: the list picture (img_<category>); filename: the map pin (pinn_<category>)
		aItem.setIcon(aCategory);
		aItem.setFilename(aCategory);
		if (mLatitude != null) {
			aItem.setLatitude(mLatitude);
			aItem.setLongitude(mLongitude);
		}
		try {
			// On a failed write nothing is returned and the form stays open.
			appendItem(this, FILE_USER_DATA, aItem);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to save the entry", e);
			Toast.makeText(this, R.string.myguide_save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Set only on the returned item, after the write; appendItem does not store it.
		aItem.setSourceFile(FILE_USER_DATA);

		Intent aResult = new Intent();
		aResult.putExtra("tlc.travelitem", aItem);
		setResult(RESULT_OK, aResult);
		finish();
	}

	/**
	 * Appends an item to the content file pFileName of the guide folder (filesDir/&lt;contentcode&gt;/),
	 * in the format TravelContentRepository reads, so readContent(ctx, pFileName) returns it.
	 */
	public static void appendItem(Context pContext, String pFileName, TravelItem pItem) throws Exception {
		// The folder is named by the contentcode property and sits under the app's files
		// directory.
		File aDir = new File(pContext.getFilesDir(), TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE));
		// Creates the folder on the first save and does nothing when it already exists.
		aDir.mkdirs();
		// Opened in append mode, so earlier entries stay; the file is created if it is missing.
		Writer aWriter = new OutputStreamWriter(new FileOutputStream(new File(aDir, pFileName), true), "UTF-8");
		try {
			// Together with the newline after the previous record's last field, this leaves a
			// blank line between records.
			aWriter.write("\n");
			writeField(aWriter, "headline", pItem.getHeadline());
			writeField(aWriter, "cat", pItem.getCat());
			writeField(aWriter, "description", pItem.getDescription());
			writeField(aWriter, "image", pItem.getImage());
			writeField(aWriter, "icon", pItem.getIcon());
			writeField(aWriter, "filename", pItem.getFilename());
			writeField(aWriter, "eventdate", pItem.getEventdate());
			// Only the latitude is checked, and the two are written together, e.g.
			// "latitude=48.1371".
			if (pItem.getLatitude() != null) {
				writeField(aWriter, "latitude", "" + pItem.getLatitude());
				writeField(aWriter, "longitude", "" + pItem.getLongitude());
			}
		} finally {
			// Closed in finally, so a failed write still releases the file.
			aWriter.close();
		}
	}

	private static void writeField(Writer pWriter, String pKey, String pValue) throws Exception {
		// Null and empty values are left out, so a record holds only the fields that are set. "\r"
		// is dropped before line breaks are replaced, so "a\r\nb" is written as "a#LB#b".
		if (pValue != null && pValue.length() > 0) {
			// one line per field: line breaks are kept as "#LB#"
			pWriter.write(pKey + "=" + pValue.replace("\r", "").replace("\n", "#LB#") + "\n");
		}
	}
}
