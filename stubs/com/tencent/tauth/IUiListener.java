// Stand-in for the QQ SDK (com.tencent.tauth, not served here): the callbacks of a login, share or profile request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
