package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.tlc.DisplayContext;

public class TravelMenuList_Dialog extends TravelMenuActivity {
	
	
	/**
	 * Left empty so this dialog shows no footer.
	 */
	@Override protected void initFooter() {
		
	}

	@Override  public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    
	    // The starting intent must carry extras with a DisplayContext under "tlc.displaycontext";
	    // without extras this throws. Without "tlc.title" the intro item's headline is shown.
	    Bundle aBundle = getIntent().getExtras();

	    mTitle = aBundle.getString("tlc.title");
	      
	    
	    mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
	      
	    mIntroItem = mDisplayContext.getIntroItem();
	      
	    //headline
	    View aView = findViewById(R.id.header);
		// The header is forced visible so the title set below is shown.
		aView.setVisibility(View.VISIBLE); //restore view
		TextView aTextView = (TextView) findViewById(R.id.title);
		//title
		if (mTitle != null) {
			aTextView.setText(mTitle);
		} else if (mIntroItem != null) {
			aTextView.setText(mIntroItem.getHeadline());
		}
	    
	  }

	@Override protected void onResume() {
      
	  super.onResume();
      
 }
  
	
}
