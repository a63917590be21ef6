/*
 * Contract for loading gift groups, which GiftGroupCache both implements and wraps.
 */
package app.gift2;

import com.prineto.project.talkwoo.bean.GiftGroup;

import io.reactivex.Observable;

import java.util.List;

public interface GiftProvider {
    Observable<List<GiftGroup>> getGiftGroups();
}
