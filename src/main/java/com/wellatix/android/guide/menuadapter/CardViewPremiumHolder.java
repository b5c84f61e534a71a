/*
 * Binds a premium teaser card in a RecyclerView: the item's headline, a localized button label
 * and, when it can be loaded, the item's image, with both the button and the image opening the
 * premium dialog. The constructor finds the image view and makes the logo container visible, and
 * initAdapter fills in the rest once per holder, guarded by the initialized flag. Clicks go
 * through showPremiumPopUp, which needs the holder's context to be an Activity.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.TravelItem;

public class CardViewPremiumHolder extends RecyclerView.ViewHolder {

    public ImageView cardImageView;
    Context mContext;
    /**
     * Set by initAdapter at the end of its first call, even if binding threw, so each holder is
     * filled in only once.
     */
    boolean initialized = false;
    TravelItem aTravelItem = null;

    public CardViewPremiumHolder(View itemView, Context pContext) {
        super(itemView);
        cardImageView = (ImageView) itemView.findViewById(R.id.card_view_image);

        View ll_mp_logo = itemView.findViewById(R.id.ll_mp_logo);
        ll_mp_logo.setVisibility(View.VISIBLE);

        this.mContext = pContext;
        initialized = false;

    }

    /**
     * Later calls do nothing, so a recycled holder keeps the headline and image of the first item
     * it was given.
     */
    void initAdapter(TravelItem aTravelItem) {
        if (!initialized) {
            try {

                TextView aTextView = (TextView) itemView.findViewById(R.id.card_view_image_teaser_headline);
                aTextView.setText(aTravelItem.getHeadline());
                Button aButton = (Button) itemView.findViewById(R.id.card_view_image_teaser_button_show_all);
                aButton.setText(mContext.getText(R.string.premium_add_marcopolo));
                aButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPremiumPopUp();
                    }
                });
                Bitmap bMap;
                // Names that already end in .jpg or .png are loaded as given, and others get .jpg
                // appended: "harbour" becomes "harbour.jpg", while "map.png" stays as it is.
                if (aTravelItem.getImage().endsWith(".jpg") || aTravelItem.getImage().endsWith(".png"))
                    bMap = ResourceLoader.getBitmap(aTravelItem.getImage(), mContext);
                else
                    bMap = ResourceLoader.getBitmap(aTravelItem.getImage() + ".jpg", mContext);

                if (bMap != null) {
                    cardImageView.setImageBitmap(bMap);
                    cardImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPremiumPopUp();
                        }
                    });
                } else {
                    // Without a bitmap the image view is taken out of the layout instead of
                    // leaving an empty space, and it gets no click listener.
                    cardImageView.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initialized = true;
    }


    /**
     * With a context that is not an Activity no dialog appears; only a log line is written.
     */
    private void showPremiumPopUp() {
        if (mContext instanceof Activity)
            AdHelper.showPremiumDialog((Activity) mContext);
        else
            Log.i("DevLog", "Keine Activity");
    }

}
