package com.evvenia.gup.mosby;

/**
 * View层的标记接口
 */
public interface MvpView {
}
