/*
 * Carries a snapshot of the caller thread's context into a worker thread: request attributes, the
 * logging MDC map, the current access token, the tenant id and the tenant token. call installs
 * each value, runs the wrapped task and then clears them all in every case, so a pooled thread
 * keeps none of them for its next task.
 */
package com.lc.ibps.cloud.feign.hystrix.strategy.concurrency;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 在子线程中恢复调用方上下文（请求、日志MDC、令牌、租户）后执行目标任务
 */
public class WrappedCallable<T> implements Callable<T> {

    private final Callable<T> target;
    private final RequestAttributes requestAttributes;
    private final Map<String, String> contextMap;
    private final String tenantId;
    private final String currentAccessToken;
    private final String tenantToken;


    public WrappedCallable(Callable<T> target, RequestAttributes requestAttributes, Map<String, String> contextMap, String tenantId, String currentAccessToken, String tenantToken) {
        this.target = target;
        this.requestAttributes = requestAttributes;
        this.contextMap = contextMap;
        this.tenantId = tenantId;
        this.currentAccessToken = currentAccessToken;
        this.tenantToken = tenantToken;
    }

    @Override
    public T call() throws Exception {
        try {
            // The values are installed before the target runs so that code inside it, such as the
            // Feign interceptor reading RequestContextHolder and ContextUtil, sees the caller's
            // state.
            LogUtil.setMDC(contextMap);
            RequestContextHolder.setRequestAttributes(requestAttributes);
            ContextUtil.setCurrentAccessToken(currentAccessToken);
            // 设置租户认证令牌
            TenantContext.setTenantToken(tenantToken);
            // 设置用户的租户
            TenantContext.setTenantId(tenantId);
            return target.call();
        } catch (Exception e) {
            // Checked and unchecked exceptions alike are wrapped, so callers see BaseException
            // rather than the original type.
            throw new BaseException(e);
        } finally {
            // 清除用户的租户
            TenantContext.clearTenantId();
            // 清除租户认证令牌
            TenantContext.clearTenantToken();

            // Cleanup runs in finally even when setup fails part-way, and it resets rather than
            // restores, so any context the worker thread held before the call is dropped as well.
            ContextUtil.cleanAll();
            ThreadContextUtil.cleanAll();
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
