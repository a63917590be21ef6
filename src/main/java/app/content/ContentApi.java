/*
 * Contract for content operations: a paged, sorted and filtered search, bulk deletion by id,
 * listing contents for a category, tab path and location, and reporting a content item with a
 * reason.
 */
package app.content;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import java.util.List;

public interface ContentApi {

    Observable<ResultsPage<Content>> searchContents(String sort, String contentType, String lockType, int count, int nowPage);

    Observable<JsonObject> deleteContents(List<String> contentIds);

    Observable<List<Content>> getContentList(String category, String tabPath, String location);

    Observable<JsonObject> reportContent(String contentId, String reason);
}
