/*
 * Checks ResponseTransformer.handleResult() by pushing one-item Observables through it and reading
 * the TestObserver's values or errors. The three cases pin down its outcomes: a failing code
 * becomes an ApiException, a success with null data still emits a value, and an upstream error is
 * wrapped as an ApiException.
 */
package com.hq.tutor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hq.tutor.network.user.EmptyResponse;

import org.junit.Test;

import io.reactivex.Observable;

public class ResponseTransformerTest {

    /**
     * Builds a response by writing its fields directly, so each test picks the code, message and
     * data without a server.
     */
    private static <T> BaseResponse<T> response(int code, String message, T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.code = code;
        response.message = message;
        response.data = data;
        return response;
    }

    @Test
    public void failingCodeBecomesApiExceptionWithServerMessage() {
        Throwable error = Observable.just(response(10003, "登录已失效", "x"))
                .compose(ResponseTransformer.handleResult())
                .test().assertNoValues().errors().get(0);
        assertTrue(error instanceof ApiException);
        assertEquals(10003, ((ApiException) error).code);
        assertEquals("登录已失效", ((ApiException) error).serverResponseError);
    }

    @Test
    public void successWithoutDataEmitsAValueNotNull() {
        // Null data with code 10000: the transformer must emit an EmptyResponse instance instead,
        // since an RxJava stream cannot carry null.
        Object value = Observable.just(response(10000, "ok", (EmptyResponse) null))
                .compose(ResponseTransformer.<EmptyResponse>handleResult())
                .test().assertComplete().values().get(0);
        assertTrue(value instanceof EmptyResponse);
    }

    @Test
    public void requestFailureBecomesApiExceptionWithDisplayMessage() {
        Throwable error = Observable.<BaseResponse<String>>error(new java.io.IOException("refused"))
                .compose(ResponseTransformer.handleResult())
                .test().errors().get(0);
        assertTrue(error instanceof ApiException);
        assertTrue(((ApiException) error).getDisplayMessage().length() > 0);
    }
}
