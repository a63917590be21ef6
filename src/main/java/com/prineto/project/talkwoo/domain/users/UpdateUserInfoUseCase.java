/*
 * Updates user info from a map of keys to values. The map is handed unchanged to the user
 * repository, and the use case returns the updated User Observable that the repository produces.
 */
package com.prineto.project.talkwoo.domain.users;

import androidx.annotation.Nullable;

import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.UseCase;

import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.Observable;

import java.util.Map;

public class UpdateUserInfoUseCase extends UseCase<Map<String, Object>, User> {

    private final UserRepository userRepository;

    public UpdateUserInfoUseCase(SchedulerProvider schedulerProvider, UserRepository userRepository) {
        super(schedulerProvider);
        this.userRepository = userRepository;
    }

    @Override
    public Observable<User> call(@Nullable Map<String, Object> params) {
        return userRepository.updateUser(params);
    }
}
