/*
 * Turns a TravelItem into the Intent that opens its screen, based on the item's screen type
 * string. handle first asks the static subController; any non-null Intent it returns is used as
 * is. Otherwise ScreenType.valueOf is matched against a chain of branches where the first match
 * wins. The outer branches build their Intent without loading content, except the search form. The
 * final else branch loads a DisplayContext, serves more screen types, and for anything left lets
 * analyze choose between a detail page and a menu. Tablets often get a dialog or split-map class
 * instead, and getFooterItem caches the tab bar items in static state shared by all callers.
 */
package com.wellatix.android.guide.tlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.FeedbackActivity;
import com.wellatix.android.guide.FooterHelper;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.MessungActivityOffline;
import com.wellatix.android.guide.MyGuideListActivity;
import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.MyReiseCheckListeActivity;
import com.wellatix.android.guide.NewsletterActivity;
import com.wellatix.android.guide.OfflineSettingsActivity;
import com.wellatix.android.guide.PlanActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.RateThisApp;
import com.wellatix.android.guide.RecommendActivity;
import com.wellatix.android.guide.ReiseCheckListeActivity;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.SearchFormularActivity;
import com.wellatix.android.guide.TourActivity;
import com.wellatix.android.guide.TourActivityOffline;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelDetailListActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.TravelMenuDateActivity;
import com.wellatix.android.guide.UserImageActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.WebActivity;
import com.wellatix.android.guide.WetterActivity;
import com.wellatix.android.guide.ar.ARViewWithRadarActivity;
import com.wellatix.android.guide.dialogs.DestinationChangeActivity_Dialog;
import com.wellatix.android.guide.dialogs.ExistingTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.dialogs.Feedback_Dialog;
import com.wellatix.android.guide.dialogs.InternalUpdateDialogActivity;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.OtherTravelGuidesActivity_Dialog;
import com.wellatix.android.guide.dialogs.Recommend_Dialog;
import com.wellatix.android.guide.dialogs.TravelDetail_Dialog;
import com.wellatix.android.guide.dialogs.TravelMenuList_Dialog;
import com.wellatix.android.guide.dialogs.WetterActivity_Dialog;
import com.wellatix.android.guide.fragments.UserImageFragmentActivity;
import com.wellatix.android.guide.gttg.DestinationChangeActivity;
import com.wellatix.android.guide.gttg.DestinationChangeInputActivity;
import com.wellatix.android.guide.gttg.DestinationDetailActivity;
import com.wellatix.android.guide.gttg.ExistingTravelGuidesActivity;
import com.wellatix.android.guide.gttg.InternalUpdateActivity;
import com.wellatix.android.guide.gttg.OtherTravelGuidesActivity;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.newmap.MapFragmentActivity;
import com.wellatix.android.guide.newmap.SplitMapFragmentActivity;
import com.wellatix.android.guide.showingdictionary.ShowingDictionaryFragmentActivity;

import java.util.List;

/**
 * Holds only static members, so subController and mFooterItems are shared by every caller in the
 * process.
 */
public class DisplayController {
    /**
     * Result of analyze, used only in the last fallback branch of handle to decide which item goes
     * into the Intent and whether a menu class replaces the detail class.
     */
    private enum Rule{MENU_INTRO, MENU_ONE, MENU_MORE, DETAIL, MENU_INTRO_ONE_SKIP_LIST}
    /**
     * Compared with TravelItem.getPresentAction(); together with a tablet check it selects the
     * dialog variant of several screens.
     */
    public final static String PRESENT_IN_MODAL = "present_in_modal";
    /**
     * Filled lazily by getFooterItem and then reused; it is set only when the tab bar file yields
     * at least one item, so a failed or empty read leaves it null and the next call reads again.
     */
    public static List<TravelItem>     mFooterItems;

    // project specific handling, asked first
    public static ProjectDisplayController subController;

    /**
     * A context that is no Activity shows no premium dialog for premium_popup.
     */
    public static Intent handle(Context pContext, TravelItem pTravelItem) throws Exception {
        Log.e("xxxxx", "DisplayController handle lib");
        // A context that is an Activity is passed on as one, so its premium_popup shows the dialog.
        return handle(pContext instanceof Activity ? (Activity) pContext : null, pContext, pTravelItem);
    }

