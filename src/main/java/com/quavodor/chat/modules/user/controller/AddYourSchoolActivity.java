/*
 * Lets a user give their school's name and address against a country, state and city, and saves it
 * to their profile. onCreate reads a location from intent extras or from the application's shared
 * NewProfileData, picks one of two layouts, then asks UserManager for the location tied to the
 * profile's pin code. Every server answer comes back through onAPIResponse, keyed by a tag string.
 * Saving is a two-step chain: the save press sends ADD_SCHOOL_MANUALLY_TAG, and its answer yields
 * a school id that is stored in NewProfileData and sent on as USER_UPDATE_PROFILE_TAG, whose
 * answer navigates onward. The location fields and the boolean flags are shared state that
 * onActivityResult and the pin-code answer rewrite before checkDropDownVisiblity applies them.
 */
package com.quavodor.chat.modules.user.controller;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.user.model.manager.UserManager;
import com.quavodor.chat.modules.user.model.parser.UserParser;
import com.quavodor.chat.modules.user.util.ProfileUtils;
import com.quavodor.chat.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnAPIResponseListener, so every UserManager built here routes its results back
 * into onAPIResponse, onInternalServerError or onAPIParsingException.
 */
public class AddYourSchoolActivity extends BaseActivity implements OnAPIResponseListener {
    private  final String TAG = "DEBUG123-AddYourSchoolActivity";
    /**
     * Taken from the add_your_school_manually extra. When true, the manual-entry layout is shown,
     * the name field is seeded from school_name_search, and the location from the extras is kept
     * instead of the one in NewProfileData.
     */
    private boolean is_add_your_school_manually;
    private LinearLayout mCrossImageView;
    private LinearLayout mToBeFilledLinearLayout;
    private LinearLayout mAlreadyFilledLinearLayout;
    private LinearLayout mLinearLayout;
    private TextView mSchoolLocationTextVIew;
    private TextView mUpdateSchoolCountry;
    private TextView mUpdateSchoolState;
    private TextView mUpdateSchoolCity;
    private ImageView IV_school_editImage;
    private ImageView IV_schooledit_closeicon;
    private ImageView mCrossIconSchoolNameIv;
    private EditText mEditText;
    private EditText mSchoolNameEt;
    private EditText SchoolAddressEditText;
    /**
     * Names and ids of the chosen location, with ids kept as strings. An empty id means nothing
     * chosen, and isValidate refuses to save while any of the three is empty. A country other than
     * India sets the state id to "0", which counts as filled.
     */
    private String UserSelectedCountry;
    private String UserSelectedState;
    private String userSelectedCity;
    private String UserSelectedCountryId;
    private String UserSelectedStateId;
    private String UserSelectedCityId;
    /**
     * Summary text for the already-filled view. It stays null unless NewProfileData has a school
     * city name, and setSpecificTextVariables shows it only when it is non-null.
     */
    private String Location = null;
    private Button btn_save_school;
    /**
     * Which screen opened this one. The value OnBoardingSplashActivity hides the close control,
     * makes back presses do nothing, marks onboarding as skipped when the close control is used,
     * and is passed on to AddSchoolActivity.
     */
    private String parentActivity;
    /**
     * School id returned by the add-school call, then sent in the profile update.
     */
    private String SchoolId;
    private String school_name_search;
    /**
     * Copied from the two manual-entry fields on each save press. isValidate and
     * setSchoolDataForManualSelection read these copies rather than the live fields.
     */
    String SchoolName, SchoolAddress;

    public Dialog dialog;

    private int sdk = Build.VERSION.SDK_INT;

    /**
     * Flags that checkDropDownVisiblity reads to unlock the country, state and city labels. All
     * three start true.
     */
    private Boolean CountryDropdownVisible = true;
    private Boolean StateDropdownVisible = true;

    /**
     * Parsed in setColorTheme. The save button's touch handler restores it when the finger is
     * lifted.
     */
    private int themeColor;

