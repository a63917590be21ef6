/*
 * Subclasses supply call. buildResourceObservable wraps its items as success resources, converts
 * any error into an error resource, and subscribes on the computation scheduler while delivering
 * on the main thread.
 */
package com.prineto.project.talkwoo.domain;

import app.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class UseCase<I, O> {

    private final SchedulerProvider schedulerProvider;

    public UseCase(
            SchedulerProvider schedulerProvider
    ) {
        this.schedulerProvider = schedulerProvider;
    }

    public Observable<Resource<O>> buildResourceObservable(I input) {
        return call(input)
                .map(Resource::success)
                .onErrorReturn(throwable -> {
                    // Errors become a final item, so subscribers see completion, never onError; an
                    // exception thrown by call itself before it returns an Observable happens
                    // outside this chain.
                    String message;
                    Integer code;
                    if (throwable instanceof UnknownHostException) {
                        code = 2;
                        message = "未連接至網路";
                    } else if (throwable instanceof SocketTimeoutException) {
                        code = 4;
                        message = "連線逾時，請稍後再試";
                    } else if (throwable instanceof HttpException) {
                        // The HTTP status becomes the code, so a 404 gives code 404 and the
                        // message 網路錯誤：404.
                        HttpException httpException = (HttpException) throwable;
                        code = httpException.code();
                        message = "網路錯誤：" + code;
                    } else {
                        // Unknown errors use code 0, and a null exception message is concatenated
                        // as the text null.
                        code = 0;
                        message = "未知錯誤：" + throwable.getMessage();
                    }
                    return Resource.error(code, message);
                })
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread());
    }

    public abstract Observable<O> call(I input);
}
