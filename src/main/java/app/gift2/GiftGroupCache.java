/*
 * Keeps the first gift-group list loaded from a wrapped GiftProvider in memory and answers later
 * requests from it. Only the first getInstance call decides the source, and later arguments are
 * ignored.
 */
package app.gift2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.GiftGroup;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;

import java.util.List;

public class GiftGroupCache implements GiftProvider {

    @Nullable
    public static GiftGroupCache instance;

    @NonNull
    public final GiftProvider source;

    public List<GiftGroup> cachedGroups;

    public GiftGroupCache(@NonNull GiftProvider source) {
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    public static  GiftGroupCache getInstance(@NonNull GiftProvider source) {
        if (instance == null)
            instance = new GiftGroupCache(source);
        return instance;
    }

    private void setCachedGroups(List<GiftGroup> groups) throws Exception {
        cachedGroups = groups;
    }

    /**
     * Until a list has arrived, the request goes to the source, and each list the source emits
     * overwrites the cache. A failed load stores nothing, so the next call tries the source again.
     */
    @Override
    public Observable<List<GiftGroup>> getGiftGroups() {
        if (cachedGroups != null) {
            Logger.d("gift cache");
            return Observable.just(cachedGroups);
        }
        return source.getGiftGroups()
                .doOnNext(this::setCachedGroups);
    }
}
