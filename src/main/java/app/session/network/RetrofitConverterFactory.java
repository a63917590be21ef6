/*
 * Keeps Gson conversion for request bodies and puts every Gson response converter inside a
 * WrapperResponseBodyConverter. It is registered on the Retrofit client as the only converter
 * factory.
 */
package app.session.network;

import androidx.annotation.Nullable;

import com.prineto.project.talkwoo.util.network.WrapperResponseBodyConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitConverterFactory extends Converter.Factory {
    public GsonConverterFactory converterFactory;
    public RetrofitConverterFactory(GsonConverterFactory factory) {
        converterFactory = factory;
    }
    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies are serialised exactly as plain Gson would do it.
        return converterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // The cast only widens the generic type so that the wrapper, built with Object, can hold
        // the converter. Each response then passes through the wrapper, which holds Gson's
        // converter for the declared type.
        Converter<ResponseBody, Object> converter = (Converter<ResponseBody, Object>) converterFactory.responseBodyConverter(type, annotations, retrofit);
        return new WrapperResponseBodyConverter<Object>(converter);
    }
}
