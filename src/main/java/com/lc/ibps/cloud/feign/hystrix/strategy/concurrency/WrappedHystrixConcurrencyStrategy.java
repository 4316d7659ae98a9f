/*
 * Lets caller-thread state reach the thread that runs a Hystrix command. The request attributes, a
 * copy of the MDC, the tenant id, the access token and the tenant token are read at wrapping time
 * and handed to the wrapper with the task.
 */
package com.lc.ibps.cloud.feign.hystrix.strategy.concurrency;

import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;

import java.util.concurrent.Callable;

import org.slf4j.MDC;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Hystrix并发策略：把调用方线程的上下文交给WrappedCallable带入Hystrix线程
 */
public class WrappedHystrixConcurrencyStrategy extends HystrixConcurrencyStrategy {

    @Override
    public <T> Callable<T> wrapCallable(Callable<T> callable) {
        // Argument order matters: tenant id, then current access token, then tenant token, the
        // same order WrappedCallableTest passes.
        return new WrappedCallable<>(callable, RequestContextHolder.getRequestAttributes(), MDC.getCopyOfContextMap(),
                TenantContext.getTenantId(), ContextUtil.getCurrentAccessToken(), TenantContext.getTenantToken());
    }
}
