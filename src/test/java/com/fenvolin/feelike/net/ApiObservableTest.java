/*
 * Checks how ApiObservable routes each BaseResult passed to onNext. Recorder keeps whatever
 * reaches onResult or onError, and its process returns the flag it was built with. Status 0 goes
 * to onResult unchanged. Status 3 becomes an ApiException, with the status as its code and the
 * result's message as its message, and onResult is not called. When process returns true, the
 * result from createEmptyResult is passed to onResult as it is, and no error is raised.
 */
package com.fenvolin.feelike.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mimeren.basemodule.network.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiObservableTest {

    private static class Recorder extends ApiObservable<BaseResult<String>> {
        final boolean handlesFailures;
        BaseResult<String> result;
        Throwable error;

        Recorder(boolean handlesFailures) {
            this.handlesFailures = handlesFailures;
        }

        @Override
        protected void onResult(BaseResult<String> t) {
            result = t;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        /**
         * Returning true tells ApiObservable that this subscriber deals with failed results
         * itself, so they reach onResult instead of onError.
         */
        @Override
        public boolean process() {
            return handlesFailures;
        }
    }

    /**
     * Builds a result from the three fields that ApiObservable reads or passes on.
     */
    private static BaseResult<String> result(int status, String message, String data) {
        BaseResult<String> r = new BaseResult<>();
        r.setStatus(status);
        r.setMessage(message);
        r.setData(data);
        return r;
    }

    @Test
    public void successGoesToOnResult() {
        Recorder recorder = new Recorder(false);
        BaseResult<String> ok = result(0, "", "data");
        recorder.onNext(ok);
        assertSame(ok, recorder.result);
        assertNull(recorder.error);
    }

    @Test
    public void failedResultBecomesApiExceptionUnlessTheSubscriberProcessesIt() {
        Recorder recorder = new Recorder(false);
        recorder.onNext(result(3, "该用户已注销", null));
        assertNull(recorder.result);
        assertTrue(recorder.error instanceof ApiException);
        assertEquals(3, ((ApiException) recorder.error).getCode());
        assertEquals("该用户已注销", recorder.error.getMessage());

        Recorder processing = new Recorder(true);
        BaseResult<String> empty = BaseResult.createEmptyResult("登录失败");
        processing.onNext(empty);
        assertSame(empty, processing.result);
        assertNull(processing.error);
    }
}
