package com.quanorix.emsw.update.download;

import com.quanorix.emsw.update.action.ActionExecutionException;

public abstract class UpdateAction {

    protected int errorCode;
    public UpdateAction() {
        errorCode = -99; // default error code, if no errorcode changed, -99 is an alert
    }

    public abstract Object execute(Object argv) throws ActionExecutionException;

    public abstract void close();

    public int getErrorCode() {
        return errorCode;
    }

}
