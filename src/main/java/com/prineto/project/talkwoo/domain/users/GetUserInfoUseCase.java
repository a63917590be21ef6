/*
 * Loads one user by id from the user repository and returns its Observable unchanged; the second
 * getUser argument is always false, so callers cannot choose it.
 */
package com.prineto.project.talkwoo.domain.users;

import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.UseCase;

import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.Observable;

public class GetUserInfoUseCase extends UseCase<String, User> {

    private final UserRepository userRepository;

    public GetUserInfoUseCase(SchedulerProvider schedulerProvider, UserRepository userRepository) {
        super(schedulerProvider);
        this.userRepository = userRepository;
    }

    @Override
    public Observable<User> call(String userId) {
        return userRepository.getUser(userId, false);
    }
}
