/*
 * Shows the existing travel guides screen in a window that is as wide as its content and fills the
 * full height.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.wellatix.android.guide.gttg.ExistingTravelGuidesActivity;

public class ExistingTravelGuidesActivity_Dialog extends ExistingTravelGuidesActivity {
	
	
	


  @Override  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // Runs after super.onCreate so this size replaces the window layout the base activity set up.
    getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    
    
  }


	
}
