package com.prineto.project.talkwoo.util.network;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.BaseResponse;
import com.prineto.project.talkwoo.bean.BiddingResult;
import com.prineto.project.talkwoo.errorhandle.ServerException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Wraps a delegate converter and turns any result code other than "0000" into a ServerException.
 * Types other than BaseResponse and JsonObject pass through unchecked, and so does BiddingResult,
 * whose codes (1002, 1013 with the current guard) GuardViewModel.handleBiddingResult reads.
 */
public class WrapperResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String RESULT_OK = "0000";
    private Converter<ResponseBody, T> converter;

    public WrapperResponseBodyConverter(Converter<ResponseBody, T> converter) {
        this.converter = converter;
    }

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        T t = converter.convert(value);

        if (t instanceof BaseResponse && !(t instanceof BiddingResult)) {
            BaseResponse response = (BaseResponse) t;
            if (!RESULT_OK.equals(response.getResult())) {
                // The result string must be numeric. A null or non-numeric code throws
                // NumberFormatException instead of a ServerException.
                throw new ServerException(Integer.parseInt(response.getResult()),response.getReason());
            }
        } else if (t instanceof JsonObject) {
            JsonObject jo = (JsonObject) t;
            // The object must contain a "result" member, and a "reason" member when the code is
            // not "0000".
            if (!RESULT_OK.equals(jo.get("result").getAsString())) {
                throw new ServerException(jo.get("result").getAsInt(),jo.get("reason").getAsString());
            }
        }
        return t;
    }
}
