/*
 * Checks that one-tap login started from the login screen falls back to BindPhoneActivity exactly
 * once. The fallback clears the task, and the opened screen hides its back arrow and shows a login
 * button.
 */
package com.hq.tutor.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.login.BindPhoneActivity;
import com.hq.tutor.activity.login.LoginActivity;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthUtilTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void oneTapWithoutCarrierFallsBackOnceToSmsLoginWithoutBack() {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen is AuthUtil's host, and the fallback intent is started from it.
        new AuthUtil(host).onOneKeyLogin();

        Intent fallback = Screens.nextStarted("sms login");
        assertEquals(BindPhoneActivity.class.getName(), fallback.getComponent().getClassName());
        assertTrue(fallback.getBooleanExtra("isClean", false));
        // the screens before it go, as its hidden back arrow says
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, fallback.getFlags());
        // Settling and then finding no further started intent shows that the fallback was not
        // launched a second time.
        Screens.settle(200);
        assertNull(Screens.started());

        BindPhoneActivity sms = Screens.open(fallback);
        assertEquals(View.INVISIBLE, sms.findViewById(R.id.iv_bindPhone_back).getVisibility());
        assertEquals("登录", ((TextView) sms.findViewById(R.id.tv_bindPhone_ok)).getText().toString());
    }
}