    /**
     * pActivity may be null and is used only for premium_popup; pContext builds every Intent. The
     * result is null only for premium_popup, because every other branch, including all rule cases,
     * assigns an Intent. Exceptions from valueOf, the repository reads and the unguarded
     * loadContent call propagate to the caller.
     */
    public static Intent handle(Activity pActivity, Context pContext, TravelItem pTravelItem) throws Exception {
        Intent aIntent = null;
        Log.e("xxxxx", "SubController == null  " + (subController == null));
        // A non-null Intent from the project controller skips all built-in branches; a null one
        // falls through to the generic handling below.
        if (subController != null) {
            Intent subIntent = subController.handle(pContext, pTravelItem);
            if (subIntent != null) {
                Log.d("subIntent", "found valid intend from subController " + subController.getClass().getPackage());
                return subIntent;
            }
        }
        // Built from the item but not loaded yet; only the search form branch and the final else
        // branch call loadContent, so favorites and plan receive a context that has not been
        // loaded here.
        DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
        // check on menu screen type
        if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_rate)           //rate this app
        {
            aIntent = new Intent(pContext, RateThisApp.class);
        }
        else if (pTravelItem.getScreentype() != null && (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_favorit || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_favorite)) //favorites
        {
            aIntent = new Intent(pContext, WatchlistActivity.class);
            // On tablets the watchlist Intent is replaced by the split map; the context extra is
            // added afterwards, so it lands on whichever Intent was kept.
            if(TabletHelper.isTablet(pContext))
                aIntent = new Intent(pContext, SplitMapFragmentActivity.class);
            aIntent.putExtra("tlc.displaycontext", aDisplayContext);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.premium_popup) //premium dialog
        {
            // Without an Activity there is no dialog to show; the null intent is all callers get.
            if (pActivity != null)
                AdHelper.showPremiumDialog(pActivity);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_language) //language settings
        {
            // Opens the system locale settings; no item or context is attached.
            aIntent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search)      //open search
        {
            // Implicit search action with no component and no extras.
            aIntent = new Intent(Intent.ACTION_SEARCH);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search_formular)  //search formular
        {
            // Unlike the other outer branches, this one loads the context before attaching it.
            aIntent = new Intent(pContext, SearchFormularActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);

            // A load failure is only printed, and the search form still receives the context,
            // possibly without content.
            try{ aDisplayContext.loadContent(pContext); } catch(Exception e) { e.printStackTrace(); }

            aIntent.putExtra("tlc.displaycontext", aDisplayContext);
        }
        else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web) || (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_extern)) //open web links
        {
            // The item's content string is the URI; web and web_extern both go to whatever app
            // resolves ACTION_VIEW for it, with no item extra.
            aIntent = new Intent(Intent.ACTION_VIEW);
            aIntent.setData(Uri.parse(pTravelItem.getContent()));
        }
        else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_intern) || (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_rb)) //open web links
        {
            // web_intern and web_rb stay inside the app and pass the whole item to WebActivity.
            aIntent = new Intent(pContext, WebActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nl)        //newsletter
        {
            // The newsletter screen gets only the item, no DisplayContext.
            aIntent = new Intent(pContext,  NewsletterActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);
        }
        else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map)			// open map
                || (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.tabbar_screen_2))
        {
            // strip the #cc_2320 marker from the content and drop the last content entry
            if (pTravelItem.getContent().contains("#cc_2320")) {
                // The longer marker is tested first, because replacing only "#cc_2320" in
                // "abc#cc_2320_en" would leave "abc_en"; with this order the result is "abc". The
                // caller's item is changed in place, and getContent must not be null here.
                if (pTravelItem.getContent().contains("#cc_2320_en"))
                    pTravelItem.setContent(pTravelItem.getContent().replace("#cc_2320_en", ""));
                else
                    pTravelItem.setContent(pTravelItem.getContent().replace("#cc_2320", ""));

                // Keeps the first length-1 entries and drops the last, e.g. three contents become
                // indices 0 and 1. Contents needs at least one entry for a valid array size. Since
                // the marker is gone afterwards, handling the same item again drops nothing more.
                String[] newContents = new String[pTravelItem.getContents().length - 1];
                for (int i = 0; i < newContents.length; i++) {
                    newContents[i] = pTravelItem.getContents()[i];
                }
                pTravelItem.setContents(newContents);
            }

            // map_type is read here only for the log line; the map branch opens
            // MapFragmentActivity whatever its value.
            Log.d("DisplayController", "DisplayController, menu_screen_map map_type: " + pContext.getString(R.string.map_type));
            aIntent = new Intent(pContext, MapFragmentActivity.class);
            aIntent.putExtra("tlc.travelitem", pTravelItem);

            // show_filter is set only in this map branch.
            aIntent.putExtra("show_filter", true);
        }
        else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nearme)) //around me
        {
            // Built with the application context, as is the tablet replacement below.
            aIntent = new Intent(pContext.getApplicationContext(), AroundRadiusActivity.class);
            // strip the #cc_2320 marker from the content and drop the last content entry
            if (pTravelItem.getContent().contains("#cc_2320")) {

                // Same marker removal as in the map branch, longer marker first, changing the
                // caller's item.
                if (pTravelItem.getContent().contains("#cc_2320_en"))
                    pTravelItem.setContent(pTravelItem.getContent().replace("#cc_2320_en", ""));
                else
                    pTravelItem.setContent(pTravelItem.getContent().replace("#cc_2320", ""));

                // Drops the last contents entry; at least one entry is needed for a valid array
                // size.
                String[] newContents = new String[pTravelItem.getContents().length - 1];
                for (int i = 0; i < newContents.length; i++) {
                    newContents[i] = pTravelItem.getContents()[i];
                }

                pTravelItem.setContents(newContents);
            }
            // The tablet swap happens after the marker handling, so the split map also receives
            // the changed item.
            if(TabletHelper.isTablet(pContext))
                aIntent = new Intent(pContext.getApplicationContext(), SplitMapFragmentActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);
        }
        else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_impressionen)  //imprssionen
                || (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_slideshow))
        {
            // Impressions and slideshow share one overview screen fed with the item.
            aIntent = new Intent(pContext, ImpressionOverviewActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_image_zoom) {
            // Image zoom opens the same overview class as impressions, with the same item extra.
            aIntent = new Intent(pContext, ImpressionOverviewActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_recommend)  //recommend app
        {
            // Phone and tablet variants differ only in class; neither gets extras.
            aIntent = new Intent(pContext, RecommendActivity.class);
            if(TabletHelper.isTablet(pContext)) {
                aIntent = new Intent(pContext, Recommend_Dialog.class);
            }
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_feedback)  //feedback app
        {
            // Feedback follows the same pattern, a dialog class on tablets and no extras.
            aIntent = new Intent( pContext, FeedbackActivity.class);
            if(TabletHelper.isTablet(pContext)) {
                aIntent = new Intent(pContext, Feedback_Dialog.class);
            }
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_ar)  //open ar view
        {
            // The AR view gets the tab bar's near-me item, not pTravelItem; if the tab bar has no
            // such entry this is null and the extra carries null.
            TravelItem aTravelItem = getFooterItem(pContext.getResources(), ScreenType.menu_screen_nearme);
            aIntent = new Intent(pContext.getApplicationContext(), ARViewWithRadarActivity.class);
            aIntent.putExtra("tlc.travelitem",aTravelItem);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_reisecheckliste) //reisecheckliste
        {
            // The travel checklist receives the item itself.
            aIntent = new Intent( pContext, ReiseCheckListeActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);
        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_my_reisecheckliste) //my reisecheckliste
        {
            // The personal checklist receives the item itself.
            aIntent = new Intent(pContext, MyReiseCheckListeActivity.class);
            aIntent.putExtra("tlc.travelitem", pTravelItem);

        }
        else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_showing_dictionary) //showing dictionary
        {
            aIntent = new Intent(pContext, ShowingDictionaryFragmentActivity.class);
            if(TabletHelper.isTablet(pContext) && pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                aIntent = new Intent(pContext, ShowingDictionaryFragmentActivity.class);
            }
            aIntent.putExtra("tlc.travelitem",pTravelItem);
        }
        else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_plan)  //plan
                && pTravelItem.getImage() != null)      //only when there is an image specified
        {
            // Plan is served here only when the item has an image; a plan item without one matches
            // no later branch and ends in the rule-based fallback.
            aIntent = new Intent(pContext, PlanActivity.class);
            aIntent.putExtra("tlc.travelitem",pTravelItem);
            aIntent.putExtra("tlc.displaycontext", aDisplayContext);
        }
        else // otherwise the rule does it.
        {
            // All remaining screen types start from a loaded context. A load failure is only
            // logged, so the branches and analyze below see whatever state the context has.
            try { aDisplayContext.loadContent(pContext); } catch(Exception e) { Log.d("GTTG", "DisplayController Error " + e); }

            if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_wetter) //weather
            {
                TravelContentRepository.readContent(pContext ,"hotel.tlc");
                Log.d("DisplayController TDS", "GTTG hotel exists, show weather");

                aIntent = new Intent(pContext, WetterActivity.class);
                if(TabletHelper.isTablet(pContext) && pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                    aIntent = new Intent(pContext, WetterActivity_Dialog.class);
                }
                // Weather gets the headline as title plus the loaded context; the dialog class is
                // used only on tablets with the modal present action.
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_tour) //starttour
            {
                aIntent = new Intent(pContext, TourActivity.class);
                // Example: map_type "offline" opens TourActivityOffline; "online" does so only
                // when isOffmap finds content; any other value keeps TourActivity.
                if (pContext.getString(R.string.map_type).equals("offline") || (pContext.getString(R.string.map_type).equals("online") && isOffmap(pContext))) {
                    Log.d("DisplayController", "TourActivityOffline DisplayController: map_type: " + pContext.getString(R.string.map_type));
                    aIntent = new Intent(pContext, TourActivityOffline.class);
                }
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_detail)  //destination detail
            {
                Log.d("DisplayController TDS", "menu_screen_destination_detail");
                // The context is loaded but not attached; the detail screen receives only title
                // and item.
                aIntent = new Intent(pContext, DestinationDetailActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.travelitem", pTravelItem);
            }
            else if ((pTravelItem.getScreentype() != null && (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_change)
                    || (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_change_exists))) //change destination content display mode
            {
                Log.d("DisplayController TDS", "menu_screen_destination_change");

                // Both destination change types share this screen and receive the loaded context
                // plus its single item.
                aIntent = new Intent(pContext, DestinationChangeActivity.class);
                if(TabletHelper.isTablet(pContext) && pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                    aIntent = new Intent(pContext, DestinationChangeActivity_Dialog.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_destination_exists)  //existing travel guides
            {
                // Replaces the loaded items with those from destination_change.tlc; if that read
                // fails it is only printed and the items from loadContent stay.
                try{ aDisplayContext.setItems(TravelContentRepository.readContent(pContext, "destination_change.tlc", null));}
                catch(Exception e){e.printStackTrace();}
                aIntent = new Intent(pContext, ExistingTravelGuidesActivity.class);
                if(TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext, ExistingTravelGuidesActivity_Dialog.class);
                }
                // Here the title extra is an int resource id, not a String as in the other
                // branches, so the receiving screen must read it that way.
                aIntent.putExtra("tlc.title", R.string.all_travel_destinations);
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_hotel)  //hotel
            {

                Log.d("DisplayController TDS", "menu_screen_destination_hotel");
                // A hotel counts as present when the context has one item whose description is
                // non-null, not "NA" and without "Keine Daten"; e.g. a description of "NA" leads
                // to the input screen in the else part.
                if(aDisplayContext.getOneItem() != null && aDisplayContext.getOneItem().getDescription() != null && !aDisplayContext.getOneItem().getDescription().equals("NA") && aDisplayContext.getOneItem().getDescription().indexOf("Keine Daten")== -1) //if hotel exists
                {

                    Log.d("DisplayController TDS", "hotel exists");
                    aIntent = new Intent(pContext, TravelDetailActivity.class);
                    if (TabletHelper.isTablet(pContext) && pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                        aIntent = new Intent(pContext, TravelDetail_Dialog.class);
                    }
                    aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                    aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());

                }
                else{
                    Log.d("DisplayController TDS", "hotel does NOT exists");
                    // The else path reads the raw destination_change_input file, whose first item
                    // is required by the get(0) calls below.
                    TravelContent aTravelContent = TravelContentRepository.readContent(pContext.getResources(), R.raw.destination_change_input, null);

                    aIntent = new Intent(pContext, DestinationChangeInputActivity.class);
                    if(TabletHelper.isTablet(pContext)) {
                        // On tablets the missing-hotel case uses the destination change dialog
                        // rather than the input screen.
                        aIntent = new Intent(pContext, DestinationChangeActivity_Dialog.class);
                    }
                    aIntent.putExtra("tlc.title", pContext.getString(R.string.load_hotel_info));
                    aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                    // The first item's headline is overwritten with the load hotel text before the
                    // item is attached, so the screen shows that text rather than the file's
                    // headline.
                    aTravelContent.getTravelItems().get(0).setHeadline(pContext.getString(R.string.load_hotel_info));
                    aIntent.putExtra("tlc.travelitem", aTravelContent.getTravelItems().get(0));
                }
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_more_destinations)  //other travel guides
            {
                // Other travel guides get the headline and the loaded context, with a dialog class
                // on tablets.
                aIntent =   new Intent(pContext, OtherTravelGuidesActivity.class);
                if(TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext, OtherTravelGuidesActivity_Dialog.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.detaillistscreen)  //detail list
            {

                    // The detail list receives the item itself, not the loaded context.
                    aIntent =   new Intent(pContext, TravelDetailListActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.travelitem", pTravelItem);

            }
            else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_my_guide)    // my guide
                    || (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_new_item))  //add new item
            {
                // My guide and new item share this list, replaced by the split map on tablets.
                aIntent = new Intent(pContext, MyGuideListActivity.class);
                if(TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext, SplitMapFragmentActivity.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            else if ((pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_new_myguide)) //new my guide dialog
            {
                // Neither variant gets extras.
                aIntent = new Intent(pContext, MyGuideNewActivity.class);
                if(TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext, MyGuideNewActivity_Dialog.class);
                }
            }

            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_user_image) //image chooser and sharing
            {
                aIntent = new Intent(pContext, UserImageActivity.class);
                if(TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext, UserImageFragmentActivity.class);
                }
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                // Second loadContent call, this time outside a try, so a failure here leaves
                // handle instead of being logged.
                aDisplayContext.loadContent(pContext);
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map_distance) {
                // Distance measuring opens without any extras.
                aIntent = new Intent(pContext, MessungActivityOffline.class);
            }
            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_date) //date menu screen
            {
                // The date menu gets the headline and the loaded context.
                aIntent = new Intent(pContext, TravelMenuDateActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }

            else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_update) //update check
            {
                // The update check screen receives the first item of the raw update file, which
                // must contain at least one item.
                TravelContent aTravelContent = TravelContentRepository.readContent(pContext.getResources(), R.raw.update, null);
                aIntent = new Intent(pContext, InternalUpdateActivity.class);
                if(TabletHelper.isTablet(pContext)) {
                    aIntent = new Intent(pContext, InternalUpdateDialogActivity.class);
                }
                aIntent.putExtra("tlc.title", pContext.getString(R.string.title_update_check));
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                aIntent.putExtra("tlc.travelitem", aTravelContent.getTravelItems().get(0));
            }

            else if (pTravelItem.getScreentype() != null && (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_routeme_off || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_scout_off)) //offline settings
            {
                // routeme_off and scout_off share the offline settings screen.
                aIntent =   new Intent(pContext, OfflineSettingsActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);
            }

            else    // otherwise the rule does it.
            {
                // Reached for any type not handled above, including a null screen type and plan
                // without image; analyze inspects the already loaded context.
                Rule aRule = analyze(aDisplayContext);

                // The detail class is chosen first; only MENU_MORE replaces it, every other rule
                // keeps it and differs only in the item passed.
                aIntent = new Intent(pContext, TravelDetailActivity.class);
                if (TabletHelper.isTablet(pContext) && pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                    aIntent = new Intent(pContext, TravelDetail_Dialog.class);
                }
                Log.d("RULE", "rule: " + aRule + " " + pTravelItem.getHeadline());
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                // Every Rule constant has a case, so aIntent is non-null after the switch.
                switch (aRule)
                {
                    case DETAIL:
                        aIntent.putExtra("tlc.travelitem", pTravelItem);
                        break;
                    case MENU_INTRO:
                        // MENU_INTRO shows the intro item rather than the item that was tapped.
                        aIntent.putExtra("tlc.travelitem", aDisplayContext.getIntroItem());
                        break;
                    case MENU_INTRO_ONE_SKIP_LIST:
                        // Copies the intro image onto the single item before it is passed, so the
                        // skipped list's header image is not lost.
                        changeHeaderImageToTravelItem(aDisplayContext);
                        aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
                        break;
                    case MENU_ONE:
                        aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
                        break;
                    case MENU_MORE:
                        // On phones setClass keeps the title extra already set; on tablets a new
                        // Intent is created, so the title is put again in both tablet branches.
                        aIntent.setClass(pContext, TravelMenuActivity.class);
                        if(TabletHelper.isTablet(pContext)) {
                            if ( pTravelItem.getPresentAction() != null && pTravelItem.getPresentAction().equals(PRESENT_IN_MODAL)) {
                                aIntent = new Intent(pContext, TravelMenuList_Dialog.class);
                                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                            } else {
                                aIntent = new Intent(pContext, SplitMapFragmentActivity.class);
                                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                            }
                        }
                        // The context is attached to whichever menu Intent was kept, since the
                        // menu screens build their list from it.
                        aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                        break;
                }
            }
        }
        return aIntent;
    }


    /**
     * Changes the single item inside the context in place, and only when the intro has an image
     * and the item has none. It is called only for MENU_INTRO_ONE_SKIP_LIST, which requires both a
     * single item and an intro item.
     */
    private static void changeHeaderImageToTravelItem(DisplayContext aDisplayContext) {
        if(aDisplayContext.getIntroItem().getImage() != null && aDisplayContext.getOneItem().getImage() == null)
            aDisplayContext.getOneItem().setImage(aDisplayContext.getIntroItem().getImage());
    }

    /**
     * analyze the context for decision of rule
     */
    private static Rule analyze(DisplayContext pDisplayContext)
    {
        // detail page as default
        Rule aRule = Rule.DETAIL;
        // Without content the result stays DETAIL, so the tapped item itself is shown.
        if (pDisplayContext.isContentAvailable())
        { // rules are checked in this order
            // This test must come before the third one, which also matches one item plus intro.
            // Example: one item with null content and an intro with null description skip the
            // list; give the intro a description and the same context yields MENU_MORE.
            if (pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()
                    && pDisplayContext.getOneItem().getContent() == null && pDisplayContext.getIntroItem().getDescription() == null) {
                // single item without content and intro item without description: skip the list
                aRule = Rule.MENU_INTRO_ONE_SKIP_LIST;
            } else if (pDisplayContext.isMoreThanOneItemAvailable()){
                // menu list greater one entry
                aRule = Rule.MENU_MORE;
            } else if (pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()) {
                // menu whith a headline
                aRule = Rule.MENU_MORE;
            } else if (pDisplayContext.isOnlyOneItemAvailable() && ! pDisplayContext.isIntroItemAvailable()) {
                // has only one item, show this one immediately
                aRule = Rule.MENU_ONE;
            } else if (! pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()) {
                // Reached only when there is not more than one item; with no single item but an
                // intro, the intro page is shown. No item and no intro keep DETAIL.
                aRule = Rule.MENU_INTRO;
            }
        }
        return aRule;
    }

    /**
     * helper to get the footer (tab bar) item with the given screen type, or null if there is none
     */
    public static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
        // load the footer items once
        if (mFooterItems == null) {
            // Reads the tab bar file; a failure is logged and leaves the cache null, so a later
            // call tries again.
            try {
                TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
                if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
                    mFooterItems = aTravelContent.getTravelItems();
                }
            } catch (Exception e) {
                // The log tag uses FooterHelper's class name although the read happens here.
                Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
            }
        }
        if (mFooterItems == null) {
            return null;
        }
        // now check if the screentype exists and return the corresponding entry
        for (TravelItem aItem : mFooterItems) {
            // valueOf is called for each footer item and is not caught here, so a null or unknown
            // screen type in the tab bar file makes this method throw.
            ScreenType aScreenType = ScreenType.valueOf(aItem.getScreentype());
            if (pScreenType == aScreenType) {
                // The first footer item with the requested type wins; later duplicates are never
                // returned.
                return aItem;
            }
        }
        return null;
    }

    /**
     * True only when the "isOffmap" content can be read and has at least one item; any exception
     * is printed and counts as false.
     */
    private static boolean isOffmap(Context pContext){
        boolean exists = false;
        try {
            TravelContent mTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
            if (mTravelContent != null && mTravelContent.getTravelItems() != null && mTravelContent.getTravelItems().size() != 0) exists = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }
}
