/*
 * An augmented-reality camera screen with a radar that places location-aware travel items around
 * the user's position. onCreate reads the point cap, deletes old temporary images and asks whether
 * to simulate the position. The answer sets the simulate flag and runs init, which loads items
 * from the contents named by the incoming item, sorts them by distance, turns them into GeoObjects
 * of a World and binds that World to the fragment and the radar. Later the seek bar maps its
 * progress to a render and radar distance, and the filter dialog toggles categories in _selections
 * and rebuilds the World. The photo button focuses, captures and optionally saves a picture named
 * after the object in the screen centre. myLocation, mWorld, picture, poiOnScreen, sorts and
 * _selections are shared across these callbacks, and every listener that uses them is registered
 * in init.
 */
package com.wellatix.android.guide.ar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.beyondar.android.util.location.BeyondarLocationManager;
import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The activity is itself the seek bar listener and the GeoObject click listener; init registers it
 * for both.
 */
@SuppressLint("NewApi")
public class ARViewWithRadarActivity extends FragmentActivity implements 
		OnSeekBarChangeListener, OnClickBeyondarObjectListener {
	
	/**
	 * Chosen in the start dialog. When true, the World sits at the first item of "lage.tlc"
	 * instead of a device position, and every location step below branches on it.
	 */
	private boolean simulate = false;
	/** The World is where we will put all our GeoObjects */
	private World mWorld;
	/**
	 * Looked up only in init, so it stays null until the start dialog is answered; onResume checks
	 * for that.
	 */
	private BeyondarFragmentSupport mBeyondarFragment;	
	
	/** Used to show the distance */
	private TextView mTextviewMaxDistance;
	/**
	 * Progress runs 0..100 and onProgressChanged maps it to kilometres.
	 */
	private SeekBar mSeekBarMaxDistance;
	
	/** A plugin to show a radar with all the available GeoObjects */
	private RadarWorldPlugin mRadarPlugin;
	private RadarView mRadarView;
	/**
	 * The device or simulated position that the distances and the World location are derived from;
	 * each GNSS status event replaces it.
	 */
	private Location myLocation;
	private LocationManager lm;
	/**
	 * Source of the simulated position; assigned in init only when simulate is true.
	 */
	private TravelItem lageItem = null;
	private OrientationEventListener mOrientationListener;
	private boolean visibility;
	private ImageView filter;
	private ImageView photo;
	/**
	 * The item passed in the launching intent; its contents name the content resources to load.
	 */
	private TravelItem mAround;
	/**
	 * Location-aware items, sorted by ascending distance before markers are built from them.
	 */
	private List<TravelItem> mAllItems;
	/**
	 * cleanTempFolder deletes only the files whose names start with this prefix.
	 */
	private static final String TMP_IMAGE_PREFIX = "viewImage_";
	private Context context;
	/**
	 * JPEG bytes of the last capture; non-null only while the save dialog is waiting for an
	 * answer.
	 */
	private byte[] picture;
	/**
	 * One label per loaded content that has an intro item: its first type, or else its headline.
	 * These are the filter dialog's entries.
	 */
	private Vector<String> sorts;
	/**
	 * Parallel to sorts and all true at first; a false entry drops that content's items on the
	 * next refresh.
	 */
	private boolean[] _selections;
	private ImageView showPois;
	/**
	 * Objects under the screen centre when the photo button was pressed; the first one names the
	 * saved file.
	 */
	private List<BeyondarObject> poiOnScreen ;
	/**
	 * Cap passed to getMarkers, taken from a string resource where "no_max" means 100.
	 */
	private int maxPois;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The resource must be "no_max" or a decimal number; any other text makes parseInt throw
		// NumberFormatException.
		String max_show_around = getString(R.string.max_show_Around);
		if (max_show_around.equals("no_max")) {
			maxPois = 100;
		} else {
			maxPois = Integer.parseInt(max_show_around);
		}
		// Clears leftovers before any new capture can happen.
		cleanTempFolder();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_camera_with_radar);
		// Tablets stay in landscape; the orientation listener and the radar rotation at the end of
		// init also branch on this.
		if (TabletHelper.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS fix is tried here; if it is null and the user does not simulate, init falls
		// back to network and then passive.
		myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Only a warning: the start dialog still follows, and simulating works without any fix.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || myLocation == null) {
			Toast.makeText(this, getString(R.string.ar_gps_no), Toast.LENGTH_LONG).show();
		}
		// init waits for the dialog answer, so the views and the World stay unset until then.
		chooseIfSimulate();
		
	}
	
	/**
	 * Both buttons dismiss the dialog and call init and differ only in the simulate flag. Because
	 * the dialog is cancelable, back or a tap outside closes it without calling init, and the
	 * screen then has no World.
	 */
	private void chooseIfSimulate() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(getString(R.string.ar_demo));
		builder1.setCancelable(true);
		builder1.setPositiveButton(
		    getString(R.string.ar_simulate_location),
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		            simulate = true;
		            init();
		        }
		    });
		builder1.setNegativeButton(
		    getString(R.string.ar_use_last_location),
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		            simulate = false;
		            init();
		        }
		    });
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
	
	/**
	 * Must run only after simulate is set, since the location choice and the World position read
	 * it.
	 */
	private void init() {
        // Keeps the button icons upright on a turned phone: 250..290 degrees rotates them by 90,
        // 70..110 by 270, and anything else resets them to 0. The radar takes the raw orientation
        // angle. Tablets are skipped here because they are fixed to landscape and their radar gets
        // 270 at the end of init.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
            public void onOrientationChanged(int orientation) {
						if (!TabletHelper.isTablet(context)) {
							if (orientation <= 290 && orientation >= 250) {
								filter.setRotation(90);
								photo.setRotation(90);
							} else if (orientation <= 110 && orientation >= 70) {
								filter.setRotation(270);
								photo.setRotation(270);
							} else {
								filter.setRotation(0);
								photo.setRotation(0);
							}
							mRadarView.setRotation(orientation);
						}
            }   
        };
       
        // The listener is enabled only when the device can report orientation.
        if(mOrientationListener.canDetectOrientation()){
        	mOrientationListener.enable();
        }else{
        	mOrientationListener.disable();
        }
        visibility = true;
        
        filter = (ImageView) findViewById(R.id.btn_filter);
        filter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
    
        // The photo button first records the objects under the centre, then sets auto focus and
        // captures only after focusing succeeds.
        photo = (ImageView) findViewById(R.id.btn_photo);
        photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		// Get the objects in the centre of the screen to name the photo
				poiOnScreen = mBeyondarFragment.getBeyondarObjectsOnScreenCoordinates(
						mBeyondarFragment.getCameraView().getMeasuredWidth() / 2,
						mBeyondarFragment.getCameraView().getMeasuredHeight() / 2);
				// Setting the focus mode throws on cameras without auto focus, and the catch
				// handles that case.
				try {
		    		// Autofocus on centre position
		    		Camera.Parameters params = mBeyondarFragment.getCameraView().getCamera().getParameters();
		    		params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		    		mBeyondarFragment.getCameraView().getCamera().setParameters(params);	
		        } catch (Exception e) {
		    		// No auto focus: the picture is taken right away, and no focus run follows.
		    		takePicture();
		    		return;
		        }
	    		// The capture starts from the focus callback, so it happens after the lens has
	    		// settled.
	    		mBeyondarFragment.getCameraView().getCamera().autoFocus(new AutoFocusCallback() {
					
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						// A failed focus takes no picture; the user has to press the button again.
						if (success) {
				       		takePicture();
						}
					}
				});
			}
		});
				
		/** Find and save our views */
		mBeyondarFragment = (BeyondarFragmentSupport)getSupportFragmentManager().findFragmentById(R.id.beyondarFragment);
		mTextviewMaxDistance = (TextView)findViewById(R.id.textMaxDistance);
		mSeekBarMaxDistance = (SeekBar)findViewById(R.id.seekBarMaxDistance);
		mRadarView = (RadarView) findViewById(R.id.radarView);
		// The launching intent must carry the item under "tlc.travelitem"; loadAllWithLocation
		// reads its contents right below.
		mAround = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
		// Also refills sorts and _selections, which the filter dialog uses.
		mAllItems = loadAllWithLocation(getResources());
		// Determine the current or the simulated location
		if (!simulate) {
			// Fallback chain for a real position: GPS from onCreate, then network, then passive.
			if (myLocation==null) {
				myLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (myLocation==null) {
				myLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
			// With no position at all, the method returns before the World, the radar, the seek
			// bar listener and the click listener are set up, so those controls have no effect.
			if (myLocation == null) {
				Toast.makeText(this, getString(R.string.ar_no_last_position), Toast.LENGTH_LONG).show();
				filter.setVisibility(View.GONE);
				if (showPois != null) {
					showPois.setVisibility(View.GONE);
				}
				photo.setVisibility(View.GONE);
				return;
			}
		} else {
			try {
				// The first item of "lage.tlc" supplies the simulated position; read failures are
				// only printed.
				lageItem = TravelContentRepository.readContent(this, "lage.tlc").getTravelItems().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A plain Location holding only latitude and longitude under the provider name
			// "manual".
			Location loc = new Location("manual");
			loc.setLatitude(lageItem.getLatitude());
			loc.setLongitude(lageItem.getLongitude());
			myLocation = loc;
		}
		// Called before the sort, which compares each item's getDistanceInMetre.
		LocationHelper.calculateDistance(mAllItems, myLocation);
		// Ascending by distance, so an item 120 m away comes before one 800 m away.
		Collections.sort(mAllItems, new Comparator<TravelItem>() {
		    @Override
			public int compare(TravelItem arg0, TravelItem arg1) {
		    	Integer thisVal = arg0.getDistanceInMetre();
		    	Integer anotherVal = arg1.getDistanceInMetre();
		        return ( thisVal.compareTo(anotherVal));
		    }
		});
		DataSourceTIGeoObjects localData = new DataSourceTIGeoObjects(getResources(),mAllItems, this);
		// The sorted items and maxPois go to the data source, which returns the GeoObjects for the
		// World.
		List<GeoObject> mMarkers = localData.getMarkers(maxPois);
		mWorld = new World(this);
		
		// Adds the markers in reverse order: the last one in the list is added first and the first
		// one is added last.
		for (int i = mMarkers.size()-1; i >=0; i--) {
			mWorld.addBeyondarObject(mMarkers.get(i));

		}
		
		/** Create the radar plugin and add it to the World */
		mRadarPlugin = new RadarWorldPlugin(this);
		
		/** Connect the radar with the plugin */
		mRadarPlugin.setRadarView(mRadarView);
		
		/** Change the max distance */
		mRadarPlugin.setMaxDistance(1000);

		/** Add the plugin to the World */
		mWorld.addPlugin(mRadarPlugin);
		
		/**
		 * Set the onClickBeyondarObjectListener so we will know when the user
		 * click over a GeoObject
		 */
		mBeyondarFragment.setOnClickBeyondarObjectListener(this);
		
		/**
		 * Set the world to the BeyondarFragment. If this fails, announce to
		 * the user that the AR is not available.
		 */
		try {
			mBeyondarFragment.setWorld(mWorld);
		} catch (IllegalStateException ise) {
	        Toast.makeText(this, "Augmented Reality ist auf ihrem Gerät leider nicht verfügbar. "+ise.getMessage(), Toast.LENGTH_LONG).show();
	        finish();
	    }
		
		// Hides the frame rate counter.
		mBeyondarFragment.showFPS(false);
		// Registered before setProgress, so setProgress(25) fires onProgressChanged: 25 maps to 1
		// km, which sets a 1000 m radar and render distance, a distance factor of 50 and a
		// correction of 125, the same values set right below.
		mSeekBarMaxDistance.setOnSeekBarChangeListener(this);
		/** Max distance to the GeoObjects */
		mSeekBarMaxDistance.setMax(100);
		mSeekBarMaxDistance.setProgress(25);
		
		// Do not push overlapping GeoObjects away from each other.
		mBeyondarFragment.setPushAwayDistance(0);
		
		/**
		 * By setting the distance factor we are changing the position where the
		 * GeoObjects appears.
		 */
		mBeyondarFragment.setDistanceFactor(50);
		
		/**
		 * Translate to the left and right the GeoObject icon when is over the
		 * radar. (In situations when we have two GeoObjects next to each other with
		 * the same distance and degree this could help to differentiate them)
		 */
		mRadarView.setCorrectionFactor(125);

		// Enable the location update.
		if (!simulate) {
			// A real position: the library gets the LocationManager, the World starts at
			// myLocation, and the World is registered for location updates.
			BeyondarLocationManager.setLocationManager(lm);
			mWorld.setLocation(myLocation);
			BeyondarLocationManager.addWorldLocationUpdate(mWorld);
		} else {
			// A simulated position: the World stays at the fixed coordinates.
			mWorld.setGeoPosition(lageItem.getLatitude(), lageItem.getLongitude());
		}
		// On every GPS status event, the World is rebound to the freshest last known location from
		// GPS, then network, then passive. (GnssStatus: the GpsStatus listener throws on targets
		// from Android 11 on.)
		lm.registerGnssStatusCallback(new GnssStatus.Callback() {
			
			@Override
			public void onStarted() {
				onGpsStatusChanged();
			}

			@Override
			public void onStopped() {
				onGpsStatusChanged();
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				onGpsStatusChanged();
			}

			@Override
			public void onSatelliteStatusChanged(GnssStatus status) {
				onGpsStatusChanged();
			}

			// Called on every satellite status change, so the last-known lookup and the World
			// rebinding repeat often while GNSS is active.
			private void onGpsStatusChanged() {
				if (!simulate) {
					myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (myLocation==null) {
						myLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (myLocation==null) {
						myLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					}
					BeyondarLocationManager.setLocationManager(lm);
					mWorld.setLocation(myLocation);
					BeyondarLocationManager.addWorldLocationUpdate(mWorld);
				} else {
					mWorld.setGeoPosition(lageItem.getLatitude(), lageItem.getLongitude());
				}
			}
		});
		
		// takePicture needs the camera, so the photo button is hidden when there is none.
		if (mBeyondarFragment.getCameraView().getCamera() == null) {
			photo.setVisibility(View.GONE);
		}
		// The tablet radar gets a fixed rotation, matching the landscape orientation and the
		// listener that skips tablets.
		if (TabletHelper.isTablet(this)) {
			mRadarView.setRotation(270);
		}
	}
 
	
	/**
	 * Captures the image from the camera and shows an AlertDialog asking
	 * whether to save the picture or not.
	 */
	private void takePicture() {
		// Android stops the camera preview after takePicture, so both dialog buttons and a cancel
		// (back or a tap outside) restart it.
		mBeyondarFragment.getCameraView().getCamera().takePicture(null, null,new PictureCallback() {

			// The callback is passed in the third takePicture slot, the JPEG one, so data holds
			// the compressed image.
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				picture = data;
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setMessage(getString(R.string.save_picture));
				builder1.setCancelable(true);
				builder1.setPositiveButton(
				    getString(R.string.dialog_yes),
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            savePicture();
				            mBeyondarFragment.getCameraView().getCamera().stopPreview();
				            mBeyondarFragment.getCameraView().getCamera().startPreview();
				            // Cleared before dialog.cancel, which also triggers the cancel
				            // listener, so the preview is not restarted a second time.
				            picture = null;
				            dialog.cancel();
				        }
				    });
				builder1.setNegativeButton(
				    getString(R.string.dialog_no),
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            mBeyondarFragment.getCameraView().getCamera().stopPreview();
				            mBeyondarFragment.getCameraView().getCamera().startPreview();
				            picture = null;
				            dialog.cancel();
				        }
				    });
				builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    public void onCancel(DialogInterface dialog) {
				        // Back or a tap outside counts as "no". The buttons have cleared picture already.
				        if (picture != null) {
				            mBeyondarFragment.getCameraView().getCamera().stopPreview();
				            mBeyondarFragment.getCameraView().getCamera().startPreview();
				            picture = null;
				        }
				    }
				});
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		});
	}

	
	/**
	 * Saves the picture to the path given by getPictureDestination().
	 */

	private void savePicture() {
    	// Writes only while a capture is pending; an IOException from getPictureDestination is
    	// caught and logged below.
    	if (picture != null) {
    		FileOutputStream outStream = null;
    		try {
    			String destination = getPictureDestination();
    			outStream = new FileOutputStream(destination);
			    outStream.write(picture);
			    outStream.close();
			 } catch (FileNotFoundException e) {
				 Log.d("CAMERA", e.getMessage());
			 } catch (IOException e) {
				 Log.d("CAMERA", e.getMessage());
			 }
    	}
    }

	/**
	 * Creates a path under which the picture of the camera will be stored.
	 * 
	 * If the directory /image does not exist, the public pictures directory
	 * is used and created if needed.
	 * The file name is the headline of the object in the centre of the screen
	 * (or "wellatix") followed by a time stamp.
	 * 
	 * @return the absolute path of the new picture file
	 */
	private String getPictureDestination() throws IOException {
		// An existing "/image" folder on external storage is preferred; otherwise the public
		// pictures directory is used and created if it is missing.
		File storageDir = new File(Environment.getExternalStorageDirectory() + "/image");
		if (!storageDir.exists()) {
			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		    if (!storageDir.exists()) {
		    	storageDir.mkdirs();
		    }	
		}
		 // Formats the time as yyyyMMdd_HHmmss in the default locale and time zone.
		 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		 
	     String place = "wellatix";
	     // Filled by the photo button before the capture. The cast expects the centre object to be
	     // a TravelItemGeoObject.
	     if (poiOnScreen.size() >=1) {
		     TravelItemGeoObject tigo = (TravelItemGeoObject) poiOnScreen.get(0);
		     // A path separator in the headline would make the name a path.
		     place = tigo.getTravelItem().getHeadline().replace(File.separatorChar, '-');
	     }
	     // For example, the headline "Old Town/Harbour" gives the prefix "Old Town-Harbour_"
	     // followed by the time stamp.
	     String imageFileName = place + "_" + timeStamp;
	     File image = null;
		 try {
			 // createTempFile puts a generated number between the prefix and ".jpg", which keeps
			 // names unique. The prefix must have at least three characters, or it throws
			 // IllegalArgumentException.
			 image = File.createTempFile(imageFileName, ".jpg", storageDir);
		 } catch (IOException e) {
             e.printStackTrace();
             // savePicture logs it; there is no file to write to.
             throw e;
         }
	     String dirNewPicture = image.getAbsolutePath();
	     return dirNewPicture;
	}
	
	
	/**
	 * Rebuilds the World after a filter change, with the same steps as init but using the current
	 * myLocation; when simulating it reads "lage.tlc" again into a local variable.
	 */
	private void initWorldRefresh() {
		// Removes the old objects so that only the filtered ones are added below.
		mWorld.clearWorld();
		LocationHelper.calculateDistance(mAllItems, myLocation);
		Collections.sort(mAllItems, new Comparator<TravelItem>() {
			@Override
			public int compare(TravelItem arg0, TravelItem arg1) {
				Integer thisVal = arg0.getDistanceInMetre();
				Integer anotherVal = arg1.getDistanceInMetre();
				return (thisVal.compareTo(anotherVal));
			}
		});
		DataSourceTIGeoObjects localData = new DataSourceTIGeoObjects(getResources(), mAllItems, this);
		List<GeoObject> mMarkers = localData.getMarkers(maxPois);
		
		for (int i = mMarkers.size()-1; i >=0; i--) {
			mWorld.addBeyondarObject(mMarkers.get(i));
		}
		// Enable the location update.
		if (!simulate) {
			BeyondarLocationManager.setLocationManager(lm);
			mWorld.setLocation(myLocation);
			BeyondarLocationManager.addWorldLocationUpdate(mWorld);
		} else {
			TravelItem lageItem = null;
			try {
				lageItem = TravelContentRepository.readContent(this, "lage.tlc").getTravelItems().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mWorld.setGeoPosition(lageItem.getLatitude(), lageItem.getLongitude());
		}
	}
	

	
	/**
	 * Called when the max distance has changed
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Only the distance seek bar is handled.
		if (seekBar == mSeekBarMaxDistance ) {
			/** We will map the progress with a piecewise linear function */
            float result;
			// Maps progress 0..100 piecewise and without jumps onto 0..100 km: 25 gives 1 km, 50
			// gives 10 km, 75 gives 30 km, 100 gives 100 km. Example: 10 gives 0.4 km.
			if (progress <= 25) {
                float percent = progress / 25f;
                result = 1f * percent;

            } else if (progress <= 50) {
                float percent = (progress - 25f) / 25f;
                result = 1f + (9f * percent);

            } else if (progress <= 75) {
                float percent = (progress - 50f) / 25f ;
                result = 10f + (20f * percent);

            } else {
                float percent = (progress - 75f) / 25f ;
                result = 30f  + (70f * percent);
            }
			
			// Truncates to two decimals instead of rounding, so 0.4567 becomes 0.45.
			result = ((int)(result * 100)) / 100f;
			
			// Progress 25 shows " 1.0km".
			mTextviewMaxDistance.setText(" "+ result + "km");
			
			/** Change the radar distance */
			mRadarPlugin.setMaxDistance(result * 1000f);
			
			// Both scale linearly with progress: 25 gives 50 and 125, the values init starts with.
			mBeyondarFragment.setDistanceFactor(progress * 2);
			mRadarView.setCorrectionFactor(progress * 5);
			/**
			 * Now the BeyondarFragment can show the elements that are between
			 * 0 and result * 1000 f
			 */
			mBeyondarFragment.setMaxDistanceToRender(result * 1000f);
		}
	}

	/**
	 * Empty, as the interface requires.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	/**
	 * Empty, as the interface requires.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	/**
	 * Called when a GeoObject is clicked
	 */
	@Override
	public void onClickBeyondarObject(ArrayList<BeyondarObject> beyondarObjects) {
		
		// Only the first tapped object counts, and only when it is a TravelItemGeoObject; any
		// other object is ignored.
		if (beyondarObjects.get(0) instanceof TravelItemGeoObject) {
			markerTouched((TravelItemGeoObject)beyondarObjects.get(0));
	    }
	}
    
    /**
     * The part of each content entry before its first "%" names a resource, loaded as lowercase
     * plus ".tlc"; for example "Museums%x" loads "museums.tlc". Any exception, including an entry
     * without "%", ends the loop and keeps the items gathered so far.
     */
    private List<TravelItem> loadAllWithLocation(Resources pResources) {
    	// Reset on each full load, so the labels match this load only.
    	sorts = new Vector<String>();
    	List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
    	try {
		    final String[] aAroundResources = mAround.getContents();
		    for (int i=0; i< aAroundResources.length; i++) {
            	String aAroundResource = aAroundResources[i] ;
            	final String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));

				TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName.toLowerCase() + ".tlc");
				TravelItem introItem = aTravelContent.getIntroItem();
				// A content gets a label only if it has an intro item with a type or a headline.
				if (introItem != null) {
					if (introItem.getTypes() != null && introItem.getTypes().length > 0) {
				    	sorts.add(introItem.getTypes()[0]);
				    } else if (introItem.getHeadline() != null) {
				    	sorts.add(introItem.getHeadline());
					}
				}
		    	
		    	if (null != aTravelContent && null != aTravelContent.getTravelItems()) {
		        	List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
		        	Iterator<TravelItem> aIter = aTravelItems.iterator();
		        	while (aIter.hasNext()) {
		        		TravelItem aTravelItem = aIter.next();
		        		// Only items flagged as around are kept, each tagged with the name of its
		        		// source resource.
		        		if (aTravelItem.isAround()) {
		        			aTravelItem.setFromForPinn(aResourceName);
		        			aLocationAwareItems.add(aTravelItem);
		        		}
		        	} 
		        }
		    } 
		} catch (Exception e) {
			//Intentionally do nothing here
	    }
    	// Every category starts selected, with one flag per label.
    	_selections = new boolean[sorts.size()];
	    for (int i = 0; i < sorts.size(); i++) {
	    	_selections[i] = true;
	    	
	}
    	return aLocationAwareItems;
    }
    
    /**
     * Repeats the load but skips the contents whose selection flag is false, and first switches
     * the filter icon.
     */
    private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
    	boolean changeFilterIcon = false;
    	// The icon shows "filter_on" as soon as any category is deselected.
    	for (int i = 0; i < _selections.length; i++) {
    		if (!_selections[i]) {
    			changeFilterIcon = true;
    			break;
    		}
    	}
    	if (changeFilterIcon) {
    		filter.setImageResource(R.drawable.filter_on);
    	} else {
    		filter.setImageResource(R.drawable.filter_off);
    	}
    	int counter = 0;
    	List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
    	try {
		    String[] aAroundResources = mAround.getContents();
		    for (int i=0; i< aAroundResources.length; i++) {
            	String aAroundResource = aAroundResources[i] ;
            	String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));

            	TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aResourceName.toLowerCase() + ".tlc");
		    	
		    	if (null != aTravelContent && null != aTravelContent.getTravelItems()) {
		        	List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
		        	// counter moves forward once for each content that has an item list, so the
		        	// flags are read in content order.
		        	if (_selections[counter++]) {
			        	Iterator<TravelItem> aIter = aTravelItems.iterator();
			        	while (aIter.hasNext()) {
			        		TravelItem aTravelItem = aIter.next();
			        		if (aTravelItem.isAround()) {
			        			aTravelItem.setFromForPinn(aResourceName);
			        			aLocationAwareItems.add(aTravelItem);
			        		}
			        	}
		        	}
		        }		
		    } 
		} catch (Exception e) {
			//Intentionally do nothing here
	    }
    	return aLocationAwareItems;
    } 
    
    private String getTmpPath() {
        // App-specific external files folder plus "/tmp/".
        return getExternalFilesDir(null).getAbsoluteFile() + "/tmp/";
    }
    
    private void cleanTempFolder() {
        File tmpFolder = new File(getTmpPath());
        // Runs only when the folder exists, and deletes only the entries that carry
        // TMP_IMAGE_PREFIX.
        if (tmpFolder.isDirectory()) {
            String[] children = tmpFolder.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].startsWith(TMP_IMAGE_PREFIX)) {
                    new File(tmpFolder, children[i]).delete();
                }
            }
        }
    }
	
    @Override
	protected void onResume() {
		super.onResume();
		/** Always remember to enable the BeyondarLocationManager */
		BeyondarLocationManager.enable();
		// onResume also runs before the start dialog is answered, when init has not yet assigned
		// the fragment.
		if (mBeyondarFragment != null) {
			mBeyondarFragment.onResume();
			if ((mBeyondarFragment.getCameraView() != null) && (mBeyondarFragment.getCameraView().getCamera() != null)) {
				// Rotates the preview by 90 degrees to match the display.
				mBeyondarFragment.getCameraView().getCamera().setDisplayOrientation(90);
			}
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Null when init never ran.
    	if(mOrientationListener!=null){
    	    mOrientationListener.disable();
    	}
    }

   
	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * We always have to disable the BeyondarLocationManager when we are not
		 * using it.
		 */
		BeyondarLocationManager.disable();
	}
	
	/**
	 * DisplayController builds the screen for the item; the item and its category are attached as
	 * extras. Failures to build or start are only printed.
	 */
	private void markerTouched(TravelItemGeoObject marker) {
		TravelItem ti = marker.getTravelItem();
		
		if (ti != null) {
	    	Intent aIntent = null;
	    	try {
	    		aIntent = DisplayController.handle(ARViewWithRadarActivity.this, ti);
	    	} catch (Exception e) {
	    		e.printStackTrace();	  
	    	}
	    	aIntent.putExtra("tlc.title", ti.getCat());
	    	aIntent.putExtra("tlc.travelitem", ti);
	    		
	    	
	    	try {
		    	startActivity(aIntent);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
	}
	
    	
    /**
     * The list adapter gets the same sorts and _selections objects, and each tap flips a flag
     * right away. Only the button reloads the items and rebuilds the World; closing the dialog
     * another way keeps the flipped flags until the next press of the button.
     */
    public void showFilterDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_filter);
        dialog.setTitle(R.string.filter);
        // The title and the divider are tinted with cat_text only when app_partner_id equals "80".
        if (getString(R.string.app_partner_id).equals("80")) {
			dialog.getWindow().setTitleColor(getResources().getColor(R.color.cat_text));
		}
        // set up the custom dialog's button
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
        		mAllItems = loadAllWithLocationRefresh(getResources());
        		initWorldRefresh();
            }
        });
        // The shared filter layout's radius controls are hidden on this screen.
        View tohide = null;
        tohide = dialog.findViewById(R.id.dialog_radius_headline);
        if (tohide!= null) {
        	tohide.setVisibility(View.GONE);
        }
        tohide = dialog.findViewById(R.id.dialog_radius_options);
        if (tohide!= null) {
        	tohide.setVisibility(View.GONE);
        }
        ListView listView = (ListView)dialog.findViewById(R.id.dialog_listview);
        DialogFilterAdapter aListAdapter = new DialogFilterAdapter(this,R.layout.dialog_filter_entry,sorts,_selections);
        listView.setAdapter(aListAdapter);
        
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position indexes both _selections and sorts.
				_selections[arg2] = !_selections[arg2];					
			}
		});
        
        dialog.show();
		if (getString(R.string.app_partner_id).equals("80")) {
			try {
				// Looks up the platform title divider by name after show; any failure, such as a
				// missing divider, is ignored.
				int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = dialog.findViewById(dividerId);
				divider.setBackgroundColor(getResources().getColor(R.color.cat_text));
			} catch (Exception e) { }
		}
    }
}
