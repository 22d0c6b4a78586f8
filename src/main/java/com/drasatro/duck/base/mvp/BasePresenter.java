package com.drasatro.duck.base.mvp;

/**
 * Presenter base: holds the view until clear, when the screen lets it go.
 */
public abstract class BasePresenter<V extends BaseContract.View, M extends BaseContract.Model> implements BaseContract.Presenter {

    private V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    @Override
    public void start(Object s) {

    }

    @Override
    public void clear() {
        mView = null;
    }
}
