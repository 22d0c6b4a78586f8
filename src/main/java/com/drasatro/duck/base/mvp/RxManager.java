/*
 * Collects RxJava subscriptions in one CompositeSubscription so that clear can unsubscribe them
 * together.
 */
package com.drasatro.duck.base.mvp;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxManager {

  private static final String TAG = "RxManager";
  private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

  public void add(Subscription s) {
    // Recreates the container if it is null, so add and remove never act on a missing one.
    if (mCompositeSubscription == null) {
      mCompositeSubscription = new CompositeSubscription();
    }
    this.mCompositeSubscription.add(s);
  }


  public void remove(Subscription s) {
    if (mCompositeSubscription == null) {
      mCompositeSubscription = new CompositeSubscription();
    }
    mCompositeSubscription.remove(s);
  }


  public void clear() {
    // Unsubscribes every held subscription, and skips the call when none are held.
    if (null != mCompositeSubscription && mCompositeSubscription.hasSubscriptions()) {
      mCompositeSubscription.unsubscribe();
    }
  }
}
