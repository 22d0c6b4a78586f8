// Stand-in for MobTech SMSSDK (cn.smssdk, not served here): receives the outcome of each SMS code request.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * Called on a worker thread. result is SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; on error, data is
     * a Throwable whose message is a JSON object with status, description and detail.
     */
    public abstract void afterEvent(int event, int result, Object data);
}
