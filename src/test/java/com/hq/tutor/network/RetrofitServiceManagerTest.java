/*
 * Sends real requests through RetrofitServiceManager to the server that StandIn starts and points
 * the app at. The checks show that AppStatic.Authorization decides whether the user-info call
 * succeeds.
 */
package com.hq.tutor.network;

import static org.junit.Assert.assertEquals;

import com.hq.tutor.common.AppStatic;
import com.hq.tutor.network.user.UserResponse;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetrofitServiceManagerTest {

    @Before
    public void setUp() {
        // Restores the server's seed and clears AppStatic.Authorization, so the second test runs
        // with no token.
        StandIn.reset();
    }

    @Test
    public void dominRequestReachesTheSetHostWithTheStoredToken() {
        AppStatic.Authorization = "tk-seed-1001";
        BaseResponse<UserResponse> response = RetrofitServiceManager.getInstance().create(UserService.class)
                .onGetUserInfo().blockingFirst();
        assertEquals(10000, response.code);
        assertEquals("1001", response.data.userId);
        assertEquals("tk-seed-1001", response.data.token);
    }

    @Test
    public void withoutStoredTokenTheServerRefuses() {
        // The error here arrives asynchronously, so awaitDone waits up to 10 seconds before
        // errors() is read.
        Throwable error = RetrofitServiceManager.getInstance().create(UserService.class)
                .onGetUserInfo().compose(ResponseTransformer.handleResult()).test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
                .errors().get(0);
        assertEquals(10003, ((ApiException) error).code);
    }
}
