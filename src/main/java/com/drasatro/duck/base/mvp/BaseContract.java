/*
 * Groups the view, presenter and model interfaces; the view gets start, error and complete, and
 * the others get start and clear.
 */
package com.drasatro.duck.base.mvp;

public interface BaseContract {

    interface View {

        void start(Object s);

        void error(String message);

        void complete(Object o);

    }

    interface Presenter {
        void start(Object s);

        void clear();

    }

    interface Model {

        void start(Object s);

        void clear();

    }

}
