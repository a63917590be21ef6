/*
 * Contract for a view driven by a presenter: it receives the presenter, shows errors and toggles
 * loading.
 */
package com.prineto.project.talkwoo;

@Deprecated
public interface BaseView<T> {

    void setPresenter(T presenter);

    void showErrorView(int code, String message);

    void setLoadingIndicator(boolean active);
}
