/*
 * Exercises the grade checker's log-in, semester pages and course detail against UniversityApi.
 * The static flags onCampus and canOut choose the network situation, and tearDown resets both to
 * true. openLogin waits on two private fields that the activity fills in the background, and logIn
 * submits the form and accepts the terms dialog. The tests cover a captcha log-in on campus,
 * refusals for a wrong password or when off campus without outside access, and an off-campus
 * log-in that succeeds and refills the form on the next open.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.stubserver.UniversityApi;
import com.lanneria.athit.ui.nativeApplication.checkMarkApp.CheckMarkLoginActivity;
import com.lanneria.athit.ui.nativeApplication.checkMarkApp.ShowMarkActivity;
import com.lanneria.athit.ui.nativeApplication.checkMarkApp.ShowMarkDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The grade checker: university log-in (CAS with captcha, or MobileApp), semester tabs, course detail. */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    @Before
    public void setUp() {
        AppDriver.serve();
    }

    @After
    public void tearDown() {
        // Both flags are static, so without this reset a test that changes them would change the
        // network situation for later tests.
        UniversityApi.onCampus = true;
        UniversityApi.canOut = true;
    }

    /** Opens the log-in screen as the applications page does and waits for its prefs and ip check. */
    private static CheckMarkLoginActivity openLogin() throws Exception {
        CheckMarkLoginActivity a = AppDriver.open(CheckMarkLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckMarkLoginActivity.class));
        // isAuthor and isCampus are private, so reflection is the way to see whether the screen's
        // background checks have finished.
        java.lang.reflect.Field author = CheckMarkLoginActivity.class.getDeclaredField("isAuthor");
        java.lang.reflect.Field campus = CheckMarkLoginActivity.class.getDeclaredField("isCampus");
        author.setAccessible(true);
        campus.setAccessible(true);
        // isAuthor becomes non-null once the preferences are read, and isCampus must equal 1 on
        // campus or 0 off. The wait requires the value matching the server's flag, not just any
        // value.
        assertTrue(AppDriver.waitFor(() -> author.get(a) != null
                && campus.getInt(a) == (UniversityApi.onCampus ? 1 : 0), 5000));
        // settle leaves the rest of start-up time to finish before the form is used.
        AppDriver.settle(300);
        return a;
    }

    /** Types the account, presses log-in and accepts the terms dialog shown the first time. */
    private static void logIn(CheckMarkLoginActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.user_edit_text)).setText(user);
        ((EditText) a.findViewById(R.id.password_edit_text)).setText(password);
        a.findViewById(R.id.login_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void captchaLogInShowsTwoSemestersAndACourseDetail() throws Exception {
        CheckMarkLoginActivity login = openLogin();
        logIn(login, "1140310101", "hit2014");
        // This student's log-in asks for the captcha; its image is loaded with the session cookie.
        assertTrue(AppDriver.waitFor(() -> UniversityApi.captchaFor("1140310101") != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.check_code_input) != null, 5000));
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.check_code_input)).setText(UniversityApi.captchaFor("1140310101"));
        captcha.findViewById(R.id.confirm_btn).performClick();

        Activity marks = AppDriver.follow(5000);
        assertTrue(marks instanceof ShowMarkActivity);
        // The rank, name and weighted average come from the stub's records for this student and
        // appear once the marks have loaded.
        assertTrue(AppDriver.text(marks), AppDriver.waitFor(() -> AppDriver.text(marks).contains("专业排名：2/2"), 5000));
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(marks).contains("数据结构"), 5000));
        String shown = AppDriver.text(marks);
        assertTrue(shown, shown.contains("王小明") && shown.contains("平均学分绩：75.80"));
        assertTrue(shown, shown.contains("2015春季") && shown.contains("2014秋季") && shown.contains("56"));

        ViewPager pager = (ViewPager) marks.findViewById(R.id.fragment_content);
        // The pager holds one page per semester, two for this student.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppDriver.settle(200);
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(marks).contains("高等数学"), 5000));
        ListView autumn = null;
        // Picks the list with exactly two rows, which is the autumn semester's. If several lists
        // had two rows, the last one found would win.
        for (ListView l : AppDriver.findAll(pager, ListView.class)) if (l.getCount() == 2) autumn = l;
        autumn.performItemClick(autumn.getChildAt(0), 0, 0);
        Intent detail = AppDriver.nextStarted();
        // The tapped course's extra is a comma-joined key, and ShowMarkDetailActivity is then
        // opened with that same intent.
        assertEquals("13MA11001,2014-20151,2014", detail.getStringExtra("code"));
        Activity shownDetail = AppDriver.open(ShowMarkDetailActivity.class, detail);
        assertTrue(AppDriver.waitFor(() -> AppDriver.text(shownDetail).contains("平时成绩：92"), 5000));
        assertTrue(AppDriver.text(shownDetail).contains("期末成绩：88"));
    }

    @Test
    public void wrongPasswordOrOffCampusIsRefused() throws Exception {
        CheckMarkLoginActivity login = openLogin();
        logIn(login, "1140310102", "wrong");
        TextView button = (TextView) login.findViewById(R.id.login_btn);
        // A refused password relabels the button to retry and starts no activity.
        assertTrue(AppDriver.waitFor(() -> button.getText().toString().equals("重试"), 5000));
        assertNull(AppDriver.nextStarted());

        // Off campus with canOut false leaves no route to the university, so even the right
        // password starts nothing.
        UniversityApi.onCampus = false;
        UniversityApi.canOut = false;
        CheckMarkLoginActivity outside = openLogin();
        ((EditText) outside.findViewById(R.id.user_edit_text)).setText("1140310102");
        ((EditText) outside.findViewById(R.id.password_edit_text)).setText("hit2015");
        outside.findViewById(R.id.login_btn).performClick();
        AppDriver.settle(500);
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void offCampusLogInGoesThroughMobileAppAndRemembersThePassword() throws Exception {
        UniversityApi.onCampus = false;
        // The semesters run from the student's grade (2014) to today: spring 2015 here.
        SystemClock.setCurrentTimeMillis(java.time.Instant.parse("2015-05-01T12:00:00Z").toEpochMilli());
        CheckMarkLoginActivity login = openLogin();
        logIn(login, "1140310102", "hit2015");
        Activity marks = AppDriver.follow(5000);
        assertTrue(marks instanceof ShowMarkActivity);
        assertTrue(AppDriver.text(marks).contains("赵小红"));
        ViewPager pager = (ViewPager) marks.findViewById(R.id.fragment_content);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertTrue(AppDriver.text(marks), AppDriver.waitFor(() -> AppDriver.text(marks).contains("高等数学"), 5000));

        // Opening the log-in again must refill both fields from what the successful log-in saved.
        CheckMarkLoginActivity again = openLogin();
        assertEquals("1140310102", ((EditText) again.findViewById(R.id.user_edit_text)).getText().toString());
        assertEquals("hit2015", ((EditText) again.findViewById(R.id.password_edit_text)).getText().toString());
    }
}
