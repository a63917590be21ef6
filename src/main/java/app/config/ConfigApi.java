/*
 * Contract for loading the app configuration as an Observable Config.
 */
package app.config;

import com.prineto.project.talkwoo.bean.Config;

import io.reactivex.Observable;

public interface ConfigApi {

     Observable<Config> getConfig();
}
