/*
 * Shows a form for sending a recommendation, made of a sender address, a recipient address, a
 * message and an optional picture, and posts it as a multipart request to the URL in
 * R.string.recommend_url. onCreate loads the saved sender and message from the activity's
 * preferences, and init then builds the layout and routes every button to onClick. The edit
 * buttons open input dialogs or GetTextActivity, and picture results come back through
 * onActivityResult, which writes a scaled JPEG and a thumbnail to private storage and records
 * their base name in mImageName. Sending validates the fields, shows a progress dialog and runs
 * sendData on a background thread; the dialog's dismissal then calls onDismiss, which reads
 * sendingOK and the server response to show the outcome.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.MultipartUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as three kinds of listener: dismiss listener of the sending progress dialog, click
 * listener of the form buttons, and button listener of the result dialog.
 */
public class RecommendActivity extends Activity implements
		DialogInterface.OnDismissListener, View.OnClickListener,
		DialogInterface.OnClickListener {

	/**
	 * Loaded from R.string.recommend and used both as the window title and as the footer text.
	 */
	protected String mTitle;

	/**
	 * Base name of the attached picture, the current time in milliseconds as text; private storage
	 * then holds "<name>.jpg" and "tn_<name>.jpg". While it is null, sendData adds no file part.
	 */
	String mImageName;

	String mMessage;

	String mMailFrom;

	String mMailTo;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SELECT_DESCRIPTION = 1;
	private static final int SELECT_IMAGE = 2;
	private static final int SHOOT_PICTURE = 8;

	final List<String> StringListe = new LinkedList<String>();
	String[] countries_codes;

	/**
	 * Written by sendData on the sending thread, then read and reset to false in onDismiss.
	 */
	boolean sendingOK = false;

	/**
	 * Absolute path of the file the camera app writes into. It is kept in the saved instance state
	 * so the path survives if the activity is recreated while the camera is in front.
	 */
	private String dirNewPicture = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// remove title line
		if (getString(R.string.hide_title).equals("yes")) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		this.mTitle = this.getString(R.string.recommend);
		// The indeterminate progress feature is needed for the title spinner that init switches on
		// and off.
		this
				.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle(this.mTitle);

		// Only the sender and the message are persisted, so the recipient starts out null on every
		// creation.
		this.mMailFrom = getSavedMailFrom();
		this.mMessage = getSavedMessage();

		// The action bar can be null; where it exists, home-as-up makes the icon deliver
		// android.R.id.home to onOptionsItemSelected.
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		this.init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared helper gets the first chance at the item; the home case here runs only when
		// it reports false.
		boolean aBoolShown = MenuActionsHelper.onSelect(this, item);
		// Handle item selection
		if (!aBoolShown) {
			switch (item.getItemId()) {
			// respond to menu item selection
			case android.R.id.home:
				// app icon in action bar clicked; goto parent activity.
				Intent aIntent = new Intent(this,
						MenuHelper.getStartActivity(this));
				// Keeps the simple class name and rebinds it to this app's package. For example,
				// "x.y.StartActivity" gives ".StartActivity" (the substring starts at the last
				// dot), and the component becomes "<this package>.StartActivity".
				String aActivityString = aIntent.getComponent().getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName()
						+ aActivityString);
				// CLEAR_TOP brings an existing instance of the start activity to the front and
				// finishes the activities above it.
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					this.startActivity(aIntent);

				} catch (Exception e) {
					// Fallback order: the helper's class as it is, and if that also throws, the
					// same class rebound under this package once more.
					try {
						aIntent = new Intent(this,
								MenuHelper.getStartActivity(this));
						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(aIntent);

					} catch (Exception e2) {

						aActivityString = aIntent
								.getComponent()
								.getClassName()
								.substring(
										aIntent.getComponent().getClassName()
												.lastIndexOf("."));
						aIntent.setClassName(getPackageName(), getPackageName()
								+ aActivityString);
						aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						this.startActivity(aIntent);
					}

				}
				break;
			}

		}
		// Returns true for every item, so the framework does not go on handling it.
		return true;

	}

	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();

		if (this.mTitle != null) {
		}

	}

	/**
	 * Binds the views from the current fields, so it has to run after mMailFrom and mMessage are
	 * loaded.
	 */
	void init() {
		this.setContentView(R.layout.main_recommend);

		Button pictureChooseButton = (Button) this
				.findViewById(R.id.picture_choose);
		pictureChooseButton.setOnClickListener(this);

		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
		if (mImageName != null) {
			// Any failure to open or decode "<mImageName>.jpg" is swallowed, and the image view
			// stays as the layout defines it.
			try {

				InputStream aInputStream = this.openFileInput(mImageName
						+ ".jpg");
				BufferedInputStream buf = new BufferedInputStream(
						aInputStream);
				Bitmap bMap = BitmapFactory.decodeStream(buf);
				aImageView.setImageBitmap(bMap);
				aImageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
		aImageView.setTag("min");
		// A click opens the full-size view with the current mImageName, which may be null.
		aImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImpressionView(mImageName);
			}
		});

		Button aButton = (Button) this.findViewById(R.id.mailfrom_edit);
		aButton.setOnClickListener(this);
		TextView aTextView = (TextView) this
				.findViewById(R.id.mailfrom_text);
		if (mMailFrom != null) {
			aTextView.setText(mMailFrom);
		} else {
			aTextView.setVisibility(View.GONE);
		}

		aButton = (Button) this.findViewById(R.id.mailto_edit);
		aButton.setOnClickListener(this);
		aTextView = (TextView) this.findViewById(R.id.mailto_text);
		if (mMailTo != null) {
			aTextView.setText(mMailTo);
		} else {
			aTextView.setVisibility(View.GONE);
		}

		aButton = (Button) this.findViewById(R.id.message_edit);
		aButton.setOnClickListener(this);
		aTextView = (TextView) this.findViewById(R.id.message_text);
		// A message shorter than two characters, e.g. "" or "x", is replaced by the default text,
		// and mMessage itself takes that text, so sending without editing carries the default.
		if (mMessage != null && mMessage.length() > 1) {
			aTextView.setText(mMessage);
		} else {
			// default text
			mMessage = getString(R.string.message_recommend_default);
			aTextView.setText(mMessage);
		}

		Button sendButton = (Button) this.findViewById(R.id.send);
		sendButton.setOnClickListener(this);

		this.setProgressBarIndeterminateVisibility(true);

		// The thread only posts back to the UI thread to hide the spinner switched on above, so
		// the spinner disappears almost at once.
		Thread doSomething = new Thread(new Runnable() {

			public void run() {

				runOnUiThread(new Runnable() {

					public void run() {

						RecommendActivity.this
								.setProgressBarIndeterminateVisibility(false);
					}
				});

			}
		}, "Loading and calculate");
		doSomething.start();

	}

	/**
	 * A ViewStub can be inflated only once; after inflation it leaves the hierarchy, so a second
	 * call would find no stub.
	 */
	protected void initFooter() {
		// init footer section
		ViewStub aViewStub = (ViewStub) this.findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		// set name of activity
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(this.mTitle);

		FooterHelper.adaptHome(this, aView);

	}

	/**
	 * Passes resource id 0 together with the image base name. If starting fails, it retries with
	 * the class rebound under this package, as the home navigation does.
	 */
	void showImpressionView(String ImageName) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", 0);
		aIntent.putExtra("ImageName", ImageName);

		try {
			this.startActivity(aIntent);
		} catch (Exception e) {
			String aActivityString = aIntent.getComponent().getClassName()
					.substring(
							aIntent.getComponent().getClassName()
									.lastIndexOf("."));
			aIntent.setClassName(this.getPackageName(), this.getPackageName()
					+ aActivityString);

			this.startActivity(aIntent);
		}
	}

	/**
	 * Dispatches on the view id; ids that match none of the branches are ignored.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.picture_choose) {
			this.show_choosePictureDialog();

		} else if (v.getId() == R.id.message_edit) {
			Intent aDescrIntent = new Intent(this, GetTextActivity.class);
			aDescrIntent.putExtra("tlc.edit.text", mMessage);
			aDescrIntent.putExtra("tlc.edit.headline",
					this.getString(R.string.message));

			this.startActivityForResult(aDescrIntent, SELECT_DESCRIPTION);

		} else if (v.getId() == R.id.mailfrom_edit) {
			this.getMailFrom(mMailFrom);

		} else if (v.getId() == R.id.mailto_edit) {
			this.getMailTo(mMailTo);

		} else if (v.getId() == R.id.send) {
			this.startSendingEntry();

		}

	}

	private void show_choosePictureDialog() {

		// With a camera, item 0 of the list starts the camera and item 1 opens the gallery;
		// without a camera the gallery opens directly.
		if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        final String [] items			= new String [] {getResources().getString(R.string.take_picture), getResources().getString(R.string.select_picture)};
	        AlertDialog.Builder builder		= new AlertDialog.Builder(this);
	        builder.setTitle(getResources().getString(R.string.select_picture));
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	            public void onClick( DialogInterface dialog, int item ) {
	                switch(item) {
	                	case 0:
	                		startCamera();
	                		break;
	                	case 1:
	                		choosePictureFromDevice();
	                		break;
	                }
	            }
	        } );
	        final AlertDialog dialog = builder.create();
	        dialog.show();
		} else {
			choosePictureFromDevice();
		}
	}
	
	private void choosePictureFromDevice() {
		// The chosen image comes back as a content Uri in data.getData(), handled under
		// SELECT_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.startActivityForResult(intent, SELECT_IMAGE);
	}

	@SuppressLint("SimpleDateFormat")
	private void startCamera() {
		// Uses "<external storage>/image" if that directory exists, otherwise the public Pictures
		// directory, creating it if needed.
		File storageDir = new File(Environment.getExternalStorageDirectory() + "/image");
		if(!storageDir.exists()){
			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!storageDir.exists()){
				storageDir.mkdirs();	
			}
		}
		// Example name: a shot at 14:05:09 on a given day gets the prefix
		// "wellatix_<yyyyMMdd>_140509". createTempFile then adds its own unique digits before
		// ".jpg".
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	String fileNamePrefix = "wellatix_"+timeStamp;
		try {
			// createTempFile creates the empty target file. Its path is remembered because the
			// SHOOT_PICTURE result reads the photo from that path, not from the returned intent.
			// On IOException the camera is not started.
			File image = File.createTempFile(fileNamePrefix,".jpg",storageDir);
			dirNewPicture = image.getAbsolutePath();
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
			startActivityForResult(takePictureIntent, SHOOT_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reports false when there is no connectivity service or no active network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm != null && cm.getActiveNetworkInfo() != null) ? cm
				.getActiveNetworkInfo().isConnectedOrConnecting() : false;
	}

	private void startSendingEntry() {

		// Checks run in order: missing fields, then the sender format, then the recipient format.
		// checkEmail also shows its own toast when an address fails.
		if (mMailFrom == null || mMailTo == null || mMessage == null) {
			Toast.makeText(this, R.string.send_email_mandatory_error,
					Toast.LENGTH_LONG).show();
			return;

		} else if (!checkEmail(mMailFrom)) {
			Toast.makeText(this, R.string.send_email_from_error,
					Toast.LENGTH_LONG).show();
			return;

		} else if (!checkEmail(mMailTo)) {
			Toast.makeText(this, R.string.send_email_to_error,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (!isOnline()) {
			Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
			return;
		}

		// The dialog cannot be cancelled by the user; its dismissal after sendData is what
		// triggers onDismiss and the result dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage("Sending ...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(this);
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				sendData();
				progressDialog.dismiss();

			}
		}).start();
	}

	/**
	 * Prefills the field with the given text. OK with a valid address stores mMailTo (not
	 * persisted) and shows it; an invalid one reopens the dialog holding what was typed. Cancel
	 * leaves mMailTo unchanged.
	 */
	private void getMailTo(String mail) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.send_my_item);
		alert.setMessage(R.string.mailto);
		final EditText input = new EditText(this);
		input.setText(mail);
		alert.setView(input);
		alert.setPositiveButton(R.string.my_guide_send_ok_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						if (RecommendActivity.this.checkEmail(value)) {
							RecommendActivity.this.mMailTo = value;
							TextView aTextView = (TextView) RecommendActivity.this
									.findViewById(R.id.mailto_text);
							aTextView.setText(mMailTo);
							aTextView.setVisibility(View.VISIBLE);
						} else {
							getMailTo(value);
						}
					}
				});
		alert.setNegativeButton(R.string.my_guide_send_cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.show();
	}

	/**
	 * Same flow as getMailTo, except that a valid sender is also persisted through saveMailFrom,
	 * so it is prefilled on the next creation.
	 */
	private void getMailFrom(String mail) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.send_my_item);
		alert.setMessage(R.string.mailfrom);
		final EditText input = new EditText(this);
		input.setText(mail);
		alert.setView(input);
		alert.setPositiveButton(R.string.my_guide_send_ok_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						if (RecommendActivity.this.checkEmail(value)) {
							RecommendActivity.this.mMailFrom = value;
							RecommendActivity.this.saveMailFrom();

							TextView aTextView = (TextView) RecommendActivity.this
									.findViewById(R.id.mailfrom_text);
							aTextView.setText(mMailFrom);
							aTextView.setVisibility(View.VISIBLE);
						} else {
							getMailFrom(value);
						}
					}
				});
		alert.setNegativeButton(R.string.my_guide_send_cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.show();
	}

	boolean checkEmail(String inputMail) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
		boolean check = pattern.matcher(inputMail).matches();
		if (check == false) {
			Toast.makeText(this, R.string.my_guide_send_email_error,
					Toast.LENGTH_LONG).show();
		}

		return check;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the previous message and picture stay in
		// place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_DESCRIPTION:
				// read the description

				this.mMessage = (String) data.getExtras().get("text");
				TextView aDescrTextView = (TextView) RecommendActivity.this
						.findViewById(R.id.message_text);
				aDescrTextView.setText(mMessage);
				aDescrTextView.setVisibility(View.VISIBLE);
				this.saveMessage();
				break;

			case SELECT_IMAGE:
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					// new timestamp for file names
					Date date = new Date();
					// The current time in milliseconds becomes the base name shared by the
					// full-size file and the thumbnail.
					String filename = String.valueOf(date.getTime());
					try {
						InputStream imageStream = getContentResolver()
								.openInputStream(selectedImage);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						imageStream.close();
						int origHeight = bitmap.getHeight();

						try {
							// scaled down picture for transfer
							FileOutputStream aFileOutputStream = openFileOutput(
									filename + ".jpg", Context.MODE_PRIVATE);
							// Scales to a width of 480 and keeps the aspect ratio. For example,
							// 1920x1080 gives round(1080 * 480 / 1920) = 270, so the result is
							// 480x270.
							int targetWidth = 480;
							Bitmap scaledBitmap = Bitmap
									.createScaledBitmap(
											bitmap,
											targetWidth,
											(int) Math
													.round(origHeight
															* (((double) targetWidth) / bitmap
																	.getWidth())),
											false);
							scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									aFileOutputStream);
							aFileOutputStream.close();

							// thumbnail picture for list UI
							aFileOutputStream = openFileOutput(
									"tn_"  + filename
											+ ".jpg", Context.MODE_PRIVATE);

							// The thumbnail is always 60x40, whatever the source's aspect ratio.
							Bitmap tnb = Bitmap.createScaledBitmap(bitmap, 60,
									40, false);
							tnb.compress(Bitmap.CompressFormat.JPEG, 80,
									aFileOutputStream);
							aFileOutputStream.close();

							// Set only after both files are written; an IOException before this
							// point leaves the earlier picture attached.
							mImageName = String.valueOf(filename);

							// show preview picture of scaled size
							ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
							aImageView.setImageBitmap(scaledBitmap);
							aImageView.setVisibility(View.VISIBLE);

						} catch (IOException e) {
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case SHOOT_PICTURE:
				if(dirNewPicture != null){
					Uri tempUri = Uri.fromFile(new File(dirNewPicture));
					if(tempUri != null){
						// new timestamp for file names
						Date date = new Date();
						String filename = String.valueOf(date.getTime());
						try{
							// Reads the photo's size without decoding pixels, then picks the
							// smaller rounded ratio. For example, a 4000x3000 photo on a 1080x1920
							// screen gives heightRatio round(1.5625) = 2 and widthRatio
							// round(3.70) = 4, so the sample size is 2.
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int deviceWidth = metrics.widthPixels;
							int deviceHight  = metrics.heightPixels;

							int scale = 1;
							BitmapFactory.Options options= new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(dirNewPicture,options);
							int originalHeight = options.outHeight;
							int originalWidth = options.outWidth;
				    		if(originalHeight > deviceHight || originalWidth > deviceWidth){
				    			final int heightRatio = Math.round((float) originalHeight / (float) deviceHight);
				    			final int widthRatio = Math.round((float) originalWidth / (float) deviceWidth);				    
				    			if (heightRatio < widthRatio) {
				    				scale = heightRatio;
				    			} else {
				    				scale = widthRatio;
				    			}
				    		}

							InputStream imageStream = getContentResolver().openInputStream(tempUri);
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inSampleSize = scale;
							// The Rect is an out-parameter for padding, not a crop; inSampleSize 2
							// would decode the example above to about 2000x1500.
							Bitmap decodedBitmap = BitmapFactory.decodeStream(imageStream, new Rect(-1,-1,-1,-1), opt);

							try{
							// scaled down picture for transfer
							FileOutputStream aFileOutputStream = openFileOutput(filename + ".jpg", Context.MODE_PRIVATE);

							// Unlike the gallery path, the camera image is stored at its sampled
							// size, not rescaled to 480 wide.
							decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
							aFileOutputStream.close();
							
							// thumbnail picture for list UI
							aFileOutputStream = openFileOutput("tn_"  + filename
									+ ".jpg", Context.MODE_PRIVATE);

							Bitmap tnb = Bitmap.createScaledBitmap(decodedBitmap, 60, 40, false);
							tnb.compress(Bitmap.CompressFormat.JPEG, 80, aFileOutputStream);
							aFileOutputStream.close();							
							mImageName = String.valueOf(filename);

							// show preview picture of scaled size
							ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimagemyguide);
							aImageView.setImageBitmap(decodedBitmap);
							aImageView.setVisibility(View.VISIBLE);

							} catch (IOException e) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}

	}

	private String getSavedMailFrom() {
		// getPreferences uses a file private to this activity; the keys are "mailfrom" and
		// "message".
		SharedPreferences aPrefs = this.getPreferences(Context.MODE_PRIVATE);
		return aPrefs.getString("mailfrom", null);
	}

	private void saveMailFrom() {
		SharedPreferences.Editor e = this
				.getPreferences(Context.MODE_PRIVATE).edit();
		e.putString("mailfrom", mMailFrom);
		// commit writes synchronously on the calling thread, here the UI thread.
		e.commit();
	}

	private String getSavedMessage() {
		SharedPreferences aPrefs = this.getPreferences(Context.MODE_PRIVATE);
		return aPrefs.getString("message", null);
	}

	private void saveMessage() {
		SharedPreferences.Editor e = this
				.getPreferences(Context.MODE_PRIVATE).edit();
		e.putString("message", mMessage);
		e.commit();
	}

	ProgressDialog progressDialog;
	/**
	 * Response body returned by the multipart request, parsed later by getDialogMessage.
	 */
	String sendResponceMessage;

	/**
	 * The server receives one JSON string in the "data" form field. Here "id" is the current time
	 * in milliseconds and "imagedescription" is a fixed word.
	 */
	private String buildDataJson() {
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("mailto", mMailTo);

			// Falls back to "unknown" when the package lookup fails.
			String version = "unknown";
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(
						getPackageName(), 0);
				version = pInfo.versionName;
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			dataJson.put("bundleversion", version);

			dataJson.put("lang", TTG_App.getLanguage() + "");
			dataJson.put("id", new Date().getTime() + "");
			dataJson.put("imagedescription", "keine");
			dataJson.put("description", mMessage);
			dataJson.put("mailfrom", mMailFrom);

			dataJson.put("contentcode", TTG_App.loadProp(this,
					TTG_App.PROP_CONTENTCODE));
			dataJson.put("pid", getString(R.string.app_partner_id));

			dataJson.put("platform", "android");

		} catch (JSONException e) {
			// A JSONException partway through still returns the fields added so far.
			e.printStackTrace();
		}

		return dataJson.toString();
	}

	/**
	 * Runs on the background thread started by startSendingEntry. The picture, if any, is sent
	 * from private storage as "uploadedfile", and finish() returns the response body.
	 */
	private void sendData() {

		String charset = "UTF-8";
		String requestURL = this.getString(R.string.recommend_url);

		try {
			MultipartUtility multipart = new MultipartUtility(requestURL,
					charset);
			multipart.addHeaderField("User-Agent", "CodeJava");

			multipart.addFormField("data", buildDataJson());

			if (mImageName != null) {
				FileInputStream fis = openFileInput(this.mImageName + ".jpg");
				// add binary file
				multipart.addFilePart("uploadedfile", fis, this.mImageName
						+ ".jpg");
			}

			this.sendResponceMessage = multipart.finish();
			sendingOK = true;

		} catch (IOException ex) {
			ex.printStackTrace();
			// An IOException marks the send as failed, and onDismiss then shows the generic error.
			sendingOK = false;

		}

	}

	/**
	 * Expects a body like {"tm_response":{"status":200}} for success. Status 400 with a "message"
	 * returns the server's text; any other shape, status or parse error gives the generic error
	 * string.
	 */
	private String getDialogMessage() {

		if (sendResponceMessage != null) {

			try {
				JSONObject responceJson = new JSONObject(sendResponceMessage);
				if (!responceJson.isNull("tm_response")) {
					JSONObject tm_responceJson = responceJson
							.getJSONObject("tm_response");
					if (!tm_responceJson.isNull("status")) {
						if (tm_responceJson.getInt("status") == 200) {
							return this.getString(R.string.send_email_ok);

						} else if (tm_responceJson.getInt("status") == 400
								&& !tm_responceJson.isNull("message")) {

							return tm_responceJson.getString("message");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return this.getString(R.string.error_occurred);
	}

	/**
	 * Called by the progress dialog when the sending is done
	 */
	public void onDismiss(DialogInterface dialog) {
		// show result
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// sendingOK is reset after being read, so the next send starts from false.
		if (sendingOK) {
			builder.setMessage(getDialogMessage());
		} else {
			builder.setMessage(R.string.error_occurred);
		}
		sendingOK = false;
		builder.setCancelable(false);
		builder.setPositiveButton("OK", this);
		alert = builder.create();
		alert.show();
	}

	AlertDialog alert;

	/**
	 * Empty handler for the result dialog's OK button; the press itself closes the dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// dirNewPicture starts as an empty string and is replaced only by startCamera.
		if (dirNewPicture != null) {
			outState.putString("dirNewPic", dirNewPicture);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getString returns null when the key was never saved.
		dirNewPicture = savedInstanceState.getString("dirNewPic");
	}
	
}