    private Boolean CityDropdownVisible = true;
    /**
     * mEditTextVisible unlocks the school search field and mSchoolAdditionTextBoxVisible unlocks
     * the manual name and address fields. Both are set true once a city is known, from
     * NewProfileData or from a city pick.
     */
    private Boolean mEditTextVisible = false;
    private Boolean mSchoolAdditionTextBoxVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras may be absent. The try block swallows any failure while reading them, which
        // leaves the location fields null, and the null check below then falls back to EditProfile
        // as the parent.
        Bundle bundle = getIntent().getExtras();
        try {
            is_add_your_school_manually = bundle.getBoolean("add_your_school_manually", false);
            UserSelectedCountry = bundle.getString("school_country_address_name", "");
            UserSelectedState = bundle.getString("school_state_address_name", "");
            userSelectedCity = bundle.getString("school_city_address_name", "");

            UserSelectedCountryId = bundle.getString("school_country_address_id", "");
            UserSelectedStateId = bundle.getString("school_state_address_id", "");
            UserSelectedCityId = bundle.getString("school_city_address_id", "");

            school_name_search = bundle.getString("school_name_search", "");
        } catch (Exception e) {

        }

        if (null == bundle) {
            parentActivity = "EditProfile";
        } else {
            parentActivity = bundle.getString("parentActivity", "EditProfile");
        }
        ProfileUtils.removeActivityTitle(this);
        setContentView(R.layout.add_your_school);
        // Must run right after setContentView, because every later step touches the views it
        // stores.
        getLayoutElementViewsById();
        btn_save_school = (Button) findViewById(R.id.btn_save_school);

