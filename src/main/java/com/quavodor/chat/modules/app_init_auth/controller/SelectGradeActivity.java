/*
 * Shows the list of grades and passes the chosen grade on. If AuthManager already holds a grade
 * list, it is used directly. Otherwise grades are fetched under the tag "YOUR_GRADE" for the ids
 * of every board AuthManager holds, joined with commas. If no boards are held, the screen closes
 * with a toast. gradeSelected either returns "selectedGradeId" to the caller, or opens
 * NewRegisterActivity with both the grade id and the board id received from SelectBoardActivity.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardData;
import com.quavodor.chat.modules.app_init_auth.model.data.GradeData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectGradeActivity extends BaseActivity implements OnAPIResponseListener {

    private RecyclerView rvGrade;
    // 1: return the selected grade to the caller, 0: continue with registration
    private int navigationFlow = AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT;
    /**
     * Kept only when the screen starts with no extras; with extras, getInt yields 0 if
     * "selectedBoardId" is missing, as in a RETURN_RESULT launch that passes only the flow type.
     */
    private int selectedBoardId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate already sees it.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        initNavigationFlow();
        // initViews must run before getGradeList, because a locally held list goes straight into
        // rvGrade.
        initViews();
        initToolbar();
        getGradeList();
        makeStatusBarDim();
    }

    private void initNavigationFlow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            navigationFlow = bundle.getInt(AppNavigationManager.NAVIGATION_FLOW.TYPE);
            // Filled from the key that SelectBoardActivity.boardSelected puts in its NORMAL flow;
            // it is used only when forwarding to registration.
            selectedBoardId = bundle.getInt("selectedBoardId");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Grade_Select");
    }

    private void getGradeList() {
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        ArrayList<GradeData> arrayList = authManager.getGradeList();
        // A null or empty list counts as missing.
        if (arrayList != null && arrayList.size() > 0) {
            setAdapter(arrayList);
        } else {
            showProgressDialog(this);
            // The request covers all boards AuthManager holds, not just selectedBoardId; without
            // any boards there is nothing to ask for.
            ArrayList<BoardData> boardList = authManager.getBoardList();
            if (boardList != null && boardList.size() > 0) {
                // A second manager whose parser is built with the board list; its listener is
                // still this activity, so the reply lands in onAPIResponse under "YOUR_GRADE".
                AuthManager gradeAuthManager = new AuthManager(new AuthParser(boardList), this);
                gradeAuthManager.pullGradeFromServer("YOUR_GRADE", getCommaSepCurrIds(boardList));
            } else {
                // The dialog opened above must be closed before the screen finishes.
                hideProgressDialog();
                showLongToast("Please select board first");
                finish();
            }
        }
    }

    /**
     * Joins board ids with commas and no trailing comma, e.g. boards with ids 3, 5 and 7 give
     * "3,5,7", a single board 5 gives "5" and an empty list gives "". A null list throws, but the
     * only caller passes a non-empty one.
     */
    public String getCommaSepCurrIds(ArrayList<BoardData> boardList) {
        String commaSeparatedIds = "";
        for (int i = 0; i < boardList.size(); i++) {
            // Every element except the last gets a comma after its id.
            if (i != boardList.size() - 1) {
                commaSeparatedIds += boardList.get(i).getBoardId() + ",";
            } else {
                commaSeparatedIds += boardList.get(i).getBoardId();
            }
        }
        return commaSeparatedIds;
    }

    private void setAdapter(ArrayList<GradeData> arrayList) {
        GradeAdapter adapter = new GradeAdapter(this, arrayList);
        rvGrade.setAdapter(adapter);
    }

    private void initViews() {
        setContentView(R.layout.activity_select_grade);
        rvGrade = findViewById(R.id.rvGrade);
        rvGrade.setHasFixedSize(true);
        rvGrade.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  YOUR GRADE");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textViewLogin = findViewById(R.id.buttonLogin);
        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(AppNavigationManager.NAVIGATION_FLOW.TYPE, AppNavigationManager.NAVIGATION_FLOW.NORMAL);
                openActivity(NewLoginActivity.class, bundle);
            }
        });
    }


    @Override
    public void onAPIResponse(AppData appData, String apiName) {
        // Hidden first, so the dialog closes whatever the outcome.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (apiName) {
                case "YOUR_GRADE":
                    // Unchecked cast: for this tag the data is expected to be a list of GradeData;
                    // an empty list leaves rvGrade without an adapter.
                    ArrayList<GradeData> gradeDataArrayList = (ArrayList<GradeData>) appData.getData();
                    if (gradeDataArrayList != null && gradeDataArrayList.size() > 0) {
                        setAdapter(gradeDataArrayList);
                    }
                    break;
            }
        } else {
            // Also reached when appData is null.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    /**
     * Ignores a null grade and does nothing for a flow value other than the two handled here.
     */
    public void gradeSelected(GradeData gradeData) {
        if (gradeData != null) {
            if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT) {
                Intent intent = new Intent();
                intent.putExtra("selectedGradeId", gradeData.getGradeId());
                setResult(RESULT_OK, intent);
                this.finish();

            } else if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.NORMAL) {
                Bundle bundle = new Bundle();
                // Both ids go to NewRegisterActivity; unlike the board screen, no flow flag is
                // added to this bundle.
                bundle.putInt("selectedGradeId", gradeData.getGradeId());
                bundle.putInt("selectedBoardId", selectedBoardId);
                openActivity(NewRegisterActivity.class, bundle);
            }
        }
    }
}
