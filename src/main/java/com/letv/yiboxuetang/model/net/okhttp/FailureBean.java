package com.letv.yiboxuetang.model.net.okhttp;

/**
 * An answer whose status is not success, or whose body did not fit the requested bean.
 */
public class FailureBean extends BaseBean {

    private transient Exception exception;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
