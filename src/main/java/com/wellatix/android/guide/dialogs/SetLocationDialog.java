/*
 * Lets the user pick a location on a map and hands it back to the calling activity. onCreate
 * places a SetLocationDialogOnlineMap fragment in the map container, and the menu, center and
 * confirm actions all read latitude and longitude from that fragment. Confirm returns them as
 * string extras "lat" and "lon" with RESULT_OK, while cancel returns RESULT_CANCELED. The inner
 * MapOverlay draws a marker at point p and moves it on tap, skipping taps during a two-finger
 * pinch.
 */
package com.wellatix.android.guide.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.R;

import java.util.List;

public class SetLocationDialog extends FragmentActivity
{

	private MapView aMapView;
	GoogleMap mMap;
	
	MapOverlay mapOverlay;
	List<Overlay> listOfOverlays;
	GeoPoint p;
	
	/**
	 * Set in onCreate. The menu handler and onCenterClick dereference it, so they rely on onCreate
	 * having run.
	 */
	SetLocationDialogOnlineMap mapFragment;
	

	
		
  /**
   * Called on each activity-start.
   * 
   * @param pIcicle
   */
  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle pIcicle)  
  {
      super.onCreate(pIcicle);  
      
      //UI begins
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      setTitle(R.string.m_desc_maps); 
      //UI ends
      setContentView(R.layout.setlocation_main);

	
	// The fragment replaces whatever is in R.id.maplayout. The commit is asynchronous, so the
	// fragment is attached only after onCreate returns.
	FragmentManager fm = getSupportFragmentManager();     
	mapFragment  = new SetLocationDialogOnlineMap(); 
	fm.beginTransaction().replace(R.id.maplayout, mapFragment).commit();
	
	
      
      init();
  }
 
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu1) {

		//Menu   inflate lassen
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu_poi_map, menu1);

    	//nur Online
    	menu1.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.navi_map_online));
    	//MenuPunkte ausmachen
    	menu1.findItem(R.id.menu_filter).setVisible(false);
    	// The shared POI map menu is reused here with its filter and add-to-my-guide entries
    	// hidden.
    	menu1.findItem(R.id.action_bar_add_myguide).setVisible(false);

    	return super.onCreateOptionsMenu(menu1);
  }
  
  
  
  
  
  /**
   * Menu Entry Selected
   *  
   * @param item
   * @return
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

  	
  	
  	// Handle item selection
  	  if ( item.getItemId() == R.id.menu_map_settings ) {{
  		Intent intent = new Intent(this, OfflineVectorMapsforgeSettingsActivity_Dialog.class);
        startActivity(intent);
  		
  		
  		}
      } else if (  item.getItemId() == R.id.menu_zoom_to_all ) {
    	  
    	  // Zoom-to-all flies to the fragment's current point at zoom level 12, not to a bounding
    	  // box. Both branches still pass the item on to the superclass.
    	  CameraUpdate camUpdate =
    			    CameraUpdateFactory.newLatLngZoom( 
    			        new LatLng( mapFragment.getLat(), 
    			            mapFragment.getLon()), 12);
    	  mapFragment.getMap().animateCamera( camUpdate );
    	  
      }
      
      return super.onOptionsItemSelected(item);
  }
  
  
  
  void init()
  {
  }

  
  
  /**
  * Confirm the dialog box, exit the dialog box, and return to the previous activity (write the latitude / longitude)
  */ 
 public void onConfirmClick(android.view.View v)
 { 
     Intent intent = getIntent();

     // Reads the fragment currently attached to the container rather than the field, then writes
     // the coordinates into the starting intent, which is returned as the result. A latitude of
     // 27.95 arrives as the string "27.95".
     SetLocationDialogOnlineMap  mapFragment  = (SetLocationDialogOnlineMap) getSupportFragmentManager().findFragmentById(R.id.maplayout); 
	
  	 intent.putExtra("lat", "" + mapFragment.getLat() );
  	 intent.putExtra("lon", "" + mapFragment.getLon() );
     setResult(RESULT_OK, intent);
     finish();  
 }
 
 
 
 /**
  * Cancel the dialog box, exit the dialog box, and return to the previous activity
  */ 
 public void onCancelClick(android.view.View v)
 { 
     setResult(RESULT_CANCELED);
     finish();  
 }
 
  /**
  * Centering map features, centered on the pin of the map fragment
  */ 
 public void onCenterClick(android.view.View v)
 { 
     // Zooms to level 10, which shows a wider area than the level 12 used by the zoom-to-all menu
     // entry.
     mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapFragment.getLat(), mapFragment.getLon()), 10));
 } 
 
  
  
  /**
   * Custom Overlay for Centering Markers
   */
  class MapOverlay extends com.google.android.maps.Overlay
  {
      private boolean isPinch = false;

      @Override
      public boolean draw(android.graphics.Canvas pCanvas, com.google.android.maps.MapView mapview,
          boolean shadow, long when)
      {
          super.draw(pCanvas, mapview, shadow);                   
          
          //---translate the GeoPoint to screen pixels---
          Point screenPts = new Point();
          mapview.getProjection().toPixels(p, screenPts);
          //---add the marker---
          Bitmap bmp = BitmapFactory.decodeResource(
              getResources(), R.drawable.marker);
          // The bitmap's bottom-center sits on the point: a 40x60 marker at pixel (200,300) is
          // drawn at (180,240).
          pCanvas.drawBitmap(bmp, screenPts.x-(bmp.getWidth()/2), screenPts.y-bmp.getHeight(), null);
          
          return true;
      }

      @Override
      public boolean onTap(final com.google.android.maps.GeoPoint pgp, com.google.android.maps.MapView map)
      {
          // Taps are ignored while a pinch is in progress or before any point exists. Returning
          // false lets other overlays handle them.
          if ((this.isPinch == true) || (p == null)) return false;

          Log.d("SetLocation", "onTap");
          
          listOfOverlays = map.getOverlays();

          int lat = pgp.getLatitudeE6();
          int lng = pgp.getLongitudeE6();
          
          // The new point takes the tapped microdegree values, and the map view is redrawn so
          // draw() places the marker there.
          p = new GeoPoint(lat, lng);
          
          aMapView.invalidate();
          return true;
      }

      @Override
      public boolean onTouchEvent(MotionEvent e, com.google.android.maps.MapView mapView)
      {
          // two fingers moving means pinch zoom, so taps are ignored until the next down event
          int fingers = e.getPointerCount();
          if (e.getAction() == MotionEvent.ACTION_DOWN) 
          {
              this.isPinch = false;
          }
          if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) 
          {
              this.isPinch = true;                
          }

          return super.onTouchEvent(e, mapView);
      }
  }
}
