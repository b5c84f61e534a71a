/*
 * Collects a feedback message, a sender email and at most one photo, posts them as a multipart
 * request with a JSON data field, and reports the server's answer in a dialog. Email and message
 * persist in this activity's private preferences. A chosen or shot photo is stored as a JPEG plus
 * a 60x40 thumbnail in app-private files, named by a millisecond timestamp kept in mImageName.
 * Message edits and photo picks come back through onActivityResult. Sending runs sendData on a
 * worker thread, and dismissing its progress dialog triggers onDismiss, which reads the sendingOK
 * flag and the response that thread left behind.
 */
package com.wellatix.android.guide;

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

public class FeedbackActivity extends Activity implements  DialogInterface.OnDismissListener, View.OnClickListener, DialogInterface.OnClickListener{
	/**
	 * Request codes for startActivityForResult; SHOOT_PICTURE, declared near the end, completes
	 * the set and must stay distinct from these two.
	 */
	private static final int SELECT_DESCRIPTION = 1;
	private static final int SELECT_IMAGE = 2;
	
	final List<String> StringListe  = new LinkedList<String>();

	protected String mTitle;

	String mMailFrom;
	String mMessage;
	/**
	 * Base name of the stored photo: the full image is name.jpg and the thumbnail tn_name.jpg.
	 * While it is null, sendData attaches no file.
	 */
	String mImageName;
	
	/**
	 * Both are written by the sending thread and read on the UI thread in onDismiss, after the
	 * progress dialog closes.
	 */
	String sendResponceMessage;
	boolean sendingOK = false;
	
	AlertDialog alert;
	ProgressDialog progressDialog;

	String[] countries_codes;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// A "yes" in the hide_title resource removes the title bar.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} 
		
		mTitle=getString(R.string.feedback);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		
		// Either value is null if it was never saved; init replaces a missing or too-short message
		// with the default prompt.
		mMailFrom=getSavedMailFrom();
		mMessage=getSavedMessage();

		if(getActionBar()!=null){
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// init calls setContentView, so it must run after the requestWindowFeature calls above,
		// because window features cannot be requested once content is set.
		init();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The shared menu helper gets first pick, and only items it leaves unhandled reach the
		// switch.
		if(!MenuActionsHelper.onSelect(this, item)){
			// Handle item selection
			switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent=new Intent(FeedbackActivity.this,MenuHelper.getStartActivity(this));
				// Keeps the simple class name with its leading dot and moves it into this app's
				// package. For example, com.other.Start becomes ".Start", which is then appended
				// to the package name.
				String classNameforIntent=intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
				intent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				try {
					startActivity(intent);
				} catch (Exception e) {
					// If the relocated class cannot be started, the class as returned is tried. If
					// that also fails, the name is relocated once more and any exception from this
					// last attempt propagates.
					try {
						intent=new Intent(FeedbackActivity.this,MenuHelper.getStartActivity(this));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} catch (Exception e1){
						classNameforIntent=intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
						intent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				break;

			// Handle standard menu items
			default:
				break;
			}
		}

		// Reports every item as handled, including ones neither the helper nor the switch acted
		// on.
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void init() {
		setContentView(R.layout.main_feedback);
		
		Button btn = (Button) findViewById(R.id.picture_choose);
		btn.setOnClickListener(this);

		ImageView iv = (ImageView) findViewById(R.id.contentdetailimagemyguide);
		Bitmap bitmap=null;
		
		// Shows a previously stored photo when a name is set; a missing or undecodable file is
		// silently ignored.
		if(mImageName!=null){
			try {
				InputStream is=null;
				is = openFileInput(mImageName+".jpg");
				BufferedInputStream bis = new BufferedInputStream(is);
				bitmap = BitmapFactory.decodeStream(bis);
				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		iv.setTag("min");
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mImageName at click time, so the viewer gets whichever photo was chosen
				// last.
				showImpressionView(mImageName);
			}
		});
		
		btn = (Button) findViewById(R.id.mailfrom_edit);
		btn.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.mailfrom_text);
		if(mMailFrom!=null){
			tv.setText(mMailFrom);
		} else {
			tv.setVisibility(View.GONE);
		}
		btn = (Button) findViewById(R.id.message_edit);
		btn.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.message_text);
		// A null message, or one of at most one character, is replaced by the default prompt and
		// stored in mMessage. Sending without editing therefore submits that prompt and passes the
		// mandatory check.
		if((mMessage!=null)&&(mMessage.length()>1)){
			tv.setText(mMessage);
		}else{
			mMessage=getString(R.string.send_email_feedback_text);
			tv.setText(mMessage);
		}
		
