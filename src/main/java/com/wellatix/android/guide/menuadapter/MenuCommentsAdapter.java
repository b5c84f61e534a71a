/*
 * Renders a list of comment TravelItems as rows with a thumbnail, an author and date line, a
 * headline and a description, and opens a detail screen when a row is tapped. getView binds each
 * row, reusing convert views, and tags the image view with its item before asking
 * findImageResource for a thumbnail. findImageResource returns a locally stored thumbnail at once
 * or, failing that, starts an ImageReceiver download. The downloaded result goes to the shared
 * imageRenderCallback only if the image view still carries the same item as its tag, while
 * connection errors are always forwarded to that callback.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelCommentDetailActivity;
import com.wellatix.android.guide.fragments.TravelCommentDetailDialogTablet;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.List;

public class MenuCommentsAdapter extends ArrayAdapter<TravelItem> implements Serializable {

    /**
     * Passed in through the constructor; it receives the downloaded thumbnails that still match
     * their row, and every download error.
     */
    protected ImageReceivedCallback imageRenderCallback;

    public MenuCommentsAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects,
                               ImageReceivedCallback imageRenderCallback) {
        super(pContext, pTextViewResourceId, pObjects);
        this.imageRenderCallback = imageRenderCallback;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        /**
         * Create inflater
         */
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        /**
         * Create view if null
         */
        if (pConvertView == null) {
            // A view is inflated only when there is none to reuse; passing the parent with
            // attachToRoot false gives the row its layout params without adding it to the parent.
            pConvertView = mInflater.inflate(R.layout.comment_adapter, pParent, false);
        }
        /**
         * Get travel item to render
         */
        final TravelItem aTravelItem = getItem(pPosition);
        /**
         * Find image view
         */
        ImageView aImageView = pConvertView.findViewById(R.id.menu_comment_image);
        // The row's comment, so a download for an earlier comment of a recycled row is not shown here.
        aImageView.setTag(aTravelItem);
        /**
         * Find image resource
         */
        Bitmap bm = findImageResource(aTravelItem, aImageView);
        /**
         * Set image in view if found, else clear the recycled row's earlier one
         */
        if (bm != null) {
            aImageView.setImageBitmap(bm);
        } else {
            aImageView.setImageDrawable(null);
        }
        /*
         * Find view to render date
         */
        TextView aDateTextView = pConvertView.findViewById(R.id.comment_author_date);
        String aAuthorDate = aTravelItem.getEventdate();
        // Without an author only the event date is shown; otherwise, e.g. "By <author> | <date>".
        if (aTravelItem.getAuthor() != null) {
            aAuthorDate = getContext().getString(R.string.comment_by, aTravelItem.getAuthor(), aAuthorDate);
        }
        aDateTextView.setText(aAuthorDate);
        /**
         * Set headline
         */
        TextView aHeadlineTextView = pConvertView.findViewById(R.id.comment_headline);
        aHeadlineTextView.setText(aTravelItem.getHeadline());


        /**
         * Set description
         */
        TextView aDescriptionTextView = pConvertView.findViewById(R.id.comment_description);
        aDescriptionTextView.setText(aTravelItem.getDescription());

        pConvertView.findViewById(R.id.comment_line);
        /**
         * Hide rating bar
         */
        ViewStub aRatingBarStubAdapter = pConvertView.findViewById(R.id.ratingBarStubAdapter);
        // The rating bar stub is hidden and never inflated, so comment rows show no rating.
        aRatingBarStubAdapter.setVisibility(View.GONE);
        /**
         * Set action
         */
        pConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * Start comment details activity
                 */
                Intent aIntent = new Intent(getContext(), TravelCommentDetailActivity.class);
                /*
                 * We have special Activity and Fragment for Tablets
                 */
                if (TabletHelper.isTablet(getContext())) {
                    // setClass only swaps the target screen; the extras added next go to whichever
                    // screen was chosen.
                    aIntent.setClass(getContext(), TravelCommentDetailDialogTablet.class);
                }
                // The whole item travels in the intent, so TravelItem must be Serializable or
                // Parcelable for this putExtra to compile.
                aIntent.putExtra("tlc.travelitem", aTravelItem);
                aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
                getContext().startActivity(aIntent);
            }
        });
        /**
         * Return view
         */
        return pConvertView;
    }

    /**
     * Returns the local thumbnail "tn_<image>.jpg" if ResourceLoader finds it. Otherwise it
     * returns null and, when the item has an image name, starts a download aimed at pImageView;
     * items without an image get null and no request.
     */
    protected Bitmap findImageResource(TravelItem pTravelItem, ImageView pImageView) {
        Bitmap bm = null;
        if (pTravelItem.getImage() != null) {
            bm = ResourceLoader.getBitmap("tn_" + pTravelItem.getImage() + ".jpg", getContext());

            if (bm == null) {
                // With an image named "abc", the request ends in "/<partner
                // id>/<DID>?filename=tn_abc"; the local lookup above adds .jpg, but neither the
                // query nor the name given to ImageReceiver does.
                String imageLink = getContext().getString(R.string.image_url_comment) + "/" + getContext().getString(R.string.app_partner_id) + "/" +
                        TTG_App.getDID(getContext()) + "?filename=" + "tn_" + pTravelItem.getImage();
                new ImageReceiver(imageLink, "tn_" + pTravelItem.getImage(), new ImageReceivedCallback() {
                    @Override
                    public void onImageReceived(ImageDisplayer pDisplayer) {
                        // dropped when the row was bound to another comment meanwhile
                        if (pDisplayer.view.getTag() == pTravelItem) {
                            // The tag check uses identity, so only the same TravelItem instance
                            // that getView set passes, not an equal copy.
                            imageRenderCallback.onImageReceived(pDisplayer);
                        }
                    }

                    @Override
                    public void onConnectionError(Exception e) {
                        // Errors are forwarded without the tag check, so they may belong to a row
                        // that already shows another comment.
                        imageRenderCallback.onConnectionError(e);
                    }
                }, pImageView, super.getContext());
            }
        }
        // Null while a download is pending, which makes getView clear the image the reused row
        // showed before.
        return bm;
    }
}
