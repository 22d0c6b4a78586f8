// Stand-in for MobTech SMSSDK (cn.smssdk, not served here): SMS code requests; MobTech's service can't be reached here, so each one ends in RESULT_ERROR.
package cn.smssdk;

import com.mob.MobSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * No code is sent and none can be checked, so no request is ever answered RESULT_COMPLETE: a phone
 * number can't be verified here, and nothing that waits for a verified code goes ahead.
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** The user has not agreed to MobTech's privacy policy (MobSDK.submitPolicyGrantResult). */
    static final int STATUS_POLICY_NOT_GRANTED = 601;
    /** MobTech's SMS service can't be reached. */
    static final int STATUS_UNREACHABLE = 602;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        fail(EVENT_GET_VERIFICATION_CODE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        fail(EVENT_SUBMIT_VERIFICATION_CODE);
    }

    private static void fail(final int event) {
        final Throwable error = new Throwable(errorJson());
        sWorker.execute(() -> {
            for (EventHandler handler : sHandlers) {
                handler.afterEvent(event, RESULT_ERROR, error);
            }
        });
    }

    private static String errorJson() {
        JSONObject json = new JSONObject();
        try {
            if (MobSDK.isPolicyGranted()) {
                json.put("status", STATUS_UNREACHABLE);
                json.put("description", "短信验证码服务无法连接");
                json.put("detail", "短信验证码服务无法连接，请使用邮箱");
            } else {
                json.put("status", STATUS_POLICY_NOT_GRANTED);
                json.put("description", "未同意隐私政策");
                json.put("detail", "请先同意隐私政策");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
