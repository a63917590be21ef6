/*
 * Receives a single result value of type T from a dialog.
 */
package com.prineto.project.talkwoo.util.dialog;

public interface IDialogResultListener<T> {

    void onDataResult(T data);
}
