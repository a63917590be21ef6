/*
 * Singleton facade that delegates each ContentApi method to the source supplied when the instance
 * was first created, returning the source's Observables unchanged.
 */
package app.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import java.util.List;

public class ContentRepository implements ContentApi {

    /**
     * Set once by getInstance; null until then.
     */
    @Nullable
    public static ContentRepository instance;

    @NonNull
    public final ContentApi source;

    public ContentRepository(@NonNull ContentApi source) {
        // A null source fails immediately here.
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    public static ContentRepository getInstance(@NonNull ContentApi source) {
        // Later calls return this instance regardless of the source passed.
        if (instance == null) {
            instance = new ContentRepository(source);
        }
        return instance;
    }


    @Override
    public Observable<ResultsPage<Content>> searchContents(String sort, String contentType, String lockType, int count, int nowPage) {
        // Search filters and paging values reach the source exactly as given; no defaults are
        // applied here.
        return source.searchContents(sort, contentType, lockType, count, nowPage);
    }


    @Override
    public Observable<JsonObject> deleteContents(List<String> contentIds) {
        // The whole id list goes to the source in one call; an empty list is not short-circuited
        // here.
        return source.deleteContents(contentIds);
    }

    @Override
    public Observable<List<Content>> getContentList(String category, String tabPath, String location) {
        return source.getContentList(category, tabPath, location);
    }

    @Override
    public Observable<JsonObject> reportContent(String contentId, String reason) {
        return source.reportContent(contentId, reason);
    }
}
