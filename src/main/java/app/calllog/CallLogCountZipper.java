/*
 * Pairs each collapsed call log from CallLogViewModel.streamCallLogs with its merge counter,
 * handing both to applyCallCount so the log carries the counter's value.
 */
package app.calllog;

import com.prineto.project.talkwoo.bean.CallLog;

import io.reactivex.functions.BiFunction;

import java.util.concurrent.atomic.AtomicInteger;

public final class CallLogCountZipper implements BiFunction<CallLog, AtomicInteger, CallLog> {

	public static final CallLogCountZipper INSTANCE = new CallLogCountZipper();

	@Override
	public final CallLog apply(CallLog callLog, AtomicInteger count) throws Exception {
		return CallLogViewModel.applyCallCount(callLog, count);
	}

}
