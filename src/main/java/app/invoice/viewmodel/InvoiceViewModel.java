/*
 * Fetches and creates invoice settings for the current user through UserRepository. loadInvoice
 * wraps the result or its failure in a Resource and sets it on invoice, so observers get errors as
 * values; createInvoice sends the given fields and, once the request completes, fires refreshEvent
 * so the screen can reload. All subscriptions share one CompositeDisposable that onCleared
 * disposes.
 */
package app.invoice.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.bean.Invoice;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import androidx.lifecycle.ViewModel;

import app.di.Injection;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.disposables.CompositeDisposable;

public class InvoiceViewModel extends ViewModel {

    public final UserRepository repository;

    public final SchedulerProvider schedulers;

    public CompositeDisposable disposables;

    public MutableLiveData<Resource<Invoice>> invoice;

    public SingleLiveEvent<Void> refreshEvent = new SingleLiveEvent<>();

    public InvoiceViewModel() {
        this.repository = Injection.provideUserRepository();
        this.schedulers = Injection.provideSchedulerProvider();

        disposables = new CompositeDisposable();

        invoice = new MutableLiveData<>();
    }

    /**
     * Has the shape of an RxJava Action, throws clause included, so createInvoice can pass it as
     * the completion callback.
     */
    private void emitRefresh() throws Exception {
        refreshEvent.call();
    }

    public void loadInvoice() {
        // onErrorReturn follows map, so a failed request still delivers one Resource.error value
        // instead of ending the stream with an error.
        disposables.add(repository.getInvoice()
                .map(Resource::success)
                .onErrorReturn(Resource::error)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(invoice::setValue));
    }

    public void createInvoice(@NonNull String invoice,
                              @NonNull String invoice2,
                              @Nullable String donate,
                              @Nullable String mobile,
                              @Nullable String email,
                              @Nullable String payment) {
        // ignoreElements drops the response and waits only for completion; there is no error
        // consumer, so refreshEvent fires only when the request succeeds.
        disposables.add(repository.createInvoice(invoice, invoice2, donate, mobile, email, payment)
                .ignoreElements()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(this::emitRefresh));
    }

    @Override
    public void onCleared() {
        disposables.dispose();
    }
}
