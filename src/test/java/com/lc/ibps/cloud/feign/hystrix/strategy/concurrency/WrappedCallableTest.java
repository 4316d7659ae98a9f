/*
 * Runs WrappedCallable on a one-thread pool. The tests check that a task sees the context values
 * it was given and that the pooled thread keeps none of them afterwards. They also check that a
 * failure reaches the caller wrapped in BaseException.
 */
package com.lc.ibps.cloud.feign.hystrix.strategy.concurrency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WrappedCallableTest {

    /**
     * One thread, so both submits in a test run on the same pooled thread and the second one sees
     * what the first left behind.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @AfterEach
    void shutdown() {
        executor.shutdownNow();
    }

    private static String[] context() {
        return new String[] { TenantContext.getTenantId(), TenantContext.getTenantToken(), ContextUtil.getCurrentAccessToken() };
    }

    @Test
    void pooledThreadSeesTheGivenContextAndKeepsNoneAfterwards() throws Exception {
        // The two nulls stand for the request attributes and the MDC map, which this test does not
        // use.
        WrappedCallable<String[]> task = new WrappedCallable<>(WrappedCallableTest::context, null, null, "tenant-1", "current-token", "tenant-token");
        assertArrayEquals(new String[] { "tenant-1", "tenant-token", "current-token" }, executor.submit(task).get());
        // A plain task on the same thread should read three nulls, so the wrapper must clear what
        // it set.
        assertArrayEquals(new String[3], executor.submit(WrappedCallableTest::context).get());
    }

    @Test
    void failingTaskReachesCallerAsBaseException() {
        WrappedCallable<Object> task = new WrappedCallable<>(() -> {
            throw new IllegalStateException("failed");
        }, null, null, null, null, null);
        // Future.get wraps the task's exception in ExecutionException, and the test unwraps it
        // twice: first the BaseException, then the original IllegalStateException.
        ExecutionException e = assertThrows(ExecutionException.class, () -> executor.submit(task).get());
        assertTrue(e.getCause() instanceof BaseException);
        assertTrue(e.getCause().getCause() instanceof IllegalStateException);
    }
}