		btn = (Button) findViewById(R.id.send);
		btn.setOnClickListener(this);

		setProgressBarIndeterminateVisibility(true);
		// The thread does no work before posting back, so the spinner switched on above is hidden
		// as soon as the UI thread runs the posted task.
		Thread thread = new Thread(new Runnable() {
			public void run() {				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setProgressBarIndeterminateVisibility(false);
					}});
			}
		}, "Loading and calculate");
		thread.start();
	}

	protected void initFooter() {
		// Inflating replaces the stub, so this can only succeed once per layout.
		ViewStub footerStub=(ViewStub)findViewById(R.id.footer_stub);
		footerStub.setLayoutResource(R.layout.footer_text);
		View footerView=footerStub.inflate();

		final TextView footerTextView=(TextView)footerView.findViewById(R.id.footer_text);
		footerTextView.setText(mTitle);
		FooterHelper.adaptHome(this,footerView);
	}

	void showImpressionView(String imagename) {
		Intent intent = new Intent(FeedbackActivity.this, ImpressionViewActivity.class);
		// The resource id is 0, so the viewer has only the image name extra to locate the picture.
		intent.putExtra(BundleId.IMP_RESOURCEID, 0);
		intent.putExtra("ImageName", imagename);
		try {
			startActivity(intent);
		} catch (Exception e) {
			// Same package relocation as the home action, with a single retry and no further
			// fallback.
			String classNameforIntent=intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
			intent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.picture_choose){
			show_choosePictureDialog();
		}else if(v.getId()==R.id.message_edit){
			// The edit screen is expected to return the new text in a "text" extra, which the
			// SELECT_DESCRIPTION branch of onActivityResult reads.
			Intent i_descr = new Intent(FeedbackActivity.this, GetTextActivity.class);
			i_descr.putExtra("tlc.edit.text", mMessage);
			i_descr.putExtra("tlc.edit.headline", getString(R.string.message));
			startActivityForResult(i_descr,SELECT_DESCRIPTION);
		}else if(v.getId()==R.id.mailfrom_edit){
			getMailFrom(mMailFrom);
		}else if(v.getId()==R.id.send){
			startSendingEntry();
		}
	}

	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service or no active network. A network that
        // is still connecting counts as online.
        if(cm!=null&&cm.getActiveNetworkInfo()!=null)
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        else
            return false;
	}
	
	private void startSendingEntry(){
		
		// Checks run in order: both fields present, valid email, then connectivity. The first
		// failure shows a toast and stops, and checkEmail shows its own toast as well.
		if((mMailFrom==null)||(mMessage==null)){
			Toast.makeText(FeedbackActivity.this, R.string.send_email_mandatory_error,
					Toast.LENGTH_LONG).show();
		}else {
			if(!checkEmail(mMailFrom)){
				Toast.makeText(FeedbackActivity.this, R.string.send_email_from_error,
						Toast.LENGTH_LONG).show();
			} else {
				if(!isOnline()){
					Toast.makeText(this, "Internet Problem", Toast.LENGTH_LONG).show();
				} else {
					// The dialog cannot be cancelled, so only the dismiss call in the worker
					// thread closes it, and that dismissal fires onDismiss here.
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Sending ...");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.setOnDismissListener(this);
					progressDialog.show();
					
					// start thread
					new Thread(new Runnable() {
						public void run() {
							sendData();
							// Runs only after sendData has set sendingOK and the response, so
							// onDismiss sees the finished result.
							progressDialog.dismiss();
						}
					}).start();
				}
			}
		}
	}
	
	private void getMailFrom(String mail) {

		// The dialog is prefilled with the given address. A rejected entry reopens the dialog with
		// the same text so it can be corrected, and Cancel leaves the current address unchanged.
		AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackActivity.this);

		alert.setTitle(R.string.send_my_item);
		alert.setMessage(R.string.mailfrom);

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(mail);
		alert.setView(input);

		alert.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if(checkEmail(value)){
					mMailFrom=value;
					saveMailFrom();
					TextView tv = (TextView)findViewById(R.id.mailfrom_text);
					tv.setText(mMailFrom);
					tv.setVisibility(View.VISIBLE);
				} else {
					getMailFrom(value);
				}
			}
		});

		alert.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	boolean checkEmail(String input) {
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
		boolean isMatch = pattern.matcher(input).matches();
		// Shows a toast as a side effect on every mismatch, so callers do not need to report the
		// error themselves.
		if(!isMatch){
			Toast.makeText(FeedbackActivity.this, R.string.my_guide_send_email_error, Toast.LENGTH_LONG).show();
		}
		return isMatch;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled edits, picks or shots leave the current message and photo unchanged.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case SELECT_DESCRIPTION:
				mMessage = (String) data.getExtras().get("text");
				TextView tw = (TextView)findViewById(R.id.message_text);
				tw.setText(mMessage);
				tw.setVisibility(View.VISIBLE);
				saveMessage();
				break;
			case SELECT_IMAGE:
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					Date newDate = new Date();
					long timeMs = newDate.getTime();
					
					// The current time in milliseconds gives the file base name; for example,
					// 1234567890123 yields 1234567890123.jpg and tn_1234567890123.jpg.
					String name=String.valueOf(timeMs);

					try {
						InputStream bmpStream;
						bmpStream = getContentResolver().openInputStream(selectedImage);
						Bitmap bitmap = BitmapFactory.decodeStream(bmpStream);
						bmpStream.close();
						
						int bitmaph = bitmap.getHeight();
						int bitmapw = bitmap.getWidth();

						try {
							FileOutputStream fos = this.openFileOutput(name+".jpg", Context.MODE_PRIVATE);
							// Scales to a width of 480 and keeps the aspect ratio. For example,
							// 1920x1080 gives a height of round(1080*0.25) = 270, so the stored
							// image is 480x270.
							Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 480, (int)Math.round(bitmaph*(480.0/bitmapw)), false);
							scaled.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();

							fos = this.openFileOutput("tn_"+name+".jpg", Context.MODE_PRIVATE);
							// The thumbnail is always 60x40, whatever the source aspect ratio.
							Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 60, 40, false);
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();
							
							// The name is switched only after both files are written. An
							// IOException is swallowed and keeps the previous photo, although a
							// full image already written stays on disk.
							mImageName=String.valueOf(name);
							ImageView iv = (ImageView)findViewById(R.id.contentdetailimagemyguide);
							iv.setImageBitmap(scaled);
							iv.setVisibility(View.VISIBLE);

						} catch (IOException e) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case SHOOT_PICTURE:
				if (dirNewPicture != null){
					Uri selectedImageFile = Uri.fromFile(new File(dirNewPicture));
					if (selectedImageFile != null) {
						Date newDate = new Date();
						long timeMs = newDate.getTime();
						String name=String.valueOf(timeMs);

						try {
							// A bounds-only decode measures the photo without loading pixels, and
							// the smaller rounded ratio to the screen size becomes the sample
							// size. For example, a 4000x3000 photo on a 1080x1920 screen gives
							// ratios 4 and 2, so it is decoded at 2000x1500.
							int inSampleSize=1;
							DisplayMetrics displaymetrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

							int deviceWidth = displaymetrics.widthPixels;
							int deviceHeight= displaymetrics.heightPixels;
							BitmapFactory.Options options=new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(dirNewPicture,options);
							int imageHeight = options.outHeight;
							int imageWidth = options.outWidth;

							if (imageHeight > deviceHeight || imageWidth > deviceWidth) {
								int widthRatio = Math.round((float) imageWidth / (float) deviceWidth);
								int heightRatio = Math.round((float) imageHeight / (float) deviceHeight);
								inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
							}

							InputStream bmpStream;
							bmpStream = getContentResolver().openInputStream(selectedImageFile);

							BitmapFactory.Options optionsLoad = new BitmapFactory.Options();
							optionsLoad.inSampleSize=inSampleSize;
							Bitmap bitmap=BitmapFactory.decodeStream(bmpStream,new Rect(-1, -1, -1, -1),optionsLoad);

							try {
								FileOutputStream fos = this.openFileOutput(name+".jpg", Context.MODE_PRIVATE);
								// Unlike the gallery branch, the camera photo is stored at its
								// sampled size and is not rescaled to a width of 480.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
								fos.close();

								fos = this.openFileOutput("tn_"+name+".jpg", Context.MODE_PRIVATE);
								Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 60, 40, false);
								thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos);
								fos.close();

								mImageName=String.valueOf(name);
								ImageView iv = (ImageView)findViewById(R.id.contentdetailimagemyguide);
								iv.setImageBitmap(bitmap);
								iv.setVisibility(View.VISIBLE);
							} catch (IOException e) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				// The camera case has no break of its own and falls into default, which only
				// breaks.
				default:
				break;
			}
		}
	}
	
	private String getSavedMailFrom(){
		// getPreferences uses a file private to this activity, so these values are not shared with
		// other screens.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		return preferences.getString("mailfrom", null);
	}
	
	private void saveMailFrom() {
		SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
		e.putString("mailfrom", mMailFrom);
		// commit writes synchronously on the UI thread before returning.
		e.commit();
	}

	private String getSavedMessage(){
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		return preferences.getString("message", null);
	}
	
	private void saveMessage() {
		SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
		e.putString("message", mMessage);
		e.commit();
	}

	private String buildDataJson(){
		JSONObject dataJson=new JSONObject();

		// Remains "unknown" if the package lookup fails.
		String version="unknown";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			dataJson.put("bundleversion", version);
			dataJson.put("lang", ""+TTG_App.getLanguage());
			// The id is the current time in milliseconds. The image description is always the
			// fixed text, even when a photo is attached.
			dataJson.put("id", ""+new Date().getTime());
			dataJson.put("imagedescription", "keine");
			dataJson.put("description",mMessage);
			dataJson.put("mailfrom", mMailFrom);
			dataJson.put("contentcode", TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE));
			dataJson.put("pid", getString(R.string.app_partner_id));
			dataJson.put("platform", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dataJson.toString();
	}

	/**
	 * Runs on the worker thread started in startSendingEntry. It sends the JSON as form field
	 * "data" and, if a photo is set, the full image as "uploadedfile". Whatever finish returns is
	 * kept as the response; an IOException leaves sendingOK false.
	 */
	private void sendData() {
		String charset = "UTF-8";

		try {
			MultipartUtility multipart = new MultipartUtility(getString(R.string.feedback_url), charset);
			multipart.addHeaderField("User-Agent", "CodeJava");
			multipart.addFormField("data", buildDataJson());
			
			if(mImageName!=null){
				InputStream is= openFileInput(mImageName+".jpg");
				multipart.addFilePart("uploadedfile",is,mImageName+".jpg");
			}
	
			String response=multipart.finish();
			sendResponceMessage=response;

			sendingOK = true;
		} catch (IOException e1) {
			e1.printStackTrace();
			sendingOK = false;
		}
	}
	
	/**
	 * Expects a body shaped like {"tm_response":{"status":200}}. Status 200 yields the success
	 * text, status 400 with a message yields that server message, and anything else, including
	 * unparsable JSON, yields the generic error.
	 */
	private String getDialogMessage(){
		if (sendResponceMessage!=null){
			try {
				JSONObject responceJson=new JSONObject(sendResponceMessage);
				if(!responceJson.isNull("tm_response")){
					JSONObject tm_response=responceJson.getJSONObject("tm_response");
					if(!tm_response.isNull("status")){
						if(tm_response.getInt("status")==200){
							return getString(R.string.send_email_ok);
						} else if((tm_response.getInt("status")==400)&&!tm_response.isNull("message")){
							return tm_response.getString("message");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getString(R.string.error_occurred);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(sendingOK){
			builder.setMessage(getDialogMessage());
		} else {
			builder.setMessage(R.string.error_occurred);
		}
		// Resets the flag so the next send starts from failure until sendData proves otherwise.
		sendingOK=false;
		builder.setCancelable(false);
	    // The OK listener is this activity's empty dialog handler, so the button only closes the
	    // dialog.
	    builder.setPositiveButton("OK", this);
	    alert = builder.create();
	    alert.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Absolute path of the file the camera writes to. It is kept in instance state so it is still
	 * known if the activity is recreated while the camera app is in front.
	 */
	private String dirNewPicture ="";
	private static final int SHOOT_PICTURE = 8;
	
    private void show_choosePictureDialog() {
    	// Without a camera, the gallery picker opens directly and no choice is shown.
    	boolean canTakePic=getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

    	if(canTakePic){
    		CharSequence allposibleActions[] = new CharSequence[]{
    				getResources().getString(R.string.take_picture), getResources().getString(R.string.select_picture)};


    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getResources().getString(R.string.select_picture));
    		builder.setItems(allposibleActions,
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int option) {
    						// Option indexes follow the array order: 0 takes a picture, 1 selects
    						// one.
    						switch (option) {
    						case 0:
    							startCamera();
    							break;
    						case 1:
    							choosePictureFromDevice();
    							break;
    						}
    					}
    				});
    		AlertDialog alert = builder.create();
    		alert.show();
    	    } else {
    	    	choosePictureFromDevice();
    	    }
	}

    
	private void startCamera(){
		File picDirectory;
		
		// An existing image folder at the external storage root is preferred; otherwise the public
		// Pictures directory is used and created if missing.
		File imageDir=new File(Environment.getExternalStorageDirectory() + "/" + "image");
		if(!imageDir.exists()){
			File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!storageDir.exists())
				storageDir.mkdirs();
			picDirectory=storageDir;
		} else {
			picDirectory=imageDir;
		}
		
		//Erstelle Bild
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		final String ts=format.format(new Date());
		final String imageFileName = "guidephoto"+"_"+ts;
		try {
			// createTempFile inserts generated characters between the timestamped prefix and .jpg,
			// so repeated shots in the same second still get distinct files.
			File file= File.createTempFile(imageFileName, ".jpg", picDirectory);
			// The path must be stored before launching, because the camera's result carries no
			// file location and the SHOOT_PICTURE branch reads the photo from this path.
			dirNewPicture=file.getAbsolutePath();
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(i, SHOOT_PICTURE);

		} catch (IOException e) {
			// On failure, no camera is started and the previous path stays in place.
			e.printStackTrace();
		}

	}
	
	private void choosePictureFromDevice(){
		// The picker returns a content URI, which the SELECT_IMAGE branch opens through the
		// content resolver.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, SELECT_IMAGE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(dirNewPicture !=null){
			outState.putString("dirNewPic", dirNewPicture);
	    } 
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// getString returns null if the key was never saved, and the camera branch then skips
		// processing.
		dirNewPicture = savedInstanceState.getString("dirNewPic");
	}
	
}
