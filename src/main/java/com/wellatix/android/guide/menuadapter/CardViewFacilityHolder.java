/*
 * Fills an image card for a facility: a button carrying the headline and a bitmap, both opening
 * the item's screen. initAdapter decides which item to show and stores it in aTravelItem: the
 * first item of the loaded content when the given item names content, otherwise the given item.
 * Both click listeners read aTravelItem when clicked. showNextScreen asks DisplayController for an
 * intent and, if starting it fails, retries twice with the class placed in other packages.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

public class CardViewFacilityHolder  extends RecyclerView.ViewHolder  {
    boolean initialized=false;
    Context mContext;
    public ImageView cardImageView ;
    /**
     * The item the card shows and opens; the click listeners read this field at click time rather
     * than a copy.
     */
    TravelItem aTravelItem=null;

    public CardViewFacilityHolder(final View itemView, final Context pContext) {

        super(itemView);
        cardImageView = (ImageView) itemView.findViewById(R.id.card_view_image);
        mContext=pContext;
        initialized=false;

    }


    void initAdapter(TravelItem pTravelItem) {
        if (pTravelItem.getContent() != null) {
            try {
                final DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
                aDisplayContext.loadContent(mContext);
                // If loading fails or yields no items, aTravelItem keeps its earlier value, which
                // is null on a fresh holder. In that case the first call on it below throws, and
                // the catch skips the rest of the setup.
                if (aDisplayContext.getAllItems() != null && aDisplayContext.getAllItems().size() > 0) {
                    // get the first one from the content
                    aTravelItem = aDisplayContext.getAllItems().get(0);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            aTravelItem = pTravelItem;
        }
        try {
            TextView aText = (TextView) itemView.findViewById(R.id.card_view_image_teaser_headline);
            // The headline text view is always hidden; the headline appears on the button instead,
            // and the button is hidden when there is no headline.
            aText.setVisibility(View.GONE);
            Button aButton = (Button) itemView.findViewById(R.id.card_view_image_teaser_button_show_all);
            if (aTravelItem.getHeadline()!=null)
                aButton.setText(aTravelItem.getHeadline());
            else
                aButton.setVisibility(View.GONE);

            aButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showNextScreen(aTravelItem);
                }
            });

            Bitmap bMap=null;
            // Names ending in .jpg or .png are used as given; any other name gets ".jpg" appended,
            // so "pool" loads "pool.jpg".
            if (aTravelItem.getImage().endsWith(".jpg") ||
                    aTravelItem.getImage().endsWith(".png") ) {
                bMap = ResourceLoader.getBitmap(aTravelItem.getImage(), mContext);
            } else {
                bMap = ResourceLoader.getBitmap(aTravelItem.getImage() + ".jpg", mContext);
            }
            // Without a bitmap the image view is hidden and gets no click listener.
            if (bMap!=null) {
                cardImageView.setImageBitmap(bMap);
                cardImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showNextScreen(aTravelItem);
                    }
                });
            } else
                cardImageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNextScreen(TravelItem pTravelItem) {
        try {
            // Failures in DisplayController.handle or in adding the extra end in the outer catch,
            // so nothing starts and nothing is logged.
            Intent aIntent = null;
            aIntent = DisplayController.handle(mContext, pTravelItem);
            //copy the title!!
            aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
            try {
                mContext.startActivity(aIntent);
            } catch (Exception e) {
                try {
                    // in case package does not match
                    String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                    aIntent.setClassName(mContext.getPackageName(), mContext.getPackageName()+classNameforIntent);
                    mContext.startActivity(aIntent);
                } catch (Exception e2) {
                    try {
                        // in case package does not match
                        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
                        // The third try swaps the app package's last segment for "ttg": app
                        // "com.example.app" with ".Foo" gives "com.example.ttg.Foo". The error is
                        // logged only if this also fails.
                        aIntent.setClassName(mContext.getPackageName(), mContext.getPackageName().substring(0,mContext.getPackageName().lastIndexOf('.')+1)+"ttg"+classNameforIntent);
                        mContext.startActivity(aIntent);
                    } catch (Exception e3) {
                        try {
                            Log.e(this.getClass().getName(), "failed", e3);
                        } catch (Exception e4) {

                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }


}
