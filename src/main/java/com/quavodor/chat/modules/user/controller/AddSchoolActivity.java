/*
 * Runs a search-then-choose flow. Typing three or more characters sends a school search for the
 * city id from the launching intent, and each reply replaces the list. Tapping a row saves that
 * school's id on the server. When that succeeds, the school and the intent's location names and
 * ids are copied into the app's profile, which is then stored and navigated on. Both requests
 * answer through onAPIResponse, told apart by their tags.
 */
package com.quavodor.chat.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.user.model.manager.UserManager;
import com.quavodor.chat.modules.user.model.parser.UserParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the user's school among the schools of the location it is given; a school not listed is
 * added by hand on AddYourSchoolActivity.
 */
public class AddSchoolActivity extends BaseActivity implements OnAPIResponseListener {
    /**
     * Holds each result's JSON in the same order as the adapter's names, so a list position maps
     * to its object.
     */
    private final List<JSONObject> schools = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText etSchoolName;
    /**
     * Set on tap and read when the profile update succeeds, to supply the school name.
     */
    private JSONObject chosenSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_school);
        etSchoolName = findViewById(R.id.etSchoolName);
        ListView lvSchools = findViewById(R.id.lvSchools);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvSchools.setAdapter(adapter);
        lvSchools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseSchool(schools.get(position));
            }
        });
        etSchoolName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fewer than three trimmed characters sends nothing and leaves the last results
                // shown. Each longer change sends a fresh search; for example, typing abcd sends
                // one for abc and one for abcd.
                if (s.toString().trim().length() >= 3) {
                    new UserManager(new UserParser(), AddSchoolActivity.this).searchSchools("SEARCH_SCHOOL_TAG",
                            getIntent().getStringExtra("school_city_address_id"), s.toString().trim());
                }
            }
        });
    }

    private void chooseSchool(JSONObject school) {
        chosenSchool = school;
        String schoolId = school.optString("school_id");
        // The progress dialog stays up until one of the three callbacks hides it.
        showProgressDialog(this);
        new UserManager(new UserParser("data[profile][school_id]", schoolId), this)
                .updateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][school_id]", schoolId);
    }

    public void addManually(View view) {
        // putExtras forwards every location extra received here, and finish takes this screen off
        // the back stack.
        startActivity(new Intent(this, AddYourSchoolActivity.class).putExtras(getIntent())
                .putExtra("add_your_school_manually", true)
                .putExtra("school_name_search", etSchoolName.getText().toString().trim()));
        finish();
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // A null or failed reply to either request goes to the shared error handler, and the list
        // and profile stay as they were.
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        if ("SEARCH_SCHOOL_TAG".equals(tag)) {
            try {
                // The lists are cleared only after the reply parses as an array, so a malformed
                // reply keeps the old results; a bad element stops the loop with both lists still
                // the same length.
                JSONArray found = new JSONArray((String) data.getData());
                schools.clear();
                adapter.clear();
                for (int i = 0; i < found.length(); i++) {
                    schools.add(found.getJSONObject(i));
                    adapter.add(found.getJSONObject(i).optString("school_name"));
                }
            } catch (JSONException e) {
                showShortToast(e.getMessage());
            }
        } else if ("USER_UPDATE_PROFILE_TAG".equals(tag)) {
            Intent intent = getIntent();
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            // The id comes from the parsed reply and the name from the tapped row; location ids
            // missing from the intent parse to 0.
            profile.setSchoolId(((NewProfileData) data.getData()).getSchoolId());
            profile.setSchoolName(chosenSchool.optString("school_name"));
            profile.setSchoolCountryName(intent.getStringExtra("school_country_address_name"));
            profile.setSchoolStateName(intent.getStringExtra("school_state_address_name"));
            profile.setSchoolCityName(intent.getStringExtra("school_city_address_name"));
            profile.setSchoolCountryId(Utils.parseInt(intent.getStringExtra("school_country_address_id"), 0));
            profile.setSchoolStateId(Utils.parseInt(intent.getStringExtra("school_state_address_id"), 0));
            profile.setSchoolCityId(Utils.parseInt(intent.getStringExtra("school_city_address_id"), 0));
            // The profile is stored and the toast shown before navigation is handed the updated
            // profile.
            new AuthManager().updateUserProfile(profile);
            showShortToast("Your school info has been updated..");
            new AppNavigationManager().navigate(this, profile);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showShortToast(e.getMessage());
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }
}
