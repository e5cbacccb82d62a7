/*
 * Drives a cold start under Robolectric: it runs the splash activity, takes the login activity
 * that follows, and checks that both login fields are present.
 */
package cn.com.talbevel.bldna;

import static org.junit.Assert.assertNotNull;

import cn.com.talbevel.bldna.activity.LoadingActivity;
import cn.com.talbevel.bldna.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the Application sets itself up, the splash shows, and with no saved login the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoSavedLoginTheSplashOpensLogin() {
        // setup() drives the activity through create, start, post-create, resume and visible in
        // one call.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        LoginActivity login = Flow.next(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.login_account));
        assertNotNull(login.findViewById(R.id.login_et_password));
        System.out.println("Screen reached: " + login.getClass().getSimpleName());
    }
}
