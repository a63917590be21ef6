/*
 * Drives BaseViewModel.handleError with server codes and transport exceptions and checks two
 * outputs: which LiveData of the view model fires, recorded as strings in events, and which code
 * reaches the "error_event" bus, recorded in bus. The observers are attached in the instance
 * initializer, so each test starts with empty lists. toServerException is checked last, for the
 * same inputs mapped without posting.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Pair;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.errorhandle.ServerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** Every view model's error handling: the server's own codes, then the transport's failures. */
@RunWith(RobolectricTestRunner.class)
public class BaseViewModelTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BaseViewModel viewModel = new BaseViewModel();
    private final List<String> events = new ArrayList<>();
    /**
     * Pairs taken from the bus; lastCode reads their first value, the error code.
     */
    private final List<Pair<Integer, String>> bus = new ArrayList<>();

    {
        viewModel.sessionExpired.observeForever(v -> events.add("sessionExpired"));
        viewModel.accountDeleted.observeForever(v -> events.add("accountDeleted"));
        viewModel.banReason.observeForever(reason -> events.add("ban:" + reason));
        viewModel.errorMessage.observeForever(message -> events.add("error:" + message));
        LiveEventBus.get("error_event", Pair.class).observeForever(pair -> bus.add(pair));
    }

    /**
     * An HttpException whose response carries only the given status code and an empty plain-text
     * body.
     */
    private static HttpException http(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.get("text/plain"), "")));
    }

    /**
     * Runs the queued main-thread work before reading, so posted values have reached the
     * observers; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    private int lastCode() {
        ShadowLooper.idleMainLooper();
        return bus.get(bus.size() - 1).first;
    }

    private String last() {
        ShadowLooper.idleMainLooper();
        return events.get(events.size() - 1);
    }

    @Test
    public void serverCodesGoToTheirOwnEvents() {
        // 1002, 1006 and 3005 each fire their own LiveData, and only the ban keeps the server's
        // reason; the reasons given with 1002 and 3005 are not recorded.
        viewModel.handleError(new ServerException(1002, "點數不足"));
        assertEquals("sessionExpired", last());
        viewModel.handleError(new ServerException(1006, "違規停權至明天"));
        assertEquals("ban:違規停權至明天", last());
        viewModel.handleError(new ServerException(3005, "帳號已刪除"));
        assertEquals("accountDeleted", last());
        ShadowLooper.idleMainLooper();
        assertEquals(0, bus.size());   // none of these reaches the error bus

        viewModel.handleError(new ServerException(1019, "x"));
        // For 1019 the message comes from a string resource, not the reason "x"; for 1022 the
        // server's reason is shown as it is and 1022 goes on the bus.
        assertEquals("error:" + context.getString(R.string.delete_account_login), last());
        viewModel.handleError(new ServerException(1022, "驗證碼錯誤"));
        assertEquals("error:驗證碼錯誤", last());
        assertEquals(1022, lastCode());
    }

    @Test
    public void transportFailuresGetMessagesAndTheirCodes() {
        // Each transport failure puts its own code on the bus: 997 for an unknown host, 998 for a
        // timeout, the status itself for 500, and 999 for null.
        viewModel.handleError(new UnknownHostException());
        assertEquals("error:" + context.getString(R.string.no_network_error), last());
        assertEquals(997, lastCode());
        viewModel.handleError(new SocketTimeoutException());
        assertEquals(998, lastCode());
        viewModel.handleError(http(403));
        assertEquals("error:" + context.getString(R.string.account_banned), last());
        viewModel.handleError(http(500));
        assertEquals("error:" + context.getString(R.string.error_http, 500), last());
        assertEquals(500, lastCode());
        // A null error is formatted with the text "null" in the unknown-error message.
        viewModel.handleError(null);
        assertEquals("error:" + context.getString(R.string.error_unknown, "null"), last());
        assertEquals(999, lastCode());

        // The same failures, mapped without being posted.
        assertEquals(1, viewModel.toServerException(new UnknownHostException()).getErrorCode());
        assertEquals(4, viewModel.toServerException(new SocketTimeoutException()).getErrorCode());
        assertEquals(0, viewModel.toServerException(null).getErrorCode());
        assertNull(viewModel.toServerException(new ServerException(7002, null)).getReason());
    }
}
