/*
 * Lottery and promotion calls sent as queries to the "promote" module of the account API, each
 * turning the JSON response into a typed value. Every method builds a fresh parameter map and a
 * fresh service from the shared client, so no state carries over between calls.
 */
package app.lottery;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.prineto.project.talkwoo.bean.PickGameResponse;
import com.prineto.project.talkwoo.bean.Promotion;

import app.common.JsonUtil;
import app.session.network.ApiClient;
import app.net.api.AccountApi;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class LotteryRepository implements LotteryApi {

    @Nullable
    public static LotteryRepository instance;

    public static LotteryRepository getInstance() {
        if (instance == null)
            instance = new LotteryRepository();
        return instance;
    }

    @Override
    public Observable<Integer> getLotteryTimes(String promoteId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("promote_id", promoteId);
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("promote", "getLotteryTimes", params)
                .map(json -> json.get("lottery_times").getAsInt());
    }

    @Override
    public Observable<PickGameResponse> drawPrize(String promoteId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("promote_id", promoteId);
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("promote", "randomLotteryPrizes", params)
                .map(json -> new Gson().fromJson(json, PickGameResponse.class));
    }

    public Observable<List<Promotion>> getPromotes(String type) {
        // A null type leaves promote_type out of the query, and the resulting list is read from
        // the data_infos array.
        Map<String, String> params = new ArrayMap<>();
        if (type != null)
            params.put("promote_type", type);
        return ApiClient.getInstance()
                .createService(AccountApi.class)
                .getModuleQuery("promote", "getPromotes", params)
                .map(json -> JsonUtil.parseJsonList(json.getAsJsonArray("data_infos"), Promotion.class));
    }
}
