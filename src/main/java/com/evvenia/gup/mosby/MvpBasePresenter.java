package com.evvenia.gup.mosby;

import java.lang.ref.WeakReference;

/**
 * 弱引用View的Presenter
 * Presenter 基类，弱引用view，解除生命周期持有
 */
public class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {


    /**
     * Keeps a weak reference to the attached View
     */
    private WeakReference<V> viewRef;


    @Override
    public void attachView(V view) {
        // A weak reference keeps the presenter from holding a destroyed View alive. A later attach
        // simply replaces the earlier reference.
        viewRef = new WeakReference<>(view);
    }


    @Override
    public void detachView(boolean retainInstance) {
        if (viewRef != null) {
            // The retainInstance flag is not read here. The null check makes a repeated detach a
            // no-op.
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * Get the attached view. You should always call [.isViewAttached] to check if the
     * view is attached to avoid NullPointerExceptions.
     *
     * @return The View that is currently attached, null if no View is attached.
     */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        // Returns false both before any attach and after an attached View has been garbage
        // collected.
        return viewRef != null && viewRef.get() != null;
    }
}
