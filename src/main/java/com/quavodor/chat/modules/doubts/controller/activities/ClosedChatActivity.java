/*
 * Shows a read-only transcript of one question's chat. onCreate reads "questionId" and
 * "closedChat" from the intent, sets up the toolbar, and requests answer info through AnAManager
 * under the tag "req_tag_get_ans_info". onAPIResponse adds the question itself to mList, then
 * parses the answer's html field as a JSON array of chat entries. The entries are sorted by their
 * flow order and handed to ClosedChatAdapter. The progress dialog shown before the request is
 * hidden in each listener callback.
 */
package com.quavodor.chat.modules.doubts.controller.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicommons.people.contact.Contact;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.doubts.controller.adapters.ClosedChatAdapter;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClosedChatActivity extends BaseActivity implements OnAPIResponseListener {

    private Contact contact;
    private String profileImageUrl;
    private Toolbar toolbar;
    private RecyclerView chatRecyclerView;
    private ClosedChatAdapter chattingAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    boolean closedChat = false;

    private String questionId;
    private Long lastMessageCreatedAtTime;
    private AppContactService appContactService;
    /**
     * Holds the question first, with time-to-live 0, then the chat entries, with flow+1. The sort
     * in parseJsonData depends on these values.
     */
    private List<Message> mList =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContactService = new AppContactService(this);
        questionId = getIntent().getStringExtra("questionId");
        closedChat = getIntent().getBooleanExtra("closedChat",false);
        initView();
        setUpToolbar();
        getQuestionAnswerApiResponse(questionId,"");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initView() {
        setContentView(R.layout.closed_chat_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        chatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
    }

    /**
     * First draws a filled rounded rectangle whose corner radius is pixels. The source is then
     * drawn with SRC_IN, so only pixels inside the rectangle keep their colour and the corners
     * stay transparent. The ARGB_8888 output has the same size as the input.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outputBitmap;
    }

    Bitmap bMap;

    private void getImageBitmap(String url){

        if(url == null) return;

        profileImageUrl = url.replace("http:",
                "https:");
        // The image is requested at 36dp square, converted to pixels. Each response rebuilds the
        // toolbar; a bitmap, when present, is kept in bMap. An immediate response may have no
        // bitmap, and in that case only the toolbar is rebuilt. Load errors are ignored.
        QuavodorApplication.getInstance().getImageLoader().get(profileImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    bMap = response.getBitmap();
                }
                setUpToolbar();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, Utils.convertDpToPixel(36, this), Utils.convertDpToPixel(36, this));
    }

    /**
     * Safe to call repeatedly, since each call reapplies the same settings. The subtitle shows the
     * id; for example, id 123 gives "(#123)".
     */
    private void setUpToolbar() {
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.argb(180, 255, 255, 255));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClosedChatActivity.this.onBackPressed();
            }
        });
        toolbar.setTitle("Student");
        toolbar.setSubtitle("(#" + questionId + ")");

    }


    public void getQuestionAnswerApiResponse(String questionId, String tag) {
        // When offline only a toast appears; no request is sent and no progress dialog is shown.
        if(NetworkUtils.isConnected(this)) {
            showProgressDialog(this);
            AnAManager mAnAManager = new AnAManager(new AnAParser(), this);
            mAnAManager.getAnswerInfo("req_tag_get_ans_info",questionId,"1");
        }
        else {
            CommonUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onAPIResponse(AppData apiResponseData, String messageTag) {
        // The dialog is hidden before any checks, so a null or failed response also closes it.
        hideProgressDialog();
        if (apiResponseData != null) {
            if (apiResponseData.isSucceeded()) {
                switch (messageTag) {
                    case "req_tag_get_ans_info":
                        AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = (AskandAnswerExpertQuestionData) apiResponseData.getData();
                        String htmlUrl = askandAnswerExpertQuestionData.getAnswerData().getHtml();
                        // The question is added before the entries are parsed, so it sits at the
                        // head of mList before the sort.
                        setQuestionData(askandAnswerExpertQuestionData);
                        parseJsonData(htmlUrl);
                        break;
                }
            } else {
                handleCommonErrors(apiResponseData);
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String messageTag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
    }
    private void setQuestionData(AskandAnswerExpertQuestionData askandAnswerExpertQuestionData){
        Message message = new Message();
        Integer userId = Integer.valueOf(askandAnswerExpertQuestionData.getUserId());
        // A message gets type 5 when its user id matches the signed-in profile's id, and type 4
        // otherwise; parseJsonData applies the same rule.
        if (userId == QuavodorApplication.getInstance().getNewProfileData().getUserId()) {
            message.setType(Short.valueOf("5"));
        } else
            message.setType(Short.valueOf("4"));

        message.setMessage(askandAnswerExpertQuestionData.getHtml());
        message.setCreatedAtTime(getAskedQuestionTimeInteval(askandAnswerExpertQuestionData.getLastAsked()));
        // A time-to-live of 0 sorts the question ahead of every entry whose flow is not negative,
        // since those entries get flow+1, which is at least 1.
        message.setTimeToLive(0);

        mList.add(message);
    }

    private void parseJsonData(String htmlUrl) {
        try {
            // Each object supplies userId, created, html and flow. Missing keys fall back to 0 for
            // optInt and to an empty string for optString.
            JSONArray jsonArray = new JSONArray(htmlUrl);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Message message = new Message();
                int userId = jsonObject.optInt("userId");
                if (userId==QuavodorApplication.getInstance().getNewProfileData().getUserId()) {
                    message.setType(Short.valueOf("5"));
                } else
                    message.setType(Short.valueOf("4"));

                message.setCreatedAtTime(getAskedQuestionTimeInteval(jsonObject.optString("created")));
                message.setMessage(jsonObject.optString("html"));
                // The value is offset by one so entries come after the question; for example, flow
                // 0 becomes 1 and flow 3 becomes 4.
                message.setTimeToLive(jsonObject.optInt("flow")+1);

                mList.add(message);
            }

            // Collections.sort is stable, so entries with equal flow keep their JSON order.
            Collections.sort(mList, new Comparator<Message>() {
                public int compare(Message a, Message b) {
                    return (int) (a.getTimeToLive() - b.getTimeToLive());
                }
            });

            setUpRecyclerView();

        } catch (JSONException e) {
            e.printStackTrace();
            // The question, and any entries read before the bad one, are still shown.
            setUpRecyclerView();
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds. Unparseable text returns 0.
     */
    public long getAskedQuestionTimeInteval(String questionDateTime){
        SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDateAndTime = new Date();
        Date chatDateAndTime;

        try {
            chatDateAndTime = requiredFormat.parse(questionDateTime);

        } catch (ParseException e) {
            return 0;
        }

        return (chatDateAndTime.getTime());

    }

    /**
     * Builds a new adapter over the shared mList on every call.
     */
    private void setUpRecyclerView(){
        chattingAdapter = new ClosedChatAdapter(this, mList);
        mLayoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(mLayoutManager);
        chatRecyclerView.setAdapter(chattingAdapter);

        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls to the end only when the list's bottom edge moves up, such as when the
                // soft keyboard opens.
                if (bottom < oldBottom) {
                    chatRecyclerView.smoothScrollToPosition(
                            chatRecyclerView.getAdapter().getItemCount());
                }
            }
        });
    }

    private void setUserInfo(String userId) {
    }

}
