/*
 * Covers sign-up, from board and grade choice through registration, and adding a school by hand
 * for a logged-in expert, against a stub server reset before each test. chooseBoardAndGrade walks
 * SelectBoardActivity and SelectGradeActivity by clicking list rows, then builds
 * NewRegisterActivity from the intent the grade screen starts; register fills in and submits that
 * form. addSchool logs asha in, lets post-auth run, and opens AddYourSchoolActivity in manual mode
 * once its city has loaded; save then presses the save button.
 */
package com.quavodor.chat.modules.account;

import static com.quavodor.chat.Device.login;
import static com.quavodor.chat.Device.nextStarted;
import static com.quavodor.chat.Device.nextStartedClass;
import static com.quavodor.chat.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.Device;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.modules.account.controller.OtpListenerService;
import com.quavodor.chat.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.chat.modules.app_init_auth.controller.NewRegisterActivity;
import com.quavodor.chat.modules.app_init_auth.controller.SelectBoardActivity;
import com.quavodor.chat.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.chat.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.chat.modules.dashboard.controller.DashboardActivity;
import com.quavodor.chat.modules.user.controller.AddYourSchoolActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndSchoolTest {

    @Before
    public void freshServer() {
        Device.resetServer();
    }

    /**
     * A RecyclerView has no view holders until it is measured and laid out, so the list gets a 480
     * by 2000 area first. Without that, findViewHolderForAdapterPosition returns null and the
     * click throws. A row lying outside that area would also have no holder.
     */
    private void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The stub serves seven boards. The second row carries board id 2 and the fifth grade row
     * carries grade id 10; both ids are checked on the intents each screen starts.
     */
    private NewRegisterActivity chooseBoardAndGrade() {
        SelectBoardActivity boards = Robolectric.buildActivity(SelectBoardActivity.class,
                new Intent().putExtra("flow_type", 0)).setup().get();
        RecyclerView boardList = boards.findViewById(R.id.rvBoards);
        waitFor(() -> boardList.getAdapter() != null, 10);
        assertEquals(7, boardList.getAdapter().getItemCount());
        clickRow(boardList, 1);
        Intent toGrades = nextStarted(5);
        assertEquals(2, toGrades.getIntExtra("selectedBoardId", 0));

        SelectGradeActivity grades = Robolectric.buildActivity(SelectGradeActivity.class, toGrades).setup().get();
        RecyclerView gradeList = grades.findViewById(R.id.rvGrade);
        waitFor(() -> gradeList.getAdapter() != null, 10);
        clickRow(gradeList, 4);
        Intent toRegister = nextStarted(5);
        assertEquals(10, toRegister.getIntExtra("selectedGradeId", 0));
        return Robolectric.buildActivity(NewRegisterActivity.class, toRegister).setup().get();
    }

    /**
     * Fills in name, email, mobile and password and submits; the mobile is given without a dial
     * code.
     */
    private void register(NewRegisterActivity activity, String email, String mobile) {
        ((EditText) activity.findViewById(R.id.etName)).setText("Kiran Das");
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etMobileNumber)).setText(mobile);
        ((EditText) activity.findViewById(R.id.etPassword)).setText("secret1");
        activity.register(null);
    }

    /**
     * A new email and number lead to post-auth and keep the new profile in the application. They
     * also start OtpListenerService with the number as +919123456780, the India code added in
     * front.
     */
    @Test
    public void signUpRegistersANewExpertWhoseOtpIsAwaited() {
        register(chooseBoardAndGrade(), "kiran@tutors.example", "9123456780");
        assertEquals(NewPostAuthActivity.class.getName(), nextStartedClass(10));
        assertEquals("kiran@tutors.example", QuavodorApplication.getInstance().getNewProfileData().getEmail());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OtpListenerService.class.getName(), service.getComponent().getClassName());
        assertEquals("+919123456780", service.getStringExtra("mobileNumber"));
    }

    /**
     * asha's email is already registered, so the server's refusal is shown as a toast.
     */
    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() {
        register(chooseBoardAndGrade(), "asha@tutors.example", "9123456780");
        waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        assertEquals("An account with this email or mobile number already exists.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The result of nextStartedClass is discarded; the call only lets post-auth start its next
     * screen before the school screen is built. The extras open that screen in manual mode with
     * the searched name "Lotus Valley", and the test goes on only once the city field reads "New
     * Delhi".
     */
    private AddYourSchoolActivity addSchool() {
        login("asha@tutors.example", "expert123");
        Robolectric.buildActivity(NewPostAuthActivity.class).setup();
        nextStartedClass(10);
        AddYourSchoolActivity activity = Robolectric.buildActivity(AddYourSchoolActivity.class, new Intent()
                .putExtra("add_your_school_manually", true).putExtra("school_name_search", "Lotus Valley")
                .putExtra("parentActivity", "OnBoardingSplashActivity")).setup().get();
        TextView city = activity.findViewById(R.id.s_profileupdate_city);
        waitFor(() -> city.getText().toString().equals("New Delhi"), 10);
        return activity;
    }

    /**
     * Sends a single ACTION_UP touch event at (0, 0), so saving is driven through the button's
     * touch handling rather than through performClick.
     */
    private void save(AddYourSchoolActivity activity) {
        activity.findViewById(R.id.btn_save_school).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * With an address the save goes through: the dashboard opens, and profile 42 holds the
     * school's name and city and a school id of at least 9000.
     */
    @Test
    public void addYourSchoolAddsItOnTheServerAndUpdatesTheProfile() {
        AddYourSchoolActivity activity = addSchool();
        ((EditText) activity.findViewById(R.id.school_address_edt)).setText("Sector 126");
        save(activity);
        assertEquals(DashboardActivity.class.getName(), nextStartedClass(10));
        assertEquals("Lotus Valley", new AuthManager().getUserProfile(42).getSchoolName());
        assertEquals("New Delhi", new AuthManager().getUserProfile(42).getSchoolCityName());
        assertTrue(Integer.parseInt(new AuthManager().getUserProfile(42).getSchoolId()) >= 9000);
    }

    /**
     * Without an address only the warning toast appears. Half a second of Device.run later the
     * profile still names the old school, so it was not changed.
     */
    @Test
    public void aSchoolWithoutAddressIsNotSaved() {
        AddYourSchoolActivity activity = addSchool();
        save(activity);
        assertEquals("Please  enter your school address", ShadowToast.getTextOfLatestToast());
        Device.run(0.5);
        assertEquals("Modern Public School", new AuthManager().getUserProfile(42).getSchoolName());
    }
}
