/*
 * Builds GuardViewModel instances for one fixed userId. The user, relation, points and scheduler
 * dependencies are fetched from Injection once, at construction, so every ViewModel this factory
 * creates receives the same ones.
 */
package app.guard;

import androidx.lifecycle.ViewModel;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.di.Injection;
import app.points.PointsWrapper;
import app.relation.RelationCache;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

public class GuardViewModelFactory implements ViewModelProvider.Factory {

    public final String userId;
    public final UserRepository userRepository;
    public final RelationCache guardRepository;
    public final PointsWrapper shopRepository;
    public final SchedulerProvider schedulers;

    public GuardViewModelFactory(String userId) {
        this.userId = userId;
        userRepository = Injection.provideUserRepository();
        guardRepository = Injection.provideRelationRepository();
        shopRepository = Injection.providePointTransactionRepository();
        schedulers = Injection.provideSchedulerProvider();
    }

    @NonNull @Override public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        // Accepts GuardViewModel or any of its supertypes, and throws for anything else; the
        // unchecked cast relies on this check.
        if (!modelClass.isAssignableFrom(GuardViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

        return (T) new GuardViewModel(userId, userRepository, guardRepository, shopRepository,
                schedulers);
    }
}
