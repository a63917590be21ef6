/*
 * Reports a user. The id and reason string from Params go straight to the user repository's
 * submitFeedback, and its Observable is returned as is. The Void type argument means the stream
 * carries no useful value.
 */
package com.prineto.project.talkwoo.domain.users;

import com.prineto.project.talkwoo.domain.UseCase;

import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.Observable;

public class ReportUserUseCase extends UseCase<ReportUserUseCase.Params, Void> {

    private final UserRepository userRepository;

    public ReportUserUseCase(SchedulerProvider schedulerProvider, UserRepository userRepository) {
        super(schedulerProvider);
        this.userRepository = userRepository;
    }

    @Override
    public Observable call(Params params) {
        return userRepository.submitFeedback(params.userId, params.reason);
    }

    public static class Params {
        public final String userId;
        public final String reason;

        public Params(String userId, String reason) {
            this.userId = userId;
            this.reason = reason;
        }
    }
}
