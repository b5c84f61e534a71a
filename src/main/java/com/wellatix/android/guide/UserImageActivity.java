/*
 * Keeps a list of the user's own pictures. A camera shot is written straight into the guide folder
 * and a gallery pick is copied there; addPicture then writes a thumbnail and appends a TravelItem
 * with the typed text and the current date-time to the list file. initList rebuilds the rows from
 * that file after every addition, so the file on disk is the only source of the list. The camera's
 * file name is carried through the saved instance state, because the result may arrive in a
 * recreated instance.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.menuadapter.MenuScreenUserImageAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's own pictures with their texts: adds one from the camera or the gallery, a tap shares
 * it through Android's share intent. The pictures (&lt;name&gt;.jpg, thumbnail tn_&lt;name&gt;.jpg) and
 * the list (the content the item names, e.g. "user_images.tlc") live in the guide folder
 * filesDir/&lt;contentcode&gt;/. Extras: "tlc.title", "tlc.displaycontext" (loaded).
 */
public class UserImageActivity extends ImageActivity implements View.OnClickListener {

	/**
	 * Default list content when no display context was passed in; getListFile adds ".tlc" only
	 * when it is missing.
	 */
	public static final String FILE_USER_IMAGES = "user_images.tlc";

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int THUMBNAIL_SIZE = 160;

