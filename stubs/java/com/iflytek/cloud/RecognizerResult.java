// Stand-in for the iFlytek MSC RecognizerResult (com.iflytek.cloud): one result in the JSON form the SDK
// gives ("ws" words, each with "cw" candidates holding "w").
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
