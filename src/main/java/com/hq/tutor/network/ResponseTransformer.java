package com.hq.tutor.network;

import com.hq.tutor.network.user.EmptyResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

/**
 * Unwraps BaseResponse: code 10000 emits its data, any other code fails with an ApiException
 * carrying the server's message, and a failed request fails with an ApiException around the
 * cause. RxJava cannot emit null, so a success without data emits an EmptyResponse.
 */
public class ResponseTransformer {

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<BaseResponse<T>, T> handleResult() {
        return upstream -> upstream
                .onErrorResumeNext((Throwable throwable) -> Observable.<BaseResponse<T>>error(throwable instanceof ApiException ? throwable : new ApiException(throwable)))
                .flatMap(response -> {
                    if (!response.isSuccess()) {
                        return Observable.error(new ApiException(response.code, response.message));
                    }
                    T data = response.data != null ? response.data : response.body;
                    return Observable.just(data != null ? data : (T) new EmptyResponse());
                });
    }
}