	private DisplayContext mDisplayContext;
	/**
	 * Holds the real pictures only, without the placeholder row the adapter gets; onListItemClick
	 * indexes into this list.
	 */
	private List<TravelItem> mItems = new ArrayList<TravelItem>();
	/** name of the picture the camera is taking (kept while the camera is open) */
	private String mPendingName;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.user_image);
		String aTitle = getIntent().getStringExtra("tlc.title");
		setTitle(aTitle != null ? aTitle : getString(R.string.user_image_title));
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mDisplayContext = (DisplayContext) getIntent().getSerializableExtra("tlc.displaycontext");
		// Restores the pending camera name, so a result delivered to a recreated activity still
		// finds its file.
		if (pSavedInstanceState != null) {
			mPendingName = pSavedInstanceState.getString("pending");
		}
		findViewById(R.id.user_image_camera).setOnClickListener(this);
		findViewById(R.id.user_image_gallery).setOnClickListener(this);
		initList();
	}

	@Override
	protected void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		pOutState.putString("pending", mPendingName);
	}

	/**
	 * reads the list file again (the intent's context may be older than the pictures)
	 */
	private void initList() {
		mItems = new ArrayList<TravelItem>();
		try {
			// Without a context from the intent, a source item pointing at user_images.tlc is
			// built, so getListFile and the icon lookup below always have a source item.
			if (mDisplayContext == null) {
				TravelItem aSource = new TravelItem();
				aSource.setContent(FILE_USER_IMAGES);
				mDisplayContext = new DisplayContext(aSource);
			}
			// Throws when the list file does not exist yet, for example before the first picture;
			// the catch then keeps the list empty.
			mDisplayContext.loadContent(this);
			mItems.addAll(mDisplayContext.getAllItems());
		} catch (Exception e) {
			Log.d(getClass().getName(), "no pictures yet: " + e.getMessage());
		}
		// the adapter's last row is its (hidden) button row
		List<TravelItem> aRows = new ArrayList<TravelItem>(mItems);
		aRows.add(new TravelItem());
		// The rows passed in include the placeholder, so the count given here is the number of
		// pictures plus one.
		MenuScreenUserImageAdapter aAdapter = new MenuScreenUserImageAdapter(this, R.layout.menu_screen_2, aRows, this,
				mDisplayContext.getmSourceTravelItem().getIcon(), aRows.size(), null);
		aAdapter.setCallback(this);
		setListAdapter(aAdapter);
	}

	private String getListFile() {
		String aContent = mDisplayContext.getmSourceTravelItem().getContent();
		// For example "user_images" becomes "user_images.tlc", while "user_images.tlc" is kept as
		// it is.
		return aContent.endsWith(".tlc") ? aContent : aContent + ".tlc";
	}

	private File getGuideDir() {
		// The folder is named by the stored content code. mkdirs creates it on first use and does
		// nothing when it already exists, so the camera and the copy can write into it.
		File aDir = new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE));
		aDir.mkdirs();
		return aDir;
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.user_image_camera) {
			mPendingName = "user_" + System.currentTimeMillis();
			Intent aIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera returns no file name, so it is kept in mPendingName; the camera writes
			// the full picture to <guide folder>/<name>.jpg through this URI under the write
			// grant.
			aIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(mPendingName));
			aIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startPicker(aIntent, REQUEST_CAMERA);
		} else if (pView.getId() == R.id.user_image_gallery) {
			Intent aIntent = new Intent(Intent.ACTION_GET_CONTENT);
			aIntent.setType("image/*");
			startPicker(aIntent, REQUEST_GALLERY);
		}
	}

	/**
	 * startActivityForResult throws when no installed app handles the intent; that case ends in a
	 * toast instead of a crash.
	 */
	private void startPicker(Intent pIntent, int pRequestCode) {
		try {
			startActivityForResult(pIntent, pRequestCode);
		} catch (Exception e) {
			Log.w(getClass().getName(), "no app for " + pIntent.getAction(), e);
			Toast.makeText(this, R.string.user_image_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private Uri getUri(String pName) {
		// The authority must match a FileProvider declared with this package name plus
		// ".userimages", and that provider has to expose the guide folder.
		return FileProvider.getUriForFile(this, getPackageName() + ".userimages", new File(getGuideDir(), pName + ".jpg"));
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// A cancelled camera leaves mPendingName set until the next camera tap replaces it.
		if (pResultCode != RESULT_OK) {
			return;
		}
		try {
			String aName;
			if (pRequestCode == REQUEST_CAMERA && mPendingName != null) {
				aName = mPendingName;
			} else if (pRequestCode == REQUEST_GALLERY && pData != null && pData.getData() != null) {
				aName = "user_" + System.currentTimeMillis();
				InputStream aIn = getContentResolver().openInputStream(pData.getData());
				OutputStream aOut = new FileOutputStream(new File(getGuideDir(), aName + ".jpg"));
				try {
					byte[] aBuffer = new byte[8192];
					int aRead;
					while ((aRead = aIn.read(aBuffer)) > 0) {
						aOut.write(aBuffer, 0, aRead);
					}
				} finally {
					aIn.close();
					aOut.close();
				}
			} else {
				return;
			}
			// Cleared before addPicture, so a failing addPicture cannot leave the name to be
			// reused.
			mPendingName = null;
			addPicture(aName);
		} catch (Exception e) {
			// Any failure of the copy, decode, thumbnail write or list append ends here with a log
			// entry and a toast.
			Log.e(getClass().getName(), "failed to add the picture", e);
			Toast.makeText(this, R.string.user_image_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * writes the thumbnail and appends the picture with its text to the list
	 */
	private void addPicture(String pName) throws Exception {
		File aDir = getGuideDir();
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(aDir, pName + ".jpg").getAbsolutePath(), aOptions);
		// Sample size from the shorter side: a 3000x4000 photo gives 3000/160 = 18. A picture
		// under 160 pixels on its shorter side gives 0, and max raises that to 1.
		aOptions.inSampleSize = Math.max(1, Math.min(aOptions.outWidth, aOptions.outHeight) / THUMBNAIL_SIZE);
		aOptions.inJustDecodeBounds = false;
		Bitmap aBitmap = BitmapFactory.decodeFile(new File(aDir, pName + ".jpg").getAbsolutePath(), aOptions);
		// A null bitmap means the file could not be decoded; throwing sends the caller to its
		// failure toast.
		if (aBitmap == null) {
			throw new IllegalArgumentException("not a picture: " + pName);
		}
		OutputStream aOut = new FileOutputStream(new File(aDir, "tn_" + pName + ".jpg"));
		try {
			aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, aOut);
		} finally {
			aOut.close();
		}

		EditText aText = (EditText) findViewById(R.id.user_image_text);
		TravelItem aItem = new TravelItem();
		aItem.setHeadline(aText.getText().toString().trim().length() > 0 ? aText.getText().toString().trim() : getString(R.string.user_image_untitled));
		// The category field holds the moment the picture was added, as a medium date and a short
		// time.
		aItem.setCat(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date()));
		aItem.setImage(pName);
		// The new row appears only after this append to the list file succeeds, because initList
		// reads that file back.
		MyGuideNewActivity.appendItem(this, getListFile(), aItem);
		aText.setText("");
		// Reloads from the file instead of adding to mItems, so the rows stay identical to what is
		// stored.
		initList();
	}

	/**
	 * a tap on a picture shares it
	 */
	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		// Positions from mItems.size() on belong to the placeholder row added in initList and
		// share nothing.
		if (pPosition >= mItems.size()) {
			return;
		}
		TravelItem aItem = mItems.get(pPosition);
		Intent aIntent = new Intent(Intent.ACTION_SEND);
		aIntent.setType("image/jpeg");
		// The full picture is shared, not the thumbnail, with the headline as text; the read grant
		// lets the receiving app open the FileProvider URI.
		aIntent.putExtra(Intent.EXTRA_STREAM, getUri(aItem.getImage()));
		aIntent.putExtra(Intent.EXTRA_TEXT, aItem.getHeadline());
		aIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(aIntent, getString(R.string.user_image_share)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
