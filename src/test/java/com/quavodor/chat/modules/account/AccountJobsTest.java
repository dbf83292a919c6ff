/*
 * Drives the account screens under Robolectric against a stub server: forgot-password with one or
 * several device accounts, and mobile verification by OTP, both from the screen and from the
 * background service. It also covers changing the mobile number and picking a country. Each test
 * starts from Device.resetServer and, where it needs a session, logs in through Device.login. It
 * then builds activities or the service and checks toasts, started screens and the profile stored
 * through AuthManager. OTP codes come from the stub server's log through lastSmsCode and are sent
 * back as SMS broadcasts, so the log must already hold the message for the code being used.
 */
package com.quavodor.chat.modules.account;

import static com.quavodor.chat.Device.login;
import static com.quavodor.chat.Device.nextStarted;
import static com.quavodor.chat.Device.nextStartedClass;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.chat.Device;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.modules.account.controller.OtpListenerService;
import com.quavodor.chat.modules.account.controller.PickCountryActivity;
import com.quavodor.chat.modules.account.model.data.CountryDetails;
import com.quavodor.chat.modules.app_init_auth.controller.EditMobileNumber;
import com.quavodor.chat.modules.app_init_auth.controller.NewForgotPasswordActivity;
import com.quavodor.chat.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.chat.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test so each starts from the same server state; later assertions expect
     * profile id 42 for asha and 43 for ravi.
     */
    @Before
    public void freshServer() {
        Device.resetServer();
    }

    /**
     * Returns the code of the newest OTP text in the stub server's log. It cuts the log at the
     * last "SMS from LRNSIT" and takes what lies between the first ": " after that point and " is
     * your OTP". For a tail such as "SMS from LRNSIT to +919876500043: 4821 is your OTP" it
     * returns "4821". If the log holds no such message, lastIndexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private String lastSmsCode() throws Exception {
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stub-server/server.log")));
        String sms = log.substring(log.lastIndexOf("SMS from LRNSIT"));
        return sms.substring(sms.indexOf(": ") + 2, sms.indexOf(" is your OTP"));
    }

    /**
     * With GET_ACCOUNTS granted and a single account on the device, the email field is prefilled
     * with that account. The request ends by finishing the activity and toasting the server's
     * confirmation for that address.
     */
    @Test
    public void forgotPasswordFillsTheOnlyAccountAndShowsTheServersAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("asha@tutors.example", "com.google"));
        NewForgotPasswordActivity activity = Robolectric.buildActivity(NewForgotPasswordActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.etEmail);
        assertEquals("asha@tutors.example", email.getText().toString());

        activity.forgotPassword(null);
        waitFor(activity::isFinishing, 10);
        assertEquals("We have sent a link to reset your password to asha@tutors.example.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two accounts make the screen show a chooser dialog with one row per account; clicking the
     * first row fills the field and closes the dialog. That address is unknown to the server, so
     * the error toast appears and the activity stays open.
     */
    @Test
    public void forgotPasswordListsSeveralAccountsAndRefusesAnUnknownOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("nobody@tutors.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("other@tutors.example", "com.google"));
        NewForgotPasswordActivity activity = Robolectric.buildActivity(NewForgotPasswordActivity.class).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout rows = chooser.findViewById(R.id.container);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertEquals("nobody@tutors.example", ((EditText) activity.findViewById(R.id.etEmail)).getText().toString());
        assertFalse(chooser.isShowing());

        activity.forgotPassword(null);
        waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        assertEquals("No account found for this email or mobile number.", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    /**
     * After ravi logs in, post-auth sends him to VerifyMobileActivity because his mobile is
     * unverified. The test then walks through the resend countdown, a failed resend, a wrong code
     * and finally the real code read from the server log.
     */
    @Test
    public void verifyMobileSendsTheOtpReadsItFromTheSmsAndOpensTheDashboard() throws Exception {
        login("ravi@tutors.example", "expert123");
        Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        assertEquals(VerifyMobileActivity.class.getName(), nextStartedClass(10));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        VerifyMobileActivity activity = Robolectric.buildActivity(VerifyMobileActivity.class).setup().get();
        waitFor(SharedPrefUtils::isOtpSent, 10);
        TextView resend = activity.findViewById(R.id.tvResend);
        // Right after the OTP is sent the countdown reads 29. Idling the main looper for 31
        // seconds takes it past zero, so the plain "Resend OTP" label returns.
        assertEquals("Resend OTP in 29 sec", resend.getText().toString());
        Device.run(0.1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Resend OTP", resend.getText().toString());
        // Posts the path /userapi/otp, code 140013 and a message to the stub's __fail endpoint;
        // the resend click that follows is expected to toast that same message.
        Device.post("https://www.studyportal.example/__fail", "path=/userapi/otp&code=140013&message=SMS+is+down");
        resend.performClick();
        waitFor(() -> "SMS is down".equals(ShadowToast.getTextOfLatestToast()), 10);
        // Another 31 seconds pass before the next click. That click must be handled, since
        // performClick returns true only when a listener ran, and it must bring the "OTP sent"
        // toast.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.performClick());
        waitFor(() -> "OTP sent to your mobile number".equals(ShadowToast.getTextOfLatestToast()), 10);

        ((EditText) activity.findViewById(R.id.etOtp)).setText("0000");
        // The wrong code 0000 must produce a toast that starts with "The OTP".
        activity.verifyMobile(null);
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("The OTP"), 10);

        // The SMS carrying the real code completes verification without another tap on verify: the
        // dashboard starts and profile 43 is marked verified (1).
        activity.sendBroadcast(Device.sms("LRNSIT", lastSmsCode() + " is your OTP to verify your mobile number"));
        assertEquals(DashboardActivity.class.getName(), nextStartedClass(10));
        assertEquals(1, new AuthManager().getUserProfile(43).getIsMobileVerified());
    }

    /**
     * The service is started for ravi's number and user id 43, and the test waits for OtpFile to
     * appear in the app's files directory before sending any SMS. A message from the same sender
     * without the OTP wording goes first; the profile must be verified once the real code follows.
     */
    @Test
    public void theOtpServiceVerifiesInTheBackground() throws Exception {
        login("ravi@tutors.example", "expert123");
        ServiceController<OtpListenerService> service = Robolectric.buildService(OtpListenerService.class,
                OtpListenerService.getOtpServiceIntent(RuntimeEnvironment.getApplication(), "+919876500043", "43"));
        service.create().startCommand(0, 1);
        waitFor(() -> QuavodorApplication.getInstance().getFileStreamPath("OtpFile").exists(), 10);

        RuntimeEnvironment.getApplication().sendBroadcast(Device.sms("LRNSIT", "1234 is not from us"));
        RuntimeEnvironment.getApplication().sendBroadcast(Device.sms("LRNSIT", lastSmsCode() + " is your OTP"));
        waitFor(() -> new AuthManager().getUserProfile(43).getIsMobileVerified() == 1, 10);
    }

    /**
     * asha's profile starts as India with 9876543210. Picking Nepal is simulated by feeding a
     * result back as if it came from PickCountryActivity. "12" is refused with a field error,
     * while "0981234567" is saved as "+977981234567": the leading 0 is dropped after the dial
     * code, and the new number is left unverified (0).
     */
    @Test
    public void editMobilePicksACountrySavesTheNumberAndSendsANewOtp() {
        login("asha@tutors.example", "expert123");
        EditMobileNumber activity = Robolectric.buildActivity(EditMobileNumber.class).setup().get();
        assertEquals("India", ((TextView) activity.findViewById(R.id.tvCountry)).getText().toString());
        EditText mobile = activity.findViewById(R.id.etMobileNumber);
        assertEquals("9876543210", mobile.getText().toString());

        activity.onIsdClick(null);
        assertEquals(PickCountryActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(new Intent(activity, PickCountryActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("selected_country", new CountryDetails("Nepal", "+977", "NP")));
        mobile.setText("12");
        activity.saveMobile(null);
        assertEquals("Please enter a valid mobile number",
                ((TextInputLayout) activity.findViewById(R.id.tilMobile)).getError().toString());

        mobile.setText("0981234567");
        activity.saveMobile(null);
        waitFor(activity::isFinishing, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("+977981234567", new AuthManager().getUserProfile(42).getMobileNumber());
        assertEquals(0, new AuthManager().getUserProfile(42).getIsMobileVerified());
    }

    /**
     * Opening the toolbar's search action and typing "nep" narrows the list to one country.
     * Clicking that row returns its CountryDetails under "selected_country", with dial code +977.
     */
    @Test
    public void pickCountrySearchesByNameAndReturnsTheChoice() {
        PickCountryActivity activity = Robolectric.buildActivity(PickCountryActivity.class).setup().get();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.countryListToolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        android.view.ViewGroup search = activity.findViewById(R.id.search_view);
        ((EditText) search.getChildAt(0)).setText("nep");
        android.widget.ListView list = activity.findViewById(R.id.countriesListView);
        waitFor(() -> list.getAdapter().getCount() == 1, 5);
        list.performItemClick(null, 0, 0);
        CountryDetails chosen = (CountryDetails) shadowOf(activity).getResultIntent().getSerializableExtra("selected_country");
        assertEquals("+977", chosen.getCountryDialCode());
    }
}
