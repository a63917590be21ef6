/*
 * Wraps a result with a status of success, error or loading, plus optional data, numeric code and
 * message. Factory methods fill only the fields each status needs. The three private constructors
 * always leave throwable null; only the public five-argument constructor, used by the deprecated
 * error(Throwable), sets it.
 */
package com.prineto.project.talkwoo.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final Integer code;

    @Nullable
    public final String message;

    @Deprecated
    @Nullable
    public final Throwable throwable;

    /**
     * Boxes the int code so error results carry a non-null code alongside the message, with data
     * left null.
     */
    private Resource(@NonNull Status status, int code, @Nullable String message) {
        this(status, null, Integer.valueOf(code), message);
    }

    private Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
        this(status, data, null, message);
    }

    private Resource(@NonNull Status status, @Nullable T data, @Nullable Integer code, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.message = message;
        this.throwable = null;
    }

    public Resource(@NonNull Status status, @Nullable T data,
                    @Nullable Integer code,
                    @Nullable String message,
                    @Nullable Throwable throwable) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    /**
     * Code and message stay null, and data is expected to be non-null.
     */
    public static <T> Resource<T> success(@NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(int code, String message) {
        return new Resource<>(Status.ERROR, code, message);
    }

    @Deprecated
    public static <T> Resource<T> error(@Nullable Throwable throwable) {
        // Only throwable is set; status is ERROR while data, code and message are all null.
        return new Resource<>(Status.ERROR, null, null, null, throwable);
    }

    @Deprecated
    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    /**
     * Data may be null or any partial value to keep while loading.
     */
    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }
}
