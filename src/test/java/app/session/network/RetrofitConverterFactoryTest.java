/*
 * Checks RetrofitConverterFactory wrapping Gson: a body whose result is "0000" becomes the
 * requested type, whether a bean or a raw JsonObject, and any other result throws ServerException
 * carrying the result as its code and the reason text.
 */
package app.session.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.Authentication;
import com.prineto.project.talkwoo.errorhandle.ServerException;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Every response passes the server's envelope check: "0000" goes on to the bean, anything else is refused. */
public class RetrofitConverterFactoryTest {

    /**
     * Only passed to responseBodyConverter; the base URL is never contacted.
     */
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/").build();
    private final RetrofitConverterFactory factory = new RetrofitConverterFactory(GsonConverterFactory.create());

    /**
     * Asks the factory for the converter of type, with no annotations, and runs it on json as an
     * application/json body.
     */
    private Object convert(Type type, String json) throws Exception {
        Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, new Annotation[0], retrofit);
        return converter.convert(ResponseBody.create(MediaType.get("application/json"), json));
    }

    /**
     * fail throws an AssertionError, which this catch does not take, so a body that converts makes
     * the test fail instead of passing silently.
     */
    private void assertRefused(Type type, String json, int code, String reason) throws Exception {
        try {
            convert(type, json);
            fail("no ServerException");
        } catch (ServerException e) {
            assertEquals(code, e.getErrorCode());
            assertEquals(reason, e.getReason());
        }
    }

    @Test
    public void okBodyPassesThroughToTheBean() throws Exception {
        Authentication auth = (Authentication) convert(Authentication.class,
                "{\"result\":\"0000\",\"jwt\":\"token-1\",\"is_new_user\":1}");
        assertEquals("0000", auth.getResult());
        assertEquals("token-1", auth.getJwt());

        JsonObject object = (JsonObject) convert(JsonObject.class, "{\"result\":\"0000\",\"points\":5}");
        assertEquals(5, object.get("points").getAsInt());
    }

    @Test
    public void otherResultBecomesServerExceptionWithCodeAndReason() throws Exception {
        // The string result "1022" arrives as the int code 1022; the check is the same for the
        // bean and for JsonObject.
        assertRefused(Authentication.class, "{\"result\":\"1022\",\"reason\":\"驗證碼錯誤\"}", 1022, "驗證碼錯誤");
        assertRefused(JsonObject.class, "{\"result\":\"7002\",\"reason\":\"通話已結算\"}", 7002, "通話已結算");
    }
}
