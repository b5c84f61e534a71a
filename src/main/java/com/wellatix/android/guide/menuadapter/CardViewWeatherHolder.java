/*
 * Shows a weather forecast card: today's status, high, low, icon, destination name and
 * description, plus a short day name, high, low and icon for each of the next four days. The
 * constructor looks up every view once and, when a links file exists under the current content
 * code in app storage, reads it through TravelContentRepository. updateResultsInUi later reads
 * <content code>/weatherdata.json from the app's files directory, parses it with org.json and
 * writes the values into the held views, so it relies on the constructor having run. doesFileExist
 * resolves paths against that same files directory for both steps, and startNextScreen opens the
 * screen that DisplayController builds for a travel item.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardViewWeatherHolder extends RecyclerView.ViewHolder {

    LinearLayout anyCardDetail;
    public TextView textName;
    Context mContext;

    public TextView card_view_Header;

    /**
     * Day 0 is today with full details; days 1 to 4 have only a head, a high and a low, filled
     * from data[1] through data[4].
     */
    public TextView tv_weather_status, tv_lbl_highs_day0, tv_highs_day0, tv_lbl_lows_day0, tv_lows_day0, tv_location_day0, tv_description_day0,
            tv_head_day1, tv_highs_day1, tv_lows_day1,
            tv_head_day2,  tv_highs_day2, tv_lows_day2,
            tv_head_day3,  tv_highs_day3, tv_lows_day3,
            tv_head_day4,  tv_highs_day4, tv_lows_day4;

    public ImageView iv_day0,iv_day1, iv_day2, iv_day3, iv_day4;

    public CardViewWeatherHolder(View itemView, Context pContext) {
        super(itemView);
        anyCardDetail = (LinearLayout) itemView.findViewById(R.id.weather_card_layout);
        textName = (TextView) itemView.findViewById(R.id.card_view_text);
        this.mContext = pContext;

        card_view_Header = (TextView) itemView.findViewById(R.id.card_view_Header);

        tv_weather_status =  (TextView) itemView.findViewById(R.id.tv_weather_status);
        iv_day0 = (ImageView) itemView.findViewById(R.id.iv_day0);
        tv_lbl_highs_day0 =  (TextView) itemView.findViewById(R.id.tv_lbl_highs_day0);
        tv_highs_day0 =  (TextView) itemView.findViewById(R.id.tv_highs_day0);
        tv_lbl_lows_day0 =  (TextView) itemView.findViewById(R.id.tv_lbl_lows_day0);
        tv_lows_day0 =  (TextView) itemView.findViewById(R.id.tv_lows_day0);
        tv_location_day0 =  (TextView) itemView.findViewById(R.id.tv_location_day0);
        tv_description_day0 =  (TextView) itemView.findViewById(R.id.tv_description_day0);

        tv_head_day1 =  (TextView) itemView.findViewById(R.id.tv_head_day1);
        iv_day1 = (ImageView) itemView.findViewById(R.id.iv_day1);

        tv_highs_day1 =  (TextView) itemView.findViewById(R.id.tv_highs_day1);
        tv_lows_day1 =  (TextView) itemView.findViewById(R.id.tv_lows_day1);

        tv_head_day2 =  (TextView) itemView.findViewById(R.id.tv_head_day2);
        iv_day2 =  (ImageView) itemView.findViewById(R.id.iv_day2);
        tv_highs_day2 =  (TextView) itemView.findViewById(R.id.tv_highs_day2);
        tv_lows_day2 =  (TextView) itemView.findViewById(R.id.tv_lows_day2);
        tv_head_day3 =  (TextView) itemView.findViewById(R.id.tv_head_day3);
        iv_day3 =  (ImageView) itemView.findViewById(R.id.iv_day3);
        tv_highs_day3 =  (TextView) itemView.findViewById(R.id.tv_highs_day3);
        tv_lows_day3 =  (TextView) itemView.findViewById(R.id.tv_lows_day3);
        tv_head_day4 =  (TextView) itemView.findViewById(R.id.tv_head_day4);
        iv_day4 =  (ImageView) itemView.findViewById(R.id.iv_day4);
        tv_highs_day4 =  (TextView) itemView.findViewById(R.id.tv_highs_day4);
        tv_lows_day4 =  (TextView) itemView.findViewById(R.id.tv_lows_day4);

        // The current content code names the subfolder of the files directory that holds this
        // guide's data.
        String currentContentCode = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);

        String pFilenameWeatherlink = currentContentCode+"/card_weather_links.tlc";
        try {
            // The links file is read only when it exists, and any exception in this block is
            // caught and ignored, so construction still completes.
            if (doesFileExist(mContext, pFilenameWeatherlink)) {
                TravelContent aMyGuideTravelContent = TravelContentRepository.readContent(mContext, "card_weather_links.tlc");
                List<TravelItem> aTravelItems = aMyGuideTravelContent.getTravelItems();

                for (int i = 0; i < aTravelItems.size(); i++) {
                    TravelItem lookAt = aTravelItems.get(i);

                    if (lookAt.getType()!=null && !lookAt.getType().equals("link") && lookAt.getType().equals("line") && aTravelItems.size() >= i) {

                        TravelItem link = aTravelItems.get(i + 1);
                    }

                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Sets text and drawables directly on the held views, so it has to run on the UI thread after
     * the holder is built.
     */
    public void updateResultsInUi() {

        String currentContentCode = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);

        String pFilenameNew = currentContentCode+"/weatherdata.json";

        try {
            // A missing file leaves the card unchanged, and a file removed between this check and
            // the open below is caught there and also just returns.
            if (doesFileExist(mContext, pFilenameNew)) {

                InputStream aInputStream;
                try {
                    aInputStream = new FileInputStream(new File(mContext.getFilesDir(), pFilenameNew));
                } catch (FileNotFoundException notFound) {
                    return;
                }


                InputStreamReader isr = new InputStreamReader(aInputStream);
                BufferedReader br = new BufferedReader(isr);
                try {
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // Lines are joined without separators, which is harmless for JSON because line
                    // breaks there are only whitespace.
                    line = br.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = br.readLine();
                    }

                    JSONObject jsonobj = new JSONObject(sb.toString());

                    // Expected shape:
                    // {"tm_response":{"dataJson":{"metadata":{"status_text":...},"data":[...]}}}.
                    // A missing key throws JSONException, which is caught below, and the views set
                    // so far keep their new values.
                    JSONObject dataJson = jsonobj.getJSONObject("tm_response").getJSONObject("dataJson");
                    JSONObject jsonobj_meta = dataJson.getJSONObject("metadata");
                    tv_weather_status.setText(jsonobj_meta.getString("status_text"));

                    // The array needs at least five objects, one per shown day; with fewer,
                    // getJSONObject throws on reaching the missing index, and the later days keep
                    // their old values.
                    JSONArray jsonarr = dataJson.getJSONArray("data");


                    // The degree sign is appended to the raw string, so a max of "24" shows as
                    // "24°"; no unit conversion happens here.
                    tv_highs_day0.setText(jsonarr.getJSONObject(0).getString("max") + "°");
                    tv_lows_day0.setText(jsonarr.getJSONObject(0).getString("min") + "°");

                    // The icon field is passed as a name to ResourceLoader, which supplies the
                    // drawable.
                    iv_day0.setImageDrawable(ResourceLoader.getDrawable(jsonarr.getJSONObject(0).getString("icon"), mContext));
                    // an unset destination name reads "0": show none, as the destination card does
                    String aDestName = TTG_App.loadProp(mContext, TTG_App.PROP_DEST_NAME);
                    tv_location_day0.setText(aDestName.equals("0") ? "" : aDestName);
                    tv_description_day0.setText(jsonarr.getJSONObject(0).getString("description"));

                    // Only the first two characters of the day name are shown, so "Monday" gives
                    // "Mo"; a shorter value throws StringIndexOutOfBoundsException, which the
                    // outer catch handles.
                    tv_head_day1.setText(jsonarr.getJSONObject(1).getString("day").subSequence(0,2));
                    tv_highs_day1.setText(jsonarr.getJSONObject(1).getString("max") + "°");
                    tv_lows_day1.setText(jsonarr.getJSONObject(1).getString("min") + "°");
                    iv_day1.setImageDrawable(ResourceLoader.getDrawable(jsonarr.getJSONObject(1).getString("icon"), mContext));

                    tv_head_day2.setText(jsonarr.getJSONObject(2).getString("day").subSequence(0,2));
                    tv_highs_day2.setText(jsonarr.getJSONObject(2).getString("max") + "°");
                    tv_lows_day2.setText(jsonarr.getJSONObject(2).getString("min") + "°");
                    iv_day2.setImageDrawable(ResourceLoader.getDrawable(jsonarr.getJSONObject(2).getString("icon"), mContext));

                    tv_head_day3.setText(jsonarr.getJSONObject(3).getString("day").subSequence(0,2));
                    tv_highs_day3.setText(jsonarr.getJSONObject(3).getString("max") + "°");
                    tv_lows_day3.setText(jsonarr.getJSONObject(3).getString("min") + "°");
                    iv_day3.setImageDrawable(ResourceLoader.getDrawable(jsonarr.getJSONObject(3).getString("icon"), mContext));

                    tv_head_day4.setText(jsonarr.getJSONObject(4).getString("day").subSequence(0,2));
                    tv_highs_day4.setText(jsonarr.getJSONObject(4).getString("max") + "°");
                    tv_lows_day4.setText(jsonarr.getJSONObject(4).getString("min") + "°");
                    iv_day4.setImageDrawable(ResourceLoader.getDrawable(jsonarr.getJSONObject(4).getString("icon"), mContext));

                    // The whole data array is also written into the view found by card_view_text,
                    // pretty-printed with two-space indentation.
                    textName.setText(jsonarr.toString(2));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } finally {
                    // Closing the BufferedReader also closes the wrapped reader and the file
                    // stream, whether parsing succeeded or not.
                    br.close();
                }
            }
        } catch (FileNotFoundException notFound) {
            return;
        } catch (Exception e) {
            // Any other failure, such as an I/O error while reading, is only printed.
            try {
                e.printStackTrace();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Paths are relative to the app's private files directory, as in "<code>/weatherdata.json";
     * only existence is checked, not whether the path is a regular file.
     */
    public static boolean doesFileExist(Context pContext, String pFilename) {
        File aFilePath = new File(pContext.getFilesDir(), pFilename);
        return (aFilePath.exists());
    }

    /**
     * DisplayController decides which screen the item opens; any exception from it or from
     * startActivity is printed, and no screen is started.
     */
    void startNextScreen(TravelItem pTravelItem) {
        try {
            Intent aIntent = DisplayController.handle(this.mContext, pTravelItem);
            mContext.startActivity(aIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
