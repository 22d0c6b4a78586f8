/*
 * Base for the app's fragments. It builds the presenter in onCreate. Once the view exists it binds
 * views, sizes the status bar spacer, registers with EventBus, and runs the hooks onRestore,
 * initView, loadData, loadSkin and initListener in that order. A static IS_ACTIVE flag shared by
 * every fragment is recomputed in onStop, and the next onResume that finds it false calls
 * onResumeFromBackground for logged-in users. A loading dialog with a Lottie view and a message is
 * built lazily, and the success and failed dismiss methods swap both before closing it. Clicks go
 * to onClick1, then through ClickHelper to onClick2.
 */
package com.drasatro.duck.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.drasatro.developer.R;
import com.drasatro.duck.base.lazy.LazyFragment;
import com.drasatro.duck.base.mvp.BaseContract;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.event.EventSkin;
import com.drasatro.duck.feature.dialog.CustomDialog;
import com.drasatro.duck.feature.dialog.CustomDialogListener;
import com.drasatro.duck.feature.dialog.DialogViewHolder;
import com.drasatro.duck.feature.skin.SkinManager;
import com.drasatro.duck.manager.StaticDataManager;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ToastUtils;
import com.drasatro.duck.util.UI;
import com.drasatro.duck.util.nodoubleclick.ClickHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment<P extends BaseContract.Presenter> extends LazyFragment implements BaseContract.View, View.OnClickListener {

  private static final String TAG = "BaseFragment";
  /**
   * Created in onCreate by createPresenter, which returns null unless a subclass overrides it.
   */
  public P mPresenter;
  private Unbinder mUnbinder = null;
  /**
   * Static, so shared by all fragments; false makes the next onResume call onResumeFromBackground.
   */
  public static boolean IS_ACTIVE = false;
  /**
   * If non-null when the view is destroyed, this object is posted on the default EventBus after
   * unregistering.
   */
  protected Object whenDestroyPostEvent;
  /**
   * The Lottie view and the message view are assigned only inside the dialog's convert callback,
   * not when the dialog is constructed.
   */
  private LottieAnimationView mLottieView;
  private CustomDialog mLoadingDialog;
  private TextView mTvMessage;

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getRootView() != null) {
      // Binding only happens when a root view exists; otherwise mUnbinder stays null and
      // onDestroyView skips unbind.
      mUnbinder = ButterKnife.bind(this, getRootView());
      View statusBar = getRootView().findViewById(R.id.status_bar);
      if (statusBar != null) {
        initStateBar(statusBar);
      }
    }
    // Registered on every view creation and unregistered in onDestroyView, so onEventSkin is
    // received only while the view exists.
    EventBus.getDefault().register(this);
    // Subclass hooks run in this order, so restored state is available to initView, and initView
    // runs before loadData and loadSkin.
    onRestore(savedInstanceState);
    initView();
    loadData();
    loadSkin();
    initListener();
  }

  @Override public void start(ISupportFragment fragment) {
    // Always opens the target with the SINGLETASK launch mode, then hides the soft keyboard from
    // this fragment's view.
    super.start(fragment, SINGLETASK);
    QMUIKeyboardHelper.hideKeyboard(getView());
  }


  public void initStateBar(View stateBar) {

    ViewGroup.LayoutParams layoutParams = stateBar.getLayoutParams();
    // Sets the spacer's height to the value from UI.getStatusHeight, keeping the other layout
    // params.
    layoutParams.height = UI.getStatusHeight(getContext());
    stateBar.setLayoutParams(layoutParams);
  }


  @Override public void onResume() {
    super.onResume();
    // Only the first resume after IS_ACTIVE became false triggers the callback: after onStop finds
    // the app in the background and sets it false, the next resume sets it true and calls
    // onResumeFromBackground once if the user is logged in.
    if (!IS_ACTIVE) {
      IS_ACTIVE = true;
      if (UserHelper.getInstance().isLogin()) {
        onResumeFromBackground();
      }
    }
  }


  @Override public void onStop() {
    super.onStop();
    // Stays true while the app's process is still foreground, and becomes false when it is not.
    IS_ACTIVE = isOnForeground();
  }

  protected boolean isOnForeground() {
    ActivityManager activityManager =
        (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = getActivity().getApplicationContext().getPackageName();

    List<ActivityManager.RunningAppProcessInfo> appProcesses =
        activityManager.getRunningAppProcesses();
    // No process list means the app is treated as not in the foreground.
    if (appProcesses == null) return false;

    // Requires both this package's process name and foreground importance; any other state returns
    // false.
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(packageName)
          && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true;
      }
    }
    return false;
  }


  public void showLoadingDialog() {
    // The dialog is built once and reused on later calls.
    if (mLoadingDialog == null) {
      initLoadingDialog();
    }
    mLoadingDialog.show();
    // Loops the animation until one of the dismiss methods sets a single play.
    mLottieView.setRepeatCount(ValueAnimator.INFINITE);
  }

  private void initLoadingDialog() {
    // Not cancelable by the user, with a 0.4 background dim; the convert callback captures the
    // Lottie view and message text for later reuse.
    mLoadingDialog = new CustomDialog(getContext()).setLayoutId(com.drasatro.duck.R.layout.dialog_status)
            .setDimAmount(0.4f)
            .setEncancel(false)
            .setConvertListener(new CustomDialogListener.OnDialogConvertListener() {
              @Override public void convert(DialogViewHolder holder, Dialog dialog) {

                mLottieView = holder.getView(com.drasatro.duck.R.id.lottieView);
                SkinManager.INSTANCE.lottie(mLottieView);

                mTvMessage = holder.getView(com.drasatro.duck.R.id.tv_message);
              }
            });
  }

  protected void dismissLoadingSuccessDialog(String message, OnLoadingAnimationEndListener listener) {
    if (mLoadingDialog == null) {
      return;
    }
    // Does nothing if the dialog was never built; otherwise it swaps in the success animation and
    // message and plays them once.
    mLottieView.setAnimation("success.json");
    mTvMessage.setText(message);
    mLottieView.setRepeatCount(0);
    mLottieView.playAnimation();
    // Old listeners are removed first so that an earlier success or failure callback cannot fire
    // again for this animation.
    mLottieView.removeAllAnimatorListeners();
    mLottieView.addAnimatorListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {

      }

      @Override public void onAnimationEnd(Animator animation) {
        // The caller's listener runs before the dialog is dismissed.
        if (listener != null) {
          listener.end();
        }
        mLoadingDialog.dismiss();
      }

      @Override public void onAnimationCancel(Animator animation) {

      }

      @Override public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  protected void dismissLoadingFailedDialog(String message, OnLoadingAnimationEndListener listener) {
    if (mLoadingDialog == null) {
      return;
    }
    // Same flow as dismissLoadingSuccessDialog, but with the failure animation.
    mLottieView.setAnimation("failed.json");
    mTvMessage.setText(message);
    mLottieView.setRepeatCount(0);
    mLottieView.playAnimation();
    mLottieView.removeAllAnimatorListeners();
    mLottieView.addAnimatorListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {

      }

      @Override public void onAnimationEnd(Animator animation) {

        if (listener != null) {
          listener.end();
        }
        mLoadingDialog.dismiss();

      }

      @Override public void onAnimationCancel(Animator animation) {

      }

      @Override public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  public void dismissLoadingDialog() {
    // Does nothing when no dialog was built; otherwise it closes at once, without an end
    // animation.
    if (mLoadingDialog == null) {
      return;
    }
    mLoadingDialog.dismiss();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPresenter = createPresenter();
  }

  @Override public void onDestroyView() {
    // The keyboard is hidden before super.onDestroyView, while getView still returns the view.
    QMUIKeyboardHelper.hideKeyboard(getView());
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
    if (mUnbinder != null) {
      mUnbinder.unbind();
    }
    if (whenDestroyPostEvent != null) {
      // Posted after this fragment unregisters, so this fragment does not receive its own event.
      EventBus.getDefault().post(whenDestroyPostEvent);
    }
  }

  public P getPresenter() {
    return mPresenter;
  }

  public void setPresenter(P presenter) {
    mPresenter = presenter;
  }

  public <T extends View> T findViewById(int id) {
    return getRootView().findViewById(id);
  }


  protected P createPresenter() {
    return null;
  }

  protected void initView() {

  }

  protected void initListener() {

  }

  protected void loadData() {

  }


  protected boolean isRegisterEventBus() {
    return false;
  }




  protected void onRestore(Bundle saveInstanceState) {

  }

  /**
   * 处理从后台进入前台事件
   */

  protected void onResumeFromBackground() {
    //处理从后台进入前台事件
  }

  @Override public void complete(Object o) {
    // A completed presenter call closes any loading dialog.
    dismissLoadingDialog();
  }

  @Override public void start(Object o) {

  }

  @Override public void error(String message) {
    TLog.e(TAG, "error:" + message);
    // Logs the message and shows it as a toast on the host activity.
    ToastUtils.showToast(_mActivity, message);
  }

  protected Book getBook() {
    // Reads the current book from StaticDataManager's shared instance on every call.
    return StaticDataManager.Companion.getInstance().getBook();
  }

  protected String getBookId() {
    // Falls back to an empty id when no book is set.
    if (getBook() == null) {
      return "";
    }
    return getBook().getLocalId();
  }

  protected int getStartDay() {

    Book book = getBook();
    if (book == null) {
      // Without a book, the start day defaults to 1.
      return 1;
    }
    return book.getStartDay();
  }

  public interface OnLoadingAnimationEndListener {
    void end();
  }


  protected void loadSkin() {
  }

  @Override public void onClick(View v) {
    // A true result from onClick1 consumes the click; otherwise ClickHelper.onlyFirstSameView
    // decides whether onClick2 receives it.
    if (onClick1(v)) {
      return;
    }
    ClickHelper.onlyFirstSameView(v, new ClickHelper.Callback() {
      @Override public void onClick(View v) {
        onClick2(v);
      }
    });
  }

  protected boolean onClick1(View v) {
    return false;
  }

  protected void onClick2(View v) {
  }


  protected void clearOldFragment() {
    //清除页面
    List<Fragment> fragments = getChildFragmentManager().getFragments();
    // There is nothing to commit when there are no child fragments.
    if (fragments.size() == 0) return;
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    for (Fragment fragment : fragments) {
      if (fragment != null) {
        fragmentTransaction.remove(fragment);
      }
    }
    // All non-null children are removed in one transaction, committed at once even after state has
    // been saved.
    fragmentTransaction.commitNowAllowingStateLoss();
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventSkin(EventSkin eventSkin) {
    TLog.e(TAG, "EventSkin--------> " + this);
    // Reapplies the skin on the main thread whenever an EventSkin is posted.
    loadSkin();
  }
}
