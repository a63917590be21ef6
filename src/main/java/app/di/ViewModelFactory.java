/*
 * Creates the two view model types the app requests through ViewModelProvider, passing each one
 * the dependencies this factory holds. getInstance builds one factory lazily from
 * App.getInstance() and the Injection providers, then keeps it in a static field. create picks a
 * constructor by the requested class.
 */
package app.di;

import androidx.lifecycle.ViewModel;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.prineto.project.talkwoo.App;

import app.billing.BillingViewModel;
import app.purchase.PurchaseCache;
import app.purchase.viewmodel.PurchaseViewModel;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

public class ViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Null until the first getInstance call. The field is public and not final, so other code can
     * replace it.
     */
    public static ViewModelFactory instance;
    public final Application application;
    public final SchedulerProvider preferences;
    public final UserRepository userRepository;
    public final PurchaseCache settingsRepository;

    public ViewModelFactory(@NonNull Application application, @NonNull SchedulerProvider preferences,
                             @NonNull UserRepository userRepository,  @NonNull PurchaseCache settingsRepository) {
        this.application = application;
        this.preferences = preferences;
        this.userRepository = userRepository;
        this.settingsRepository = settingsRepository;
    }

    @NonNull
    public static ViewModelFactory getInstance() {
        if (instance == null) {
            instance = new ViewModelFactory(App.getInstance(), Injection.provideSchedulerProvider(),
                    Injection.provideUserRepository(),Injection.providePurchaseRepository());
        }

        return instance;
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom matches the requested class or any supertype of it, and the branches
        // are tried in order. A request for a type that both view models extend would therefore
        // get a BillingViewModel.
        if (modelClass.isAssignableFrom(BillingViewModel.class)) {
            return (T) new BillingViewModel(application);
        }else if (modelClass.isAssignableFrom(PurchaseViewModel.class)) {
            return (T) new PurchaseViewModel(application, settingsRepository, userRepository, preferences);
        }

        // Any class not matched above ends here, and the message names the requested class.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
