package com.drasatro.duck.data.model;

/**
 * Envelope of every backend answer: status 1 is success, any other status comes with a message
 * (see dataConvert). result holds the payload of type T; the encrypting interceptors replace an
 * encrypted String result with the decrypted JSON before Gson reads T.
 */
public class ResultBean<T> {
    private int status;
    private String message;
    private T result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResultBean{status=" + status + ", message='" + message + "', result=" + result + "}";
    }
}
