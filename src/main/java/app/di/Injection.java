/*
 * Builds the app's repositories and services through static calls: each provider method returns
 * what a static getInstance on the target class gives back, and any data sources it needs are
 * obtained the same way and passed in. The class keeps no state of its own, so any sharing of
 * instances happens inside those getInstance methods. provideSchedulerProvider is reached both
 * from provideAccountRepository and from ViewModelFactory, which makes the scheduler provider a
 * dependency those two paths have in common.
 */
package app.di;

import android.content.Context;

import androidx.annotation.NonNull;

import com.prineto.project.talkwoo.data.call.CallRemoteDataSource;
import com.prineto.project.talkwoo.data.content.ContentRemoteDataSource;
import com.prineto.project.talkwoo.data.gift.GiftRemoteDataSource;
import com.prineto.project.talkwoo.data.user.UserRemoteDataSource;

import app.account.AccountRepository;
import app.account.LocalAccountSource;
import app.account.RemoteAccountSource;
import app.call2.CallRepository;
import app.chat.ChatRepository;
import app.chat.ChatRepositoryImpl;
import app.config.ConfigRepository;
import app.config.RemoteConfigSource;
import app.content.ContentRepository;
import app.game.GameService;
import app.gift2.GiftGroupCache;
import app.lottery.LotteryRepository;
import app.points.PointsRepository;
import app.points.PointsWrapper;
import app.purchase.PurchaseCache;
import app.purchase.PurchaseRepository;
import app.relation.RelationCache;
import app.relation.RelationRepository;
import app.scheduler.SchedulerProvider;
import app.scheduler.SchedulerProviderImpl;
import app.tracking.TrackingRepository;
import app.user.RankRepository;
import app.user.UserListRepository;
import app.user.UserRepository;

public class Injection {

    public static AccountRepository provideAccountRepository(@NonNull Context context) {
        // The local account source needs a Context and the scheduler provider. The context comes
        // from the caller, and this is the only provider here that takes an argument.
        return AccountRepository.getInstance(RemoteAccountSource.getInstance(), LocalAccountSource.getInstance(context, provideSchedulerProvider()));
    }

    public static CallRepository provideCallRepository() {
        return CallRepository.getInstance(CallRemoteDataSource.getInstance());
    }

    public static ChatRepository provideChatRepository() {
        // The inner chat repository comes from getChatRepository rather than getInstance, and
        // ChatRepository.getInstance then wraps it.
        return ChatRepository.getInstance(ChatRepositoryImpl.getChatRepository());
    }

    public static ContentRepository provideContentRepository() {
        return ContentRepository.getInstance(ContentRemoteDataSource.getInstance());
    }

    public static GameService provideGameService() {
        return GameService.getInstance();
    }

    public static GiftGroupCache provideGiftRepository() {
        // Returns a GiftGroupCache built over the remote gift source.
        return GiftGroupCache.getInstance(GiftRemoteDataSource.getInstance());
    }

    public static PointsWrapper providePointTransactionRepository() {
        return PointsWrapper.getInstance(PointsRepository.getInstance());
    }

    /**
     * LotteryRepository.getInstance is called with no data source.
     */
    public static LotteryRepository providePromoteDataSource() {
        return LotteryRepository.getInstance();
    }

    public static PurchaseCache providePurchaseRepository() {
        // Purchase and relation follow the same pattern: the cache's getInstance receives the
        // repository it wraps.
        return PurchaseCache.getInstance(PurchaseRepository.getInstance());
    }

    public static RelationCache provideRelationRepository() {
        return RelationCache.getInstance(RelationRepository.getInstance());
    }

    /**
     * provideAccountRepository and ViewModelFactory also call this, so changing what it returns
     * changes what both of them receive.
     */
    public static SchedulerProvider provideSchedulerProvider() {
        return SchedulerProviderImpl.getInstance();
    }

    public static ConfigRepository provideSystemConfigRepository() {
        return ConfigRepository.getInstance(RemoteConfigSource.getInstance());
    }

    public static TrackingRepository provideAnalytics() {
        return TrackingRepository.getInstance();
    }
    public static UserRepository provideUserRepository(){
        // UserRepository is assembled from three sources: the remote user source, the rank
        // repository and the user list repository.
        return UserRepository.getInstance(UserRemoteDataSource.getInstance(), RankRepository.getInstance(), UserListRepository.getInstance());
    }

}
