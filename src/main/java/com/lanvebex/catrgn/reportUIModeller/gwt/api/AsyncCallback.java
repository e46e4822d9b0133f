/*
 * Receives the result of an asynchronous call through onSuccess, or the error through onFailure.
 */
package com.lanvebex.catrgn.reportUIModeller.gwt.api;

public interface AsyncCallback<T> {

    void onFailure(Throwable caught);

    void onSuccess(T result);

}
