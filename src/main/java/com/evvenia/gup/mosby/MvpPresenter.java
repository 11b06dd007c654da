/*
 * Contract for a presenter that is bound to and released from a view.
 */
package com.evvenia.gup.mosby;

/**
 * Presenter
 * 持有View的生命周期
 */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView(boolean retainInstance);
}
