/*
 * Shows the list of boards and passes the chosen board on. If AuthManager already holds a board
 * list, it is used directly. Otherwise a progress dialog opens and a server fetch tagged
 * "YOUR_BOARD" reports back through onAPIResponse or one of the two error callbacks, and each of
 * them hides the dialog. boardSelected then acts on the navigationFlow read from the launching
 * intent: it either returns "selectedBoardId" to the caller and finishes, or opens
 * SelectGradeActivity in the NORMAL flow with that id.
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
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectBoardActivity extends BaseActivity implements OnAPIResponseListener {

    private RecyclerView rvBoards;
    // RETURN_RESULT: return the selected board to the caller, NORMAL: continue with grade selection
    private int navigationFlow = AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any use of it inside the base class's onCreate
        // already sees 1.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Order matters: initViews must set the content view before initToolbar looks up its
        // views, and before getBoardList, which may hand a list to rvBoards at once.
        initNavigationFlow();
        initViews();
        initToolbar();
        getBoardList();
        makeStatusBarDim();
    }

    private void initNavigationFlow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so extras without it replace the
            // RETURN_RESULT default with 0; only a launch with no extras keeps the default.
            navigationFlow = bundle.getInt(AppNavigationManager.NAVIGATION_FLOW.TYPE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Board_Select");
    }

    private void getBoardList() {
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        ArrayList<BoardData> arrayList = authManager.getBoardList();
        // A null or empty list counts as missing and falls through to the server fetch.
        if (arrayList != null && arrayList.size() > 0) {
            setAdapter(arrayList);
        } else {
            showProgressDialog(this);
            // The tag must match the case in onAPIResponse, or the response is dropped once the
            // dialog is hidden.
            authManager.pullBoardFromServer("YOUR_BOARD");
        }
    }

    private void setAdapter(ArrayList<BoardData> arrayList) {
        BoardAdapter adapter = new BoardAdapter(this, arrayList);
        rvBoards.setAdapter(adapter);
    }

    private void initViews() {
        setContentView(R.layout.activity_select_board);
        rvBoards = findViewById(R.id.rvBoards);
        rvBoards.setHasFixedSize(true);
        rvBoards.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  YOUR BOARD");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves RESULT_CANCELED for a caller waiting on a
                // result.
                finish();
            }
        });
        TextView textViewLogin = findViewById(R.id.buttonLogin);
        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The login screen is always opened in the NORMAL flow, whatever flow this screen
                // was started with.
                bundle.putInt(AppNavigationManager.NAVIGATION_FLOW.TYPE, AppNavigationManager.NAVIGATION_FLOW.NORMAL);
                openActivity(NewLoginActivity.class, bundle);
            }
        });
    }


    @Override
    public void onAPIResponse(AppData appData, String apiName) {
        // Hidden first, so the dialog also closes for failed, null and unknown-tag responses.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (apiName) {
                case "YOUR_BOARD":
                    // Unchecked cast: for this tag the data is expected to be a list of BoardData;
                    // an empty list leaves rvBoards without an adapter.
                    ArrayList<BoardData> boardDataArrayList = (ArrayList<BoardData>) appData.getData();
                    if (boardDataArrayList != null && boardDataArrayList.size() > 0) {
                        setAdapter(boardDataArrayList);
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
     * Ignores a null board and does nothing when navigationFlow holds any value other than the two
     * handled here.
     */
    public void boardSelected(BoardData boardData) {
        if (boardData != null) {
            if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.RETURN_RESULT) {
                Intent intent = new Intent();
                // The key must match what the caller reads from the result intent.
                intent.putExtra("selectedBoardId", boardData.getBoardId());
                setResult(RESULT_OK, intent);
                this.finish();

            } else if (navigationFlow == AppNavigationManager.NAVIGATION_FLOW.NORMAL) {
                Bundle bundle = new Bundle();
                bundle.putInt(AppNavigationManager.NAVIGATION_FLOW.TYPE, AppNavigationManager.NAVIGATION_FLOW.NORMAL);
                // SelectGradeActivity reads this key in initNavigationFlow, and the NORMAL flag
                // makes that screen open NewRegisterActivity instead of returning a result.
                bundle.putInt("selectedBoardId", boardData.getBoardId());
                openActivity(SelectGradeActivity.class, bundle);
            }
        }
    }
}
