/*
 * Lets the user change the stored dial code and mobile number and sends the change to the server.
 * On the first resume, initData fills the country and number from the application-wide
 * NewProfileData, and falls back to initCountry's server lookup when no dial code is stored. The
 * country picker can replace selectedCountry later through onActivityResult. saveMobile skips
 * unchanged input, strips leading zeros, validates, and calls AuthManager.updateProfileValue with
 * the "UPDATE_PROFILE_VALUE" tag. On success, onAPIResponse writes the new values back into
 * NewProfileData, marks the number unverified and finishes with RESULT_OK; selectedCountry is the
 * shared state both of these read, so it must match the country on screen.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.Utils;
import com.quavodor.chat.application.validator.FormValidatorBuilder;
import com.quavodor.chat.modules.account.controller.PickCountryActivity;
import com.quavodor.chat.modules.account.model.data.CountryData;
import com.quavodor.chat.modules.account.model.data.CountryDetails;
import com.quavodor.chat.modules.account.model.manager.AccountManager;
import com.quavodor.chat.modules.account.model.parser.UserApiParser;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EditMobileNumber extends BaseActivity implements OnAPIResponseListener{

    /**
     * Country used until initData, initCountry or the picker replaces it; saveMobile and
     * onAPIResponse read its dial code.
     */
    private CountryDetails selectedCountry = new CountryDetails("India", "+91", "IN");
    /**
     * Request code for the country picker, checked again in onActivityResult to recognise its
     * result.
     */
    private final int PICK_COUNTRY = 2585;
    TextView tvCountry, tvIsd;
    EditText etMobileNumber;
    TextInputLayout tilMobile;
    /**
     * Cleared in onRestart, so a later onResume (for example after the country picker has covered
     * this screen) does not reload stored data over the user's changes.
     */
    boolean shouldInitData = true;
    /**
     * Baseline for saveMobile's "nothing changed" check. Both stay "" when nothing is stored, so a
     * first save is never skipped as unchanged.
     */
    String previousIsdCode = "", previousMobileNumber = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mobile);

        tvCountry = (TextView) findViewById(R.id.tvCountry);
        tvIsd = (TextView) findViewById(R.id.tvIsd);
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        tilMobile = (TextInputLayout) findViewById(R.id.tilMobile);

        initToolbar();
        makeStatusBarDim();

        // The keyboard's Done action runs the same save as the button. Returning false leaves the
        // event unconsumed, so the default Done handling still runs.
        etMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    saveMobile(null);
                }
                return false;
            }
        });
    }

    /**
     * Opens the picker under PICK_COUNTRY; the chosen country comes back through onActivityResult.
     */
    public void onIsdClick(View view) {
        openActivityForResult(PickCountryActivity.class, null, PICK_COUNTRY);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Avoid initializing data again when the activity comes back from the background.
        shouldInitData = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(shouldInitData) {
            initData();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or unrelated result leaves selectedCountry and the shown country as they
        // were.
        if(requestCode == PICK_COUNTRY && resultCode == RESULT_OK) {
            selectedCountry = (CountryDetails) data.getSerializableExtra("selected_country");
            fillCountry(selectedCountry);
        }
    }

    private void initData() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();

        String isdCode = newProfileData.getIsdCode();
        // findCountryNameByIsdCode also sets selectedCountry as a side effect, so a later save
        // sends the matched country's dial code.
        if(isdCode != null) {
            String isdCountryName = findCountryNameByIsdCode(isdCode);
            tvCountry.setText(isdCountryName);
            tvIsd.setText(isdCode);
            previousIsdCode = isdCode;
        } else {
            initCountry();
        }

        String mobileNumber = newProfileData.getMobileNumber();
        if (mobileNumber != null) {
            Phonenumber.PhoneNumber phoneNumberProto;
            String nationalNumber = null;
            try {
                // "IN" is only the fallback region for numbers without a leading "+". For example,
                // "+919876543210" yields national number 9876543210. getNationalNumber is numeric,
                // so any leading zeros are lost. On a parse failure nationalNumber stays null and
                // the field is left empty.
                phoneNumberProto = PhoneNumberUtil.getInstance().parse(mobileNumber, "IN");
                nationalNumber = phoneNumberProto.getNationalNumber()+"";
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(nationalNumber) && TextUtils.isDigitsOnly(nationalNumber)) {
                etMobileNumber.setText(nationalNumber);
                etMobileNumber.setSelection(nationalNumber.length());
                // Records the shown number so that saving it unchanged sends no request.
                previousMobileNumber = nationalNumber;
            }
        }

    }

    /**
     * Compares dial codes with spaces and "+" removed. The last matching country becomes the
     * selected one and its name is returned, or "" when none match.
     */
    private String findCountryNameByIsdCode(String isd) {
        String countryName = "";
        // Normalises both sides the same way, for example " +1 " and "+1" both become "1", so
        // spacing and the plus sign do not block a match.
        isd = isd.trim().replaceAll(" ", "").replaceAll("\\+", "");
        List<CountryDetails> countryDetails = Utils.getCountryDetails(this);
        for (int i = 0; i < countryDetails.size(); i++) {
            CountryDetails cd = countryDetails.get(i);
            String dialCode = cd.getCountryDialCode().trim().replaceAll(" ", "").replaceAll("\\+", "");
            if(isd.equalsIgnoreCase(dialCode)){
                countryName = cd.getCountryName();
                selectedCountry = cd;
            }
        }
        return countryName;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("Edit Mobile Number");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    public void saveMobile(View view) {

        // If the isd and mobile number is not changed then doesn't save it on server.
        if(previousIsdCode.equalsIgnoreCase(selectedCountry.getCountryDialCode()) && previousMobileNumber.equalsIgnoreCase(etMobileNumber.getText().toString().trim())) {
            return;
        }

        Utils.hideKeyboardOnLeavingScreen(this, etMobileNumber);

        // Leading zeros are dropped before validation and written back to the field, so the
        // validator, the request parameters and onAPIResponse all read the same digits.
        String normalizedMobile = trimZeroFromPrefix(etMobileNumber.getText().toString().trim());
        etMobileNumber.getText().clear();
        etMobileNumber.setText(normalizedMobile);
        etMobileNumber.setSelection(normalizedMobile.length());

        // If validation fails, nothing is sent and the progress dialog is never shown.
        if(FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(etMobileNumber, tilMobile)){
            Map<String, String> params = new HashMap<>();
            params.put("data[profile][isd]", selectedCountry.getCountryDialCode());
            params.put("data[profile][mobile]", etMobileNumber.getText().toString().trim());

            AuthManager authManager = new AuthManager(new AuthParser(), this);
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            // Each of the three listener callbacks hides this dialog.
            showProgressDialog(this);

            // The tag passed here is the one onAPIResponse switches on.
            authManager.updateProfileValue("UPDATE_PROFILE_VALUE", newProfileData.getUserId(), params);

        }
    }

    /**
     * Removes leading zeros but always keeps at least one character: "00123" becomes "123", "000"
     * becomes "0", and empty input returns "".
     */
    private String trimZeroFromPrefix(String mobile) {
        if(TextUtils.isEmpty(mobile)) return "";
        char firstChar = mobile.charAt(0);
        while(firstChar == '0' && mobile.length()>1) {
            mobile = mobile.substring(1);
            firstChar = mobile.charAt(0);
        }
        return mobile;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {

        hideProgressDialog();
        // A null or failed response goes to the base class's common error handling, and the
        // profile is left as it was.
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "UPDATE_PROFILE_VALUE":
                    // For this tag the parsed data is a Boolean. A false value leaves the screen
                    // open and changes no local data.
                    boolean isProfileUpdated = (boolean) appData.getData();
                    if(isProfileUpdated){
                        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();

                        // A changed number has to be verified again, so the verified flag is
                        // reset.
                        newProfileData.setIsMobileVerified(0);
                        // Stored as the dial code followed by the national digits, e.g. "+91" +
                        // "9876543210" gives "+919876543210", which is the form initData parses
                        // back.
                        String appendedNumber = selectedCountry.getCountryDialCode() + etMobileNumber.getText().toString().trim();
                        newProfileData.setMobileNumber(appendedNumber);
                        String mobile = etMobileNumber.getText().toString().trim();
                        newProfileData.setMobile10(mobile);
                        newProfileData.setIsdCode(selectedCountry.getCountryDialCode());

                        // Persists the updated profile through AuthManager, after the in-memory
                        // values have been set.
                        new AuthManager().updateUserProfile(newProfileData);
                        // Tells the calling screen that the number changed.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;

            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Server and parsing failures end the progress dialog and show the message; the screen
        // stays open for a retry.
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }


    private void fillCountry(CountryDetails countryDetails) {
        tvIsd.setText(countryDetails.getCountryDialCode());
        tvCountry.setText(countryDetails.getCountryName());
    }

    /**
     * Asks the server for the current country. When the returned two-letter code matches a country
     * in the list, that country is selected; otherwise the existing selectedCountry (the India
     * default) is shown. Parsing and server errors are ignored, so the country views keep whatever
     * the layout shows.
     */
    private void initCountry() {
        AccountManager accountManager = new AccountManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if(appData != null && appData.isSucceeded()) {
                    String countryCode = ((CountryData) appData).getCountryCode();
                    // Only a non-empty code of exactly two letters is compared,
                    // case-insensitively, with each country's code; the first match ends the loop.
                    if(!TextUtils.isEmpty(countryCode) && countryCode.length()==2) {
                        List<CountryDetails> countryDetails = Utils.getCountryDetails(EditMobileNumber.this);
                        for (int i = 0; i < countryDetails.size(); i++) {
                            CountryDetails cd = countryDetails.get(i);
                            if(countryCode.equalsIgnoreCase(cd.getCountryCode())) {
                                selectedCountry = cd;
                                break;
                            }
                        }
                    }
                    fillCountry(selectedCountry);
                }
            }
            @Override
            public void onAPIParsingException(JSONException e, String tag) {

            }
            @Override
            public void onInternalServerError(String message, String tag) {
            }
        });
        accountManager.getCurrentCountryDetail("current_country_detail");
    }
}
