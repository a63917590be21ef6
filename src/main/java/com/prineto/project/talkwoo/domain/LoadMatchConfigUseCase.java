/*
 * Loads the system configuration from the repository and emits only its match section; the input
 * is ignored, and threading and error wrapping come from UseCase.buildResourceObservable.
 */
package com.prineto.project.talkwoo.domain;

import androidx.annotation.Nullable;

import com.prineto.project.talkwoo.bean.Config;

import app.config.ConfigRepository;
import app.scheduler.SchedulerProvider;

import io.reactivex.Observable;

public class LoadMatchConfigUseCase extends UseCase<Void, Config.Match> {

    private final ConfigRepository systemConfigRepository;

    public LoadMatchConfigUseCase(
            SchedulerProvider schedulerProvider,
            ConfigRepository systemConfigRepository
    ) {
        super(schedulerProvider);
        this.systemConfigRepository = systemConfigRepository;
    }

    @Override
    public Observable<Config.Match> call(@Nullable Void input) {
        // Each configuration the repository emits is mapped, so repeated emissions give repeated
        // match sections.
        return systemConfigRepository.getConfig()
                .map(Config::getMatchConfig);
    }
}
