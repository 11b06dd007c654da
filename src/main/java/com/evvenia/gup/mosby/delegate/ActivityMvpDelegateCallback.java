/*
 * Methods a host implements so its presenter and view can be read, created and set, the
 * retain-instance flag queried and changed, and custom non-configuration instance objects passed
 * through.
 */
package com.evvenia.gup.mosby.delegate;

import com.evvenia.gup.mosby.MvpPresenter;
import com.evvenia.gup.mosby.MvpView;

public interface ActivityMvpDelegateCallback<V extends MvpView, P extends MvpPresenter<V>> {
    void setPresenter(P presenter);

    P getPresenter();

    Object getNonMosbyLastCustomNonConfigurationInstance();

    V getMvpView();

    Object getLastCustomNonConfigurationInstance();

    boolean isRetainInstance();

    void setRetainInstance(boolean retainInstance);

    P createPresenter();

    boolean shouldInstanceBeRetained();

    Object onRetainNonMosbyCustomNonConfigurationInstance();
}