        // The layout holds two sibling containers, and exactly one is shown, chosen by the manual
        // flag.
        if (is_add_your_school_manually == true) {
            findViewById(R.id.list_ll).setVisibility(View.GONE);
            findViewById(R.id.list_ll_add_school_manually).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.list_ll_add_school_manually).setVisibility(View.GONE);
            findViewById(R.id.list_ll).setVisibility(View.VISIBLE);
        }

        dialog = ProfileUtils.createDialog(this);
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Outside manual mode the location comes from NewProfileData and overrides any extras. Ids
        // become strings by concatenation, so an id of 0 becomes "0", which isValidate accepts as
        // filled.
        if (is_add_your_school_manually == false) {
            try {
                UserSelectedCountry = newProfileData.getSchoolCountryName();
                UserSelectedState = newProfileData.getSchoolStateName();
                userSelectedCity = newProfileData.getSchoolCityName();
                UserSelectedCountryId = newProfileData.getSchoolCountryId() + "";
                UserSelectedStateId = newProfileData.getSchoolStateId() + "";
                UserSelectedCityId = newProfileData.getSchoolCityId() + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A stored school city marks the location as already filled. For India the summary reads
        // "state, city", elsewhere "country, city"; for example, state Kerala and city Kochi give
        // "Kerala, Kochi". The India test reads the country from NewProfileData, not from the
        // fields.
        try {
            if (newProfileData.getSchoolCityName() != null) {
                if (newProfileData.getSchoolCountryName().equals("India")) {
                    Location = UserSelectedState + ", " + userSelectedCity;
                } else {
                    Location = UserSelectedCountry + ", " + userSelectedCity;
                }
                mEditTextVisible = true;
                checkDropDownVisiblity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after Location is set so the summary can be shown. It also resets the three
        // location labels to their prompt text.
        setSpecificTextVariables();
        try {
            // With no state name in NewProfileData, the filled summary is swapped for the location
            // picker and the flag read by the next checkDropDownVisiblity call is cleared.
            if (newProfileData.getStateName() == null) {
                mAlreadyFilledLinearLayout.setVisibility(View.GONE);
                mToBeFilledLinearLayout.setVisibility(View.VISIBLE);
                mEditTextVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (is_add_your_school_manually == true) {
            // Prefills the name field with the text the user searched for and moves the cursor to
            // its end.
            mSchoolNameEt.setText(school_name_search);
            mSchoolNameEt.setSelection(mSchoolNameEt.getText().length());
        }

        if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
            mCrossImageView.setVisibility(View.GONE);
        }

        // Nothing above changes the three location flags, so the country, state and city labels
        // are enabled at this point.
        checkDropDownVisiblity();
        customOnClickListeners();

        // Must come after btn_save_school is looked up, since it colours that button and wires its
        // touch handler.
        setColorTheme();

        // The dialog stays up until the pin-code lookup answers under GET_INFO_FROM_PINCODE or
        // fails. That answer overwrites the location names and ids set above.
        showProgressDialog(this);
        UserManager userManager = new UserManager(new UserParser(), this);
        userManager.getDetailsFromPin("GET_INFO_FROM_PINCODE", newProfileData.getPinCode());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume for Facebook app event logging while this screen is
        // in the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    private void setColorTheme() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored theme value must be a colour string it accepts.
        themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.add_your_school_top_bar_view_id);
        topBar.setBackgroundColor(themeColor);
        btn_save_school.setBackgroundColor(themeColor);
        // The save action is driven from this touch listener, not from a click listener. Pressing
        // darkens the button to 0.9 of the theme colour via ProfileUtils.darker, and lifting
        // restores the colour and calls onClickSaveBtn. Returning false leaves the event to the
        // view's default handling.
        btn_save_school.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int color = ProfileUtils.darker(themeColor, 0.9);
                    btn_save_school.setBackgroundColor(color);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn_save_school.setBackgroundColor(themeColor);
                    onClickSaveBtn();
                }
                return false;
            }
        });
    }

    private void setSpecificTextVariables() {

        // Caps the summary at 32 characters. Anything longer than 30 keeps its first 29 characters
        // and gains "...", so a 35-character location becomes 29 + 3 = 32 characters.
        if (Location != null) {
            if (Location.length() > 30) {
                Location = Location.substring(0, 29) + "...";
            }
            mSchoolLocationTextVIew.setText(Location);
        }


        // The labels always start as prompts. validateCountryAddress and validateStateAddress
        // treat these exact strings, ignoring case, as nothing chosen.
        mUpdateSchoolCountry.setText("Select Country");
        mUpdateSchoolState.setText("Select State");
        mUpdateSchoolCity.setText("Select City");
    }

    private void getLayoutElementViewsById() {
        IV_school_editImage = (ImageView) findViewById(R.id.s_school_edittext);
        mLinearLayout = (LinearLayout) findViewById(R.id.list_ll);
        mCrossImageView = (LinearLayout) findViewById(R.id.image_view);
        IV_schooledit_closeicon = (ImageView) findViewById(R.id.schooledit_closeicon);
        mSchoolLocationTextVIew = (TextView) findViewById(R.id.school_name_id);
        mUpdateSchoolCountry = (TextView) findViewById(R.id.s_profileupdate_country);
        mUpdateSchoolState = (TextView) findViewById(R.id.s_profileupdate_state);
        mUpdateSchoolCity = (TextView) findViewById(R.id.s_profileupdate_city);
        mEditText = (EditText) findViewById(R.id.school_edit_text_id);
        mAlreadyFilledLinearLayout = (LinearLayout) findViewById(R.id.list_ll_1);
        mToBeFilledLinearLayout = (LinearLayout) findViewById(R.id.s_profileupdate_location_ll);
        mCrossIconSchoolNameIv = (ImageView) findViewById(R.id.schooledit_closeicon_add_school_manually);
        mSchoolNameEt = (EditText) findViewById(R.id.school_edit_text_id_manually);
        SchoolAddressEditText = (EditText) findViewById(R.id.school_address_edt);
    }

    @Override
    public void onBackPressed() {
        destroyActivity();
    }

    /**
     * During onboarding the back press is swallowed, so leaving goes through the close control,
     * the search field or a save instead.
     */
    private void destroyActivity() {
        if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
            return;
        }
        finish();
    }

    private void customOnClickListeners() {
        // When closed during onboarding, AppNavigationManager picks the next screen from
        // NewProfileData and the skipped flag is stored before this screen finishes. Otherwise the
        // screen just finishes.
        mCrossImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    new AppNavigationManager().navigate(AddYourSchoolActivity.this, newProfileData);
                    SharedPrefUtils.putIsOnboardingSkipped(AddYourSchoolActivity.this, true);
                }
                AddYourSchoolActivity.this.finish();
            }
        });
        // Swaps the filled-in summary for the location picker.
        IV_school_editImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlreadyFilledLinearLayout.setVisibility(View.GONE);
                mToBeFilledLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        IV_schooledit_closeicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mCrossIconSchoolNameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSchoolNameEt.setText("");
            }
        });

        mUpdateSchoolCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Tapping state or city only runs the prerequisite validation, which shows a toast when
        // the earlier part of the location is missing.
        mUpdateSchoolState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!validateCountryAddress())
                    return;
            }
        });

        mUpdateSchoolCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!validateStateAddress())
                    return;
            }
        });

    }

    /**
     * Fails in two cases: the label still shows the prompt, or the country name or id is empty.
     * Both cases show the same toast and return false.
     */
    private boolean validateCountryAddress() {

        if (mUpdateSchoolCountry != null && mUpdateSchoolCountry.getText().toString().equalsIgnoreCase("Select Country")) {
            showShortToast("Please select Country");
            return false;
        }
        if (TextUtils.isEmpty(UserSelectedCountry) || TextUtils.isEmpty(UserSelectedCountryId)) {
            showShortToast("Please select Country");
            return false;
        }

        return true;
    }

    /**
     * Requires a country first. A state is demanded only when the country label reads India: the
     * state label must not show its prompt and the state id must be non-empty. For other countries
     * the state is not checked, which matches onActivityResult storing "0" as their state id.
     */
    private boolean validateStateAddress() {
        if (!validateCountryAddress())
            return false;
        if (mUpdateSchoolCountry != null && mUpdateSchoolCountry.getText().toString().equalsIgnoreCase("India")) {
            if (mUpdateSchoolState != null && mUpdateSchoolState.getText().toString().equalsIgnoreCase("Select State")) {
                showShortToast("Please select State");
                return false;
            }
            if (TextUtils.isEmpty(UserSelectedStateId)) {
                showShortToast("Please select State");
                return false;
            }
        }

        return true;
    }


    /**
     * Shows either the prompt text view or a disabled edit text holding the value. Null and empty
     * both count as no value.
     */
    private void checkClickEditVisiblity(TextView textView, EditText editText, String value, ImageView removeDataImage) {
        if (value == null || value.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        } else {
            editText.setVisibility(View.VISIBLE);
            editText.setText(value);
            editText.setEnabled(false);
            editText.setClickable(true);
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the three pickers are told apart by request code: 1 is country, 2 is state,
        // and any other code is city. A result without data is ignored.
        if (data != null) {
            if (requestCode == 1) {
                // A new country invalidates the state and city chosen for the old one, so both are
                // cleared below.
                UserSelectedCountry = data.getExtras().getString("CountrySelection");
                mUpdateSchoolCountry.setText(UserSelectedCountry);
                UserSelectedCountryId = data.getExtras().getString("countryIdSelected");

                MLog.d(TAG, "intent in AddYourSchool Activity UserSelectedCountry" + UserSelectedCountryId);
                // For India the state id is emptied so that a state must be picked. For other
                // countries the id is set to "0" and the state label is greyed. Both labels are
                // then disabled, and checkDropDownVisiblity re-enables those whose flags are true,
                // so India gets both back and other countries only the city.
                if (UserSelectedCountry.equals("India")) {
                    StateDropdownVisible = true;
                    CityDropdownVisible = true;
                    UserSelectedStateId = "";
                } else {
                    CityDropdownVisible = true;
                    StateDropdownVisible = false;
                    UserSelectedStateId = "0";
                }
                UserSelectedCityId = "";
                mUpdateSchoolState.setText("Select State");
                mUpdateSchoolCity.setText("Select City");
                mUpdateSchoolState.setEnabled(false);
                mUpdateSchoolCity.setEnabled(false);
                checkDropDownVisiblity();
            } else if (requestCode == 2) {
                // A new state invalidates the city, so the city id is cleared and its label reset
                // before it is re-enabled.
                UserSelectedState = data.getExtras().getString("StateSelection", "");
                mUpdateSchoolState.setText(UserSelectedState);
                UserSelectedStateId = data.getExtras().getString("stateIdSelected", "");
                mUpdateSchoolCity.setText("Select City");
                UserSelectedCityId = "";
                mUpdateSchoolCity.setEnabled(false);
                CityDropdownVisible = true;
                checkDropDownVisiblity();
            } else {
                // A city completes the location and unlocks the search field and the manual name
                // and address fields.
                userSelectedCity = data.getExtras().getString("CitySelection", "");
                UserSelectedCityId = data.getExtras().getString("cityIdSelected", "");
                mUpdateSchoolCity.setText(userSelectedCity);
                mEditTextVisible = true;
                mSchoolAdditionTextBoxVisible = true;
                checkDropDownVisiblity();
            }
        }
    }


    /**
     * Only ever enables views. A false flag leaves the view's enabled state as it was, except that
     * a false state flag greys the state text.
     */
    private void checkDropDownVisiblity() {
        if (CountryDropdownVisible) {
            mUpdateSchoolCountry.setEnabled(true);
        }
        if (StateDropdownVisible) {
            mUpdateSchoolState.setEnabled(true);
            mUpdateSchoolState.setTextColor(getResources().getColor(R.color.black));
        } else {
            mUpdateSchoolState.setTextColor(getResources().getColor(R.color.silver));
        }
        if (CityDropdownVisible) {
            mUpdateSchoolCity.setEnabled(true);
            mUpdateSchoolCity.setTextColor(getResources().getColor(R.color.black));
        }
        if (mSchoolAdditionTextBoxVisible) {
            mSchoolNameEt.setEnabled(true);
            SchoolAddressEditText.setEnabled(true);
        }
        if (mEditTextVisible) {
            mEditText.setEnabled(true);
        }
    }

    /**
     * Copies both fields, validates, blocks repeat presses, shows the dialog and sends the
     * add-school call. Its answer arrives under ADD_SCHOOL_MANUALLY_TAG.
     */
    public void onClickSaveBtn() {
        UserManager userManager = new UserManager(new UserParser(), this);
        SchoolName = mSchoolNameEt.getText().toString();
        SchoolAddress = SchoolAddressEditText.getText().toString();
        if (isValidate()) {
            setButtonDisabled();
            showProgressDialog(this);
            userManager.addSchoolManually("ADD_SCHOOL_MANUALLY_TAG", SchoolName, SchoolAddress, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId);
        }
    }

    private void setButtonDisabled() {
        btn_save_school.setEnabled(false);
        // Runs on the thread that handles the touch and re-enables the button after 2000 ms,
        // whatever the call's outcome.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_save_school.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Checks in order and stops at the first failure, showing a single toast: all three location
     * ids non-empty, then the name, then the address. The literal text "null" is treated as empty,
     * and a state id of "0" counts as filled.
     */
    private boolean isValidate() {
        boolean valid = true;
        if (UserSelectedCountryId.equals("") || UserSelectedStateId.equals("") || UserSelectedCityId.equals("")) {
            ProfileUtils.showToast(this, "Please  fill all details");
            valid = false;
            return valid;
        }
        if ((SchoolName != null && SchoolName.equalsIgnoreCase("")) || SchoolName.equalsIgnoreCase("null")) {
            ProfileUtils.showToast(this, "Please  enter your school name");
            valid = false;
            return valid;
        }

        if ((SchoolAddress != null && SchoolAddress.equalsIgnoreCase("")) || SchoolAddress.equalsIgnoreCase("null")) {
            ProfileUtils.showToast(this, "Please  enter your school address");
            valid = false;
            return valid;
        }

        return valid;
    }


    public void onClickEditIcon(View v) {

        // Only the school search field reacts. With a non-null country id the current fields go to
        // AddSchoolActivity; otherwise the school location stored in NewProfileData is sent. The
        // last argument carries OnBoardingSplashActivity only during onboarding, and this screen
        // finishes right after the launch.
        if (v.getId() == R.id.school_edit_text_id) {
            if (UserSelectedCountryId != null) {
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    ProfileUtils.launchActivity(AddYourSchoolActivity.this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState, userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId, "OnBoardingSplashActivity");
                } else {
                    ProfileUtils.launchActivity(AddYourSchoolActivity.this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState, userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId, null);
                }
            } else {
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    // These locals shadow the fields of the same names, so the fields are left
                    // unchanged. The city id is read as an int and turned into a string in the
                    // call.
                    String UserSelectedCountry = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryName();
                    String UserSelectedState = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateName();
                    String userSelectedCity = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityName();
                    String UserSelectedCountryId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId() + "";
                    String UserSelectedStateId = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateId() + "";
                    int UserSelectedCityId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId();
                    ProfileUtils.launchActivity(AddYourSchoolActivity.this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState, userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId + "", "OnBoardingSplashActivity");
                } else {
                    String UserSelectedCountry = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryName();
                    String UserSelectedState = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateName();
                    String userSelectedCity = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityName();
                    String UserSelectedCountryId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId() + "";
                    String UserSelectedStateId = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateId() + "";
                    int UserSelectedCityId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId();
                    ProfileUtils.launchActivity(AddYourSchoolActivity.this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState, userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId + "", null);
                }
            }
            AddYourSchoolActivity.this.finish();
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tagId) {
        // Hidden first for every tag. A branch that starts another call shows the dialog again and
        // returns early.
        hideProgressDialog();
        // A null or failed response skips all branches and only hides the dialog.
        if (data != null && data.isSucceeded()) {
            switch (tagId) {
                case "USER_UPDATE_PROFILE_TAG": {
                    // Last step of the save chain. It copies the server's school id into the
                    // shared profile, stores it via AuthManager, sends a "Filled School" tracking
                    // event with the user id, then shows a toast and lets AppNavigationManager
                    // choose the next screen.
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    if (newProfileData != null) {
                        if (data.getData() != null) {
                            newProfileData.setSchoolId(((NewProfileData) data.getData()).getSchoolId());

                            AuthManager authManager = new AuthManager();

                            authManager.updateUserProfile(newProfileData);

                            Map<String, Object> properties = new HashMap<>();
                            properties.put("UserId", newProfileData.getUserId());
                            Utils.trackWebEngageEvent("Filled School", properties);
                        }
                        Toast.makeText(AddYourSchoolActivity.this, "Your school info has been updated..", Toast.LENGTH_SHORT).show();

                        new AppNavigationManager().navigate(AddYourSchoolActivity.this, newProfileData);
                    }
                    break;
                }
                case "ADD_SCHOOL_MANUALLY_TAG": {
                    try {
                        // Expects the payload to be a JSON string holding school_id. getString
                        // throws JSONException when the key is missing; that is caught and ends
                        // the branch without an update.
                        JSONObject jsonObject = new JSONObject((String)data.getData());
                        SchoolId = jsonObject.getString("school_id");
                        // Runs before the id check, so the name and location are written to the
                        // shared profile even when the returned id is empty.
                        setSchoolDataForManualSelection();
                        if (!TextUtils.isEmpty(SchoolId)) {
                            // The parser is built with the same key and id as the update, and the
                            // answer is routed back here under USER_UPDATE_PROFILE_TAG.
                            UserManager manager = new UserManager(new UserParser("data[profile][school_id]", SchoolId), this);
                            manager.updateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][school_id]", SchoolId);
                            showProgressDialog(this);
                            // The dialog stays up until the update's answer comes back here.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "GET_INFO_FROM_PINCODE": {
                    // Here the payload is a JSONObject. optString returns an empty string for a
                    // missing key, and each value then passes through Utils.parseString with an
                    // empty default.
                    JSONObject jsonObject = (JSONObject) data.getData();
                    try {
                        UserSelectedCityId = Utils.parseString(jsonObject.optString("city_id"), "");
                        UserSelectedStateId = Utils.parseString(jsonObject.optString("state_id"), "");
                        UserSelectedCountryId = Utils.parseString(jsonObject.optString("country_id"), "");
                        userSelectedCity = Utils.parseString(jsonObject.optString("city_name"), "");
                        UserSelectedState = Utils.parseString(jsonObject.optString("state_name"), "");
                        UserSelectedCountry = Utils.parseString(jsonObject.optString("country_name"), "");

                        // Only the labels change; the flags and checkDropDownVisiblity are left
                        // alone. Once the labels hold names, validateCountryAddress no longer sees
                        // the prompt.
                        mUpdateSchoolCountry.setText(UserSelectedCountry);
                        mUpdateSchoolState.setText(UserSelectedState);
                        mUpdateSchoolCity.setText(userSelectedCity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        hideProgressDialog();
    }

    /**
     * Writes the school's name, address, location names and ids into the application's shared
     * NewProfileData and saves it through AuthManager. Each string id goes through Utils.parseInt
     * with 0 as the fallback.
     */
    private void setSchoolDataForManualSelection() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setSchoolName(SchoolName);
        newProfileData.setSchoolCityName(userSelectedCity);
        newProfileData.setSchoolStateName(UserSelectedState);
        newProfileData.setSchoolCountryName(UserSelectedCountry);
        newProfileData.setSchoolAddress(SchoolAddress);
        newProfileData.setSchoolCityId(Utils.parseInt(UserSelectedCityId, 0));
        newProfileData.setSchoolCountryId(Utils.parseInt(UserSelectedCountryId, 0));
        newProfileData.setSchoolStateId(Utils.parseInt(UserSelectedStateId, 0));
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(newProfileData);
    }


    @Override
    public void onInternalServerError(String msg, String tagId) {
        hideProgressDialog();
        showShortToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tagId) {
        showShortToast(e.toString());
        hideProgressDialog();
    }
}
