/*
 * Runs a developer overlay made of two floating windows, a small logo and a log panel, through one
 * shared instance. init stores the context and the classes for the panel and, if the saved flag is
 * on, calls enable(true), which asks for overlay permission and then toggles the logo on. Clicking
 * the logo toggles the panel, which is built on first use. Panel buttons are forwarded to the
 * OnClickSyncListener, and exit calls enable(false), which clears the flag and destroys both
 * windows. log writes into the panel only once it exists and while the flag is on.
 */
package com.drasatro.developer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.drasatro.developer.util.SPUtils;
import com.drasatro.developer.util.Utils;
import com.drasatro.developer.widget.DeveloperFloatView;
import com.yhao.floatwindow.FloatWindow;

import per.goweii.anypermission.AnyPermission;
import per.goweii.anypermission.RequestListener;

public class DeveloperManager {
    private static final String TAG = "DeveloperManager";

    /**
     * Tags under which FloatWindow registers the two windows; get, show, hide and destroy all look
     * them up by these.
     */
    private static final String TAG_LOGO = "logo";
    private static final String TAG_PANEL = "panel";

    private Context mContext;
    /**
     * Classes given to init and handed to the panel when it is built; a panel that already exists
     * keeps the classes it got.
     */
    private Class[] mData;
    private boolean mEnable;

    private static DeveloperManager INSTANCE;

    /**
     * Creates the instance on the first call; the class lock keeps two racing threads from each
     * creating one.
     */
    public static DeveloperManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DeveloperManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeveloperManager();
                }
            }
        }
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    private ImageView viewLogo;
    private DeveloperFloatView mViewPanel;
    private OnClickSyncListener mOnClickSyncListener;

    public void init(Context context, Class... args) {
        mContext = context;

        mData = args;

        // Restores the on/off state saved by enable, and defaults to off when nothing is stored.
        mEnable = (boolean) SPUtils.get(context, Constants.SP_DEVELOPER_ENABLE, false);
        if (mEnable) {
            enable(true);
        }
    }

    public boolean isEnable() {
        // Re-reads the stored flag on every call, so a value written elsewhere under the same key
        // is seen here.
        mEnable = (boolean) SPUtils.get(mContext, Constants.SP_DEVELOPER_ENABLE, false);
        return mEnable;
    }

    public void enable(boolean enable) {
        if (enable) {
            // The flag is saved and the logo toggled only after overlay permission is granted; if
            // it is refused, state and windows stay as they were.
            AnyPermission.with(mContext).overlay()
                    .request(new RequestListener() {
                        @Override
                        public void onSuccess() {
                            mEnable = true;
                            SPUtils.put(mContext, Constants.SP_DEVELOPER_ENABLE, true);
                            showHideLogo();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
        } else {
            mEnable = false;
            SPUtils.put(mContext, Constants.SP_DEVELOPER_ENABLE, false);
            // Destroying rather than hiding removes both windows, so the next logo toggle or panel
            // toggle builds them again.
            FloatWindow.destroy(TAG_LOGO);
            FloatWindow.destroy(TAG_PANEL);
        }
    }

    private void initViewLogo() {
        viewLogo = new ImageView(mContext);
        viewLogo.setImageResource(R.drawable.ic_launcher);
        viewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePanel();
            }
        });
        // 45 dp in pixels is used as the logo's width, height and both offsets, so it sits one
        // logo-size away from the origin on each axis.
        int wh = Utils.dipToPx(mContext, 45);
        FloatWindow
                .with(mContext)
                .setTag(TAG_LOGO)
                .setView(viewLogo)
                .setWidth(wh)
                .setHeight(wh)
                .setX(wh)
                .setY(wh)
                .setDesktopShow(true)
                .setMoveStyle(500, new AccelerateInterpolator())
                .build();
    }

    private void initViewPanel() {

        mViewPanel = new DeveloperFloatView(mContext);
        mViewPanel.setData(mData);
        // Sync, IFC sync, domain change and dialog clicks go to the external listener and are
        // dropped when none is set; close and exit are handled inside this class.
        mViewPanel.setOnDevClickListener(new DeveloperFloatView.OnDevClickListener() {
            @Override
            public void onClickSync() {
                if (mOnClickSyncListener != null) {
                    mOnClickSyncListener.clickSync();
                }
            }

            @Override
            public void onClickSyncIFC() {
                if (mOnClickSyncListener != null) {
                    mOnClickSyncListener.clickSyncIFC();
                }
            }

            @Override
            public void onClickClose() {
                showHidePanel();
            }

            @Override
            public void onClickExit() {
                enable(false);
            }

            @Override
            public void onClickChangeDomain(String s) {
                if (mOnClickSyncListener != null) {
                    mOnClickSyncListener.changeDomain(s);
                }
            }

            @Override
            public void onClickDialog() {
                if (mOnClickSyncListener != null) {
                    mOnClickSyncListener.clickTestDialog();
                }
            }
        });
        // The panel spans the full screen width, is 430 dp tall, and sits at x 0, 50 dp down.
        int width = Utils.getScreenWidth(mContext);
        int height = Utils.dipToPx(mContext, 430);
        int off_y = Utils.dipToPx(mContext, 50);
        FloatWindow
                .with(mContext)
                .setTag(TAG_PANEL)
                .setView(mViewPanel)
                .setWidth(width)
                .setHeight(height)
                .setX(0)
                .setY(off_y)
                .setDesktopShow(true)
                .build();
    }

    public void log(String type, String msg) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Logs sent before the panel is first built are dropped, not buffered.
        if (mViewPanel == null) {
            return;
        }
        if (!isEnable()) {
            return;
        }
        mViewPanel.putHtmlLog(type, msg);
    }

    private void showHidePanel() {
        // Builds the window on demand, then flips its visibility.
        if (FloatWindow.get(TAG_PANEL) == null) {
            initViewPanel();
        }
        if (FloatWindow.get(TAG_PANEL).isShowing()) {
            FloatWindow.get(TAG_PANEL).hide();
        } else {
            FloatWindow.get(TAG_PANEL).show();
        }
    }

    private void showHideLogo() {
        if (FloatWindow.get(TAG_LOGO) == null) {
            initViewLogo();
        }
        if (FloatWindow.get(TAG_LOGO).isShowing()) {
            FloatWindow.get(TAG_LOGO).hide();
        } else {
            FloatWindow.get(TAG_LOGO).show();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnClickSyncListener(OnClickSyncListener listener) {
        mOnClickSyncListener = listener;
    }

    public interface OnClickSyncListener {
        void clickSync();

        void clickSyncIFC();

        void clickTestDialog();

        void changeDomain(String domain);
    }
}
