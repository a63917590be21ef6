/*
 * Parses JSON strings or arrays into typed objects, using a new Gson for each call.
 */
package app.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.prineto.project.talkwoo.bean.ResultsPage;

import ikidou.reflect.TypeBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {
    public static <T> T parseJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T object = gson.fromJson(json, clazz);

        return object;
    }

    public static <T>ResultsPage<T> parseResultsPage(String json, Class<T> clazz) {
        // Erasure hides T from Gson, so an explicit ResultsPage<T> type is built; without it,
        // nested items would come back as generic maps.
        Type resultsPageType = TypeBuilder.newInstance(ResultsPage.class).addTypeParam(clazz).build();
        Gson gson = new Gson();

        ResultsPage<T> resultsPage = gson.fromJson(json, resultsPageType);

        return resultsPage;
    }

    public static <T> List<T> parseJsonList(JsonArray jsonArray, Class<T> clazz) {
        // Same approach for List<T>: a plain List.class would yield maps instead of T instances.
        Type modelType = TypeBuilder.newInstance(List.class).addTypeParam(clazz).build();

        Gson gson = new Gson();
        List<T> objects = gson.fromJson(jsonArray, modelType);

        return objects;
    }
}
