package com.torrelio.elm327.data;

import java.util.List;

/**
 * The trouble codes of a mode 03 answer, each as four hex digits such as "0133".
 */
public class ErrorCodeList {
    private List<String> errorCodes;

    public ErrorCodeList(List<String> errorCodes) {
        this.errorCodes = errorCodes;
    }

    public List<String> getErrorCodes() {
        return errorCodes;
    }

    @Override
    public String toString() {
        return "ErrorCodeList{" +
                "errorCodes=" + errorCodes +
                '}';
    }
}
