/*
 * Runs a screen where the user rates a question's session with one to five stars, picks a reason
 * for that star count and may add a comment before sending. Reasons are grouped by category name
 * ("star1" to "star5") into rateMap. The map is first filled from a locally stored list, then
 * replaced by the server's answer when it is non-empty. Each star change recolours the bar,
 * updates the prompt texts and rebuilds the reason list, and tapping a reason sets rateId, which
 * the send button requires. Server replies come back through the OnAPIResponseListener callbacks,
 * chosen by request tag; a successful send deletes the stored rate session entry and opens the
 * dashboard on a cleared task, and a failed send also opens the dashboard.
 */
package com.quavodor.chat.modules.doubts.controller.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.widgets.CircleImageView;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.modules.dashboard.model.data.RateData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RateUserActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Star count from 1 to 5, set only by the star listener; it goes to analytics, while the send
     * request carries rateId instead.
     */
    private int rating;
    private CircleImageView ivUserProfileImage;
    private RatingBar ratingBar;
    private EditText etComment;
    /**
     * Both are read from the launching intent in onCreate; an empty questionId blocks sending and
     * lets back leave the screen.
     */
    private String questionId, userId;
    /**
     * rateId is the id of the tapped reason and is cleared on every star change, so a reason
     * picked under another star is never sent; getRatingOptionAPIUrl keeps what
     * getQuestionRatingOptions returned and is added to failure analytics when non-empty.
     */
    String rateId = "", getRatingOptionAPIUrl;
    /**
     * Reasons keyed by category name such as "star3"; stays null until local data or a non-empty
     * server reply fills it.
     */
    HashMap<String, ArrayList<RateData>> rateMap;
    private TextView tv_oops, tv_wrongmsg;
    Button btnSend;
    RecyclerView horizontalRV;

    /**
     * Fires on every rating change; each case from 1 to 5 sets the colour, the prompt texts,
     * rating, the reason list and the comment hint together.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rateValue, boolean fromUser) {

            rateId = "";

            // Layer 2 of the bar's progress drawable is tinted with the star's colour, layer 1 is
            // made transparent and layer 0 is made grey after the switch.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            // Fractional values are rounded, so 2.5 becomes 3 and uses case 3; a value of 0.4
            // becomes 0 and matches no case, so only layers 0 and 1 are recoloured and rating
            // keeps its old value.
            switch (Math.round(rateValue)) {
                case 1:
                    tv_oops.setTextColor(getResources().getColor(R.color.accent));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateUserActivity.this, R.color.accent));
                    tv_oops.setText("OOPS!");
                    tv_wrongmsg.setText("What went wrong?");
                    rating = 1;
                    getRateOptions("star1");
                    // One and two stars get a hint without "(Optional)" because the send button
                    // demands a comment for these ratings.
                    etComment.setHint("Write your comment");

                    break;
                case 2:
                    tv_oops.setTextColor(getResources().getColor(R.color.accent));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateUserActivity.this, R.color.accent));
                    tv_oops.setText("OOPS!");
                    tv_wrongmsg.setText("What went wrong?");
                    rating = 2;
                    getRateOptions("star2");
                    etComment.setHint("Write your comment");

                    break;
                case 3:
                    tv_oops.setTextColor(getResources().getColor(R.color.orange));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateUserActivity.this, R.color.orange));
                    tv_oops.setText("NICE!");
                    tv_wrongmsg.setText("Tell us where can we improve?");
                    rating = 3;
                    getRateOptions("star3");
                    etComment.setHint("Write your comment (Optional)");

                    break;
                case 4:
                    tv_oops.setTextColor(getResources().getColor(R.color.color_primary));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateUserActivity.this, R.color.color_primary));
                    tv_oops.setText("AWESOME!");
                    tv_wrongmsg.setText("What did you like about the session?");
                    rating = 4;
                    getRateOptions("star4");
                    etComment.setHint("Write your comment (Optional)");

                    break;
                case 5:
                    tv_oops.setTextColor(getResources().getColor(R.color.color_primary));
                    setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(RateUserActivity.this, R.color.color_primary));
                    tv_oops.setText("AWESOME!");
                    tv_wrongmsg.setText("What did you like about the session?");
                    rating = 5;
                    getRateOptions("star5");
                    etComment.setHint("Write your comment (Optional)");

                    break;
            }
            // Runs for every value, including a rounded 0 that skipped the switch.
            setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(RateUserActivity.this,R.color.transparent));
            setRatingStarColor(stars.getDrawable(0),ContextCompat.getColor(RateUserActivity.this, R.color.gray_1));
        }
    };
    /**
     * Checks run in a fixed order: a star must be chosen, then a question id must exist, then a
     * reason must be picked, then low ratings need a comment.
     */
    private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (Math.round(ratingBar.getRating()) == 0) {
                showShortToast("Rate your session");
                return;
            }
            if (!TextUtils.isEmpty(questionId)) {

                if (!TextUtils.isEmpty(rateId)) {

                    // isEmpty only checks length, so a comment of spaces passes for a 1 or 2 star
                    // rating.
                    if (Math.round(ratingBar.getRating()) <= 2 && TextUtils.isEmpty(etComment.getText().toString())) {
                        showShortToast("Please write your comment");
                        return;
                    }

                    // The dialog is hidden again in whichever callback answers this request.
                    showProgressDialog(RateUserActivity.this);

                    AnAManager anaManager = new AnAManager(new AnAParser(), RateUserActivity.this);
                    String comment = etComment.getText().toString();
                    // The tag "req_tag_send_rating" is what routes the reply to the send branch of
                    // each callback.
                    anaManager.putRating("req_tag_send_rating", questionId, rateId, comment);

                    // A second manager, built without parser or listener, records the try for this
                    // question.
                    AnAManager ana = new AnAManager();
                    ana.increaseRateTryFor(questionId);

                    // Analytics are sent as soon as the request is started, before any reply
                    // arrives.
                    trackWEEvent(comment);
                } else {
                    showShortToast("Select the reason");
                }
            } else {
                showShortToast("QuestionId is empty");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.e_rating);

        // Views must be looked up first, because the rating listener attached there uses tv_oops,
        // tv_wrongmsg, etComment and horizontalRV.
        initViews();

        questionId = getIntent().getStringExtra("questionId");
        userId = getIntent().getStringExtra("userId");

        // Only a toast is shown here; the screen keeps loading, and the send button later refuses
        // to send.
        if (TextUtils.isEmpty(questionId)) {
            showShortToast("questionId is empty");
        }
        // Loads local reasons right away and then asks the server for fresh ones.
        fetchRatingOptions();

        String imageUrl = getIntent().getStringExtra("imageUrl");

        if (!TextUtils.isEmpty(imageUrl)) {
            // Every "http:" in the URL becomes "https:" before the image is loaded.
            imageUrl = imageUrl.replace("http:", "https:");
            ivUserProfileImage.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
        }

        btnSend.setOnClickListener(sendButtonClickListener);
    }

    /**
     * Builds the attributes for a failure event; "url" is included only once a rating-options
     * request has stored its URL.
     */
    private Map<String, Object> getApiFailAttrForGetRatingOptionApi(String requestTag, String errorMessage) {
        Map<String, Object> jsonAttributesToGetApi = new HashMap<>();
        jsonAttributesToGetApi.put("requestTag", requestTag);
        jsonAttributesToGetApi.put("errorMessage", errorMessage);
        if (!TextUtils.isEmpty(getRatingOptionAPIUrl)) {
            jsonAttributesToGetApi.put("url", getRatingOptionAPIUrl);
        }
        return jsonAttributesToGetApi;

    }

    private void logApiFailWEevent(Map<String, Object> attributes) {
        String apiFailEvent = "DOC_api_fail";
        Utils.trackWebEngageEvent(apiFailEvent, attributes);
    }

    /**
     * Ids are converted with Utils.parseInt, so a rateId of "7" is sent as the number 7; the
     * comment is added only when it is non-empty.
     */
    private void trackWEEvent(String comment) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("QuestionId", Utils.parseInt(questionId));
        attributes.put("UserId", Utils.parseInt(userId));
        attributes.put("Rating", rating);
        attributes.put("ReasonId", Utils.parseInt(rateId));
        if (!TextUtils.isEmpty(comment)) {
            attributes.put("Comment", comment);
        }
        String ratingEvent = "Chat_Rating";
        Utils.trackWebEngageEvent(ratingEvent, attributes);

        // The logged-in user id and the question id are turned into strings by appending "".
        AnAManager.trackANAEvents(QuavodorApplication.getInstance().getLoggedInUserId() + "",
                questionId + "", "12");
    }

    /**
     * A null or empty local list leaves rateMap untouched; the server request is made in either
     * case.
     */
    private void fetchRatingOptions() {
        AnAManager anaManager = new AnAManager();
        List<RateData> localRates = anaManager.getRateOptions();

        if (localRates != null && (localRates.size() > 0)) {
            setRateMap(localRates);
        }
        getRatingOptions();
    }

    private void initViews() {

        tv_oops = (TextView) findViewById(R.id.tv_oops);
        tv_wrongmsg = (TextView) findViewById(R.id.tv_wrongmsg);
        tv_oops.setVisibility(View.GONE);
        tv_wrongmsg.setVisibility(View.GONE);
        ivUserProfileImage = (CircleImageView) findViewById(R.id.ivUserProfileImage);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        etComment = (EditText) findViewById(R.id.etComment);
        btnSend = (Button) findViewById(R.id.btnSend);
        horizontalRV = (RecyclerView) findViewById(R.id.horizontalRV);
        horizontalRV.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontalRV.setLayoutManager(layoutManager);
        horizontalRV.setVisibility(View.VISIBLE);
    }

    /**
     * API 21 and above tint through DrawableCompat; older versions apply a SRC_IN colour filter,
     * which paints the colour over the drawable's shape.
     */
    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    //Show the rating reasons for the selected star
    private void getRateOptions(String selectedRating) {

        tv_oops.setVisibility(View.VISIBLE);
        tv_wrongmsg.setVisibility(View.VISIBLE);

        // When the chosen star has no reasons, the list is emptied, so no earlier star's reason
        // can be picked.
        if (rateMap != null && rateMap.size() > 0) {
            // The key comes from the star listener, for example "star4" for four stars.
            ArrayList<RateData> rateData = rateMap.get(selectedRating);
            if (rateData != null && rateData.size() > 0) {
                HorizontalListAdapter horizontalListAdapter = new HorizontalListAdapter(this, rateData);
                horizontalRV.setAdapter(horizontalListAdapter);
            } else {
                horizontalRV.setAdapter(null);
            }
        } else {
            showShortToast("RateMap is null");
        }
    }

    //Get rating options for the question
    public void getRatingOptions() {
        AnAManager anAManager = new AnAManager(new AnAParser(), this);
        // The returned value is kept only so that failure events can report it.
        getRatingOptionAPIUrl = anAManager.getQuestionRatingOptions("req_tag_get_rating_options");
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // Hidden for every tag and even when data is null, so an options reply also dismisses a
        // dialog opened by send.
        hideProgressDialog();
        if (data != null) {
            if (data.isSucceeded()) {

                switch (requestTag) {

                    case "req_tag_get_rating_options":
                        // Unchecked cast: the reply for this tag is expected to hold the map of
                        // reasons by category.
                        HashMap<String, ArrayList<RateData>> rateList = (HashMap<String, ArrayList<RateData>>) data.getData();
                        // An empty or missing map is logged as a failure and leaves rateMap as it
                        // was, for example holding local reasons.
                        if (rateList == null || rateList.isEmpty()) {
                            Map<String, Object> attributes = getApiFailAttrForGetRatingOptionApi(requestTag, "Rating Reason map is missing");
                            logApiFailWEevent(attributes);
                        } else {
                            rateMap = rateList;
                        }
                        break;
                    case "req_tag_send_rating":
                        AnAManager ana = new AnAManager();
                        // The session entry is removed only after the server confirms the rating.
                        ana.deleteRateSessionEntry(questionId);
                        openDashboard();
                        break;
                }
            } else {
                // A null data object is ignored apart from hiding the dialog.
                handleCommonErrors(data);
            }
        }
    }

    private void openDashboard() {
        openActivityClearTask(DashboardActivity.class, null);
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {

        hideProgressDialog();
        showLongToast(errorMessage);

        Map<String, Object> jsonAttributes = new HashMap<String, Object>();
        jsonAttributes.put("requestTag", requestTag);
        jsonAttributes.put("errorMessage", errorMessage);
        logApiFailWEevent(jsonAttributes);

        // Only a failed send leaves the screen; a failed options request keeps the user here with
        // any local reasons.
        switch (requestTag) {
            case "req_tag_send_rating":
                openDashboard();
                break;
        }
    }

    @Override
    public void onAPIParsingException(JSONException parsingException, String requestTag) {
        hideProgressDialog();

        // The raw exception text is shown to the user and logged as the error message.
        showLongToast(parsingException.toString());

        Map<String, Object> jsonAttributes = new HashMap<String, Object>();
        jsonAttributes.put("requestTag", requestTag);
        jsonAttributes.put("errorMessage", parsingException.toString());

        logApiFailWEevent(jsonAttributes);

        switch (requestTag) {
            case "req_tag_send_rating":
                openDashboard();
                break;
        }
    }

    /**
     * Groups the flat list by category, keeping list order inside each group; three entries with
     * categories "star1", "star2", "star1" give {"star1": [first, third], "star2": [second]}.
     */
    private void setRateMap(List<RateData> allRates) {
        rateMap = new HashMap<>();

        for (int i = 0; i < allRates.size(); i++) {

            String rateCategory = allRates.get(i).getRateCategoryName();

            // The first entry of a category creates its list; later entries with the same category
            // are added to that list.
            if (rateMap != null && rateMap.containsKey(rateCategory))
                rateMap.get(rateCategory).add(allRates.get(i));
            else {
                ArrayList<RateData> rateList = new ArrayList<>();
                rateList.add(allRates.get(i));
                rateMap.put(rateCategory, rateList);
            }
        }
    }

    /**
     * Back is swallowed while a rating can be sent, so sending is the only way off this screen.
     * Without a question id or any reasons nothing can be sent, and back leaves.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(questionId) || rateMap == null || rateMap.isEmpty()) {
            super.onBackPressed();
        }
    }

    //Rating Options List Adapter
    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {

        ArrayList<RateData> rateOptionsList;
        Context context;
        /**
         * View whose highlight is cleared on the next tap; each adapter starts with none, because
         * a new adapter is made on every star change.
         */
        View previousSelectedRateOption;

        public HorizontalListAdapter(Context context, ArrayList<RateData> rateList) {
            rateOptionsList = rateList;
            this.context = context;
        }

        @Override
        public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rate_options_adapter, parent, false);

            return new HorizontalListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final HorizontalListViewHolder holder, int position) {
            final RateData rateData = rateOptionsList.get(position);
            holder.tvRateId.setText(rateData.getDescription());
            holder.tvRateId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the old highlight so that only one reason looks selected.
                    if (previousSelectedRateOption != null)
                        previousSelectedRateOption.setBackground(null);
                    previousSelectedRateOption = view;
                    // Writes to the activity's field, which the send button checks and sends.
                    rateId = rateData.getId();
                    holder.tvRateId.setBackground(context.getResources().getDrawable(R.drawable.cardview_selector));
                }
            });
        }

        @Override
        public int getItemCount() {
            return rateOptionsList.size();
        }
    }

    //Rating Options ViewHolder
    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shows the reason's description text, and its click handler stores the reason's id.
         */
        TextView tvRateId;

        public HorizontalListViewHolder(View itemView) {
            super(itemView);
            tvRateId = (TextView) itemView.findViewById(R.id.tvRateId);
        }
    }
}
