/*
 * Renders one transaction Record per row through BaseQuickAdapter, which calls convert with each
 * row's helper. convert takes the first metadata kind present, checked in order: call, content,
 * message, gift, payout, guard, then the system flag. From it, convert derives the counterpart's
 * nickname and user id, the amount text and, for calls, a reason with the duration. Rows with a
 * counterpart user id open ProfileActivity when tapped, and the other rows clear the listener.
 * Timestamp, texts and a circular thumbnail are then set on every row.
 */
package com.prineto.project.talkwoo.home.mypage.info.transaction;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.transaction.CallBean;
import com.prineto.project.talkwoo.bean.transaction.ContentBean;
import com.prineto.project.talkwoo.bean.transaction.GiftBean;
import com.prineto.project.talkwoo.bean.transaction.GuardBean;
import com.prineto.project.talkwoo.bean.transaction.MessageBean;
import com.prineto.project.talkwoo.bean.transaction.Record;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import app.di.ImageLoader;
import app.common.PrefsHelper;
import app.common.DateFormatter;

import java.util.Locale;

public class TransactionAdapter extends BaseQuickAdapter<Record, BaseViewHolder> {

    public TransactionAdapter() {
        // With null data the base adapter starts from an empty list; records arrive later through
        // setNewData or addData.
        super(R.layout.info_transaction_list_item, null);
    }

    /**
     * duration is split as seconds. For example, 125 gives min 2 and sec 5, so the
     * minutes-and-seconds pattern is used. 45 gives min 0, so only the seconds pattern is used.
     */
    private String formatCallReason(int duration, String reason) {
        int min = duration / 60;
        int sec = duration % 60;

        if (min > 0) {
            return String.format(Locale.getDefault(), "%s %d 分鐘 %d 秒", reason, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%s %d 秒", reason, sec);
        }
    }

    @Override
    public void convert(BaseViewHolder helper, Record item) {

        // Used only as the fallback image when the thumbnail fails to load.
        int icon = R.drawable.logo;
        String nickname = "";
        String amount = "";

        String reason = item.getReason();
        String userId = "";

        // In this library setGone(id, true) makes the view visible. Both views are reset on every
        // row because rows are recycled and the payout branch hides them.
        helper.setGone(R.id.tv_nickname, true)
                .setGone(R.id.iv_icon, true);

        // The branches are exclusive and checked in this order, so a record carrying several
        // metadata kinds is shown by the first non-null one.
        if (item.getCallMetadata() != null) {
            // The stored user id defaults to "", which keeps equals from failing when none is
            // saved. If the user was the callee, the counterpart shown is the caller, and
            // otherwise the callee.
            String myId = (String) PrefsHelper.get(mContext, "user_id", "");
            CallBean callBean = item.getCallMetadata();
            amount = String.valueOf(item.getAmount());
            reason = formatCallReason(callBean.getDuration(), reason);

            if (myId.equals(callBean.getCallee_user_id())) {
                nickname = callBean.getCaller_nickname();
                userId = callBean.getCaller_user_id();
            } else {
                nickname = callBean.getCallee_nickname();
                userId = callBean.getCallee_user_id();
            }

        } else if (item.getContentMetadata() != null) {

            // A stored gender of 0 shows the unlocking side. Any other value, including the
            // default -1, shows the locking side.
            int gender = (Integer) PrefsHelper.get(mContext, "gender_int", -1);

            ContentBean contentBean = item.getContentMetadata();
            amount = String.valueOf(item.getAmount());

            if (gender == 0) {
                nickname = contentBean.getUnlock_nickname();
                userId = contentBean.getUnlock_user_id();
            } else {
                nickname = contentBean.getLock_nickname();
                userId = contentBean.getLock_user_id();
            }

        } else if (item.getMessageMetadata() != null) {

            amount = String.valueOf(item.getAmount());

            String myId = (String) PrefsHelper.get(mContext, "user_id", "");
            MessageBean messageBean = item.getMessageMetadata();

            // When the current user sent the message the receiver is shown, and otherwise the
            // sender.
            if(myId.equals(messageBean.getSender_user_id())) {
                nickname = messageBean.getReceiver_nickname();
                userId = messageBean.getReceiver_user_id();
            } else {
                nickname = messageBean.getSender_nickname();
                userId = messageBean.getSender_user_id();
            }

        } else if (item.getGiftMetadata() != null) {

            String myId = (String) PrefsHelper.get(mContext, "user_id", "");
            GiftBean giftBean = item.getGiftMetadata();
            amount = String.valueOf(item.getAmount());

            // Same rule as messages: a gift the user sent shows its receiver, and a received one
            // shows its sender.
            if (myId.equals(giftBean.getSender_user_id())) {
                nickname = giftBean.getReceiver_nickname();
                userId = giftBean.getReceiver_user_id();
            } else {
                nickname = giftBean.getSender_nickname();
                userId = giftBean.getSender_user_id();
            }

        } else if (item.getPayoutMetadata() != null) {
            // Payouts show the cash-out amount in NT$ and hide nickname and icon. userId stays
            // empty, so the row gets no click action.
            amount = String.format("NT$ %s", item.getPayoutMetadata().getCashout_amount_ntd());

            helper.setGone(R.id.tv_nickname, false)
                    .setGone(R.id.iv_icon, false);

        }else if(item.getGuardBean() != null) {
            // Guard records always show the angel side, with no comparison against the current
            // user's id.
            GuardBean guardBean = item.getGuardBean();

            nickname = guardBean.getAngelNickName();
            userId = guardBean.getAngelUserId();

            amount = String.valueOf(item.getAmount());
        }
        else if (item.isSystem()) {
            amount = String.valueOf(item.getAmount());
            // System records get a fixed nickname and no user id, so they are not clickable.
            nickname = "系統通知";
        }

        if (!TextUtils.isEmpty(userId)) {
            // The copy exists because the lambda needs an effectively final variable, and userId
            // is reassigned in the branches above.
            String finalUserId = userId;
            helper.getView(R.id.layout).setOnClickListener(v -> {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_id", finalUserId);
                mContext.startActivity(intent);
            });
        } else {
            // Clearing the listener keeps a recycled row from opening the profile of the record it
            // showed before.
            helper.getView(R.id.layout).setOnClickListener(null);
        }

        String dateString = DateFormatter.format(item.getTimestamp(), "yyyy/MM/dd HH:mm:ss");

        helper.setText(R.id.tv_nickname, nickname)
                .setText(R.id.tv_reason, reason)
                .setText(R.id.tv_timestamp, dateString)
                .setText(R.id.tv_amount, amount);

        // The thumbnail is cropped to a circle; if loading fails, the logo set in icon is shown.
        ImageLoader.with(mContext)
                .load(item.getThumbnail())
                .error(icon)
                .transform(new CircleCrop())
                .into((ImageView) helper.getView(R.id.iv_photo));
    }
}
