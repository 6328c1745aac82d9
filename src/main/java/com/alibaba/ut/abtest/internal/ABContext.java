/*
 * Process-wide singleton holding the SDK's shared state, such as the context, debug flag, user id
 * and nick, environment, default config value and current API method. Each service is created on
 * its first getter call, with a null check repeated inside synchronized(this) so concurrent first
 * callers get one instance. setCurrentApiMethod ties the services together: choosing Push starts
 * the push service, and any call ending on Pull stops push and moves bucketing to pull.
 * ConfigServiceImpl reads the debug flag and default config value from here and reports its chosen
 * API method back.
 */
package com.alibaba.ut.abtest.internal;

import android.content.Context;

import com.alibaba.ut.abtest.UTABEnvironment;
import com.alibaba.ut.abtest.bucketing.service.BucketingService;
import com.alibaba.ut.abtest.bucketing.service.BucketingServiceImpl;
import com.alibaba.ut.abtest.bucketing.hash.HashProvider;
import com.alibaba.ut.abtest.bucketing.hash.HashProviderImpl;
import com.alibaba.ut.abtest.config.ConfigService;
import com.alibaba.ut.abtest.config.ConfigServiceImpl;
import com.alibaba.ut.abtest.event.EventService;
import com.alibaba.ut.abtest.event.EventServiceImpl;
import com.alibaba.ut.abtest.experiment.BucketService;
import com.alibaba.ut.abtest.experiment.BucketServiceImpl;
import com.alibaba.ut.abtest.internal.debug.DebugLogger;
import com.alibaba.ut.abtest.internal.debug.DebugLoggerImpl;
import com.alibaba.ut.abtest.internal.util.ApplicationProvider;
import com.alibaba.ut.abtest.internal.util.StringUtil;
import com.alibaba.ut.abtest.internal.util.TraceLogger;
import com.alibaba.ut.abtest.pipeline.Pipeline;
import com.alibaba.ut.abtest.pipeline.PipelineImpl;
import com.alibaba.ut.abtest.push.PushService;
import com.alibaba.ut.abtest.push.PushServiceImpl;

/**
 * 上下文
 * 
 *
 */
public final class ABContext {

    /**
     * Created by the first getInstance call and never reset by this class.
     */
    private static ABContext instance;

    /**
     * Application的Context
     */
    private Context context;

    /**
     * 请求方式
     */
    private ABApiMethod currentApiMethod;

    /**
     * Read by ConfigServiceImpl to log the full config text whenever it changes.
     */
    private boolean debugMode;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 用户Nick
     */
    private String userNick;

    /**
     * 环境
     */
    private UTABEnvironment environment;

    /**
     * 默认的配置值
     */
    private String defaultConfigValue;

    /**
     * 运行时管道
     */
    private Pipeline pipeline;

    private HashProvider hashProvider;

    private BucketingService bucketingService;

    /**
     * 配置服务
     */
    private ConfigService configService;

    /**
     * 分桶存储服务
     */
    private BucketService storageService;

    /**
     * 调试器
     */
    private DebugLogger debugLogger;

    /**
     * Held as a PushService though its getter is getStatusController; ConfigServiceImpl and
     * setCurrentApiMethod both use it to start and stop push.
     */
    private PushService statusController;

    private EventService eventService;

    /**
     * 私有构造函数
     */
    private ABContext() {
    }

    /**
     * 获取单例对象
     * 
     * @return
     */
    public static synchronized ABContext getInstance() {
        // The whole method is synchronized, so concurrent first calls create a single ABContext.
        if (instance == null) {
            instance = new ABContext();
        }

        return instance;
    }

    public Context getContext() {
        // Falls back to ApplicationProvider's application while no context is set;
        // setContext(null) brings that fallback back.
        return this.context == null ? ApplicationProvider.getApplication() : this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public ABApiMethod getCurrentApiMethod() {
        return this.currentApiMethod;
    }

    /**
     * 设置API的方式
     * 
     * @param apiMethod
     */
    public void setCurrentApiMethod(ABApiMethod apiMethod) {
        TraceLogger.info("ABContext", "setCurrentApiMethod, apiMethod=" + apiMethod + ", currentApiMethod=" + currentApiMethod);
        // Repeating the current non-null method returns early, so startPush is not called again
        // for a Push that is already active and stopPush is not repeated for Pull.
        if (this.currentApiMethod != null && this.currentApiMethod == apiMethod) {
            return;
        }

        // Push is recorded first and kept only when startPush returns true; otherwise the method
        // drops to Pull.
        if (apiMethod == ABApiMethod.Push) {
            this.currentApiMethod = ABApiMethod.Push;
            if (!getStatusController().startPush()) {
                this.currentApiMethod = ABApiMethod.Pull;
            }
        } else {
            this.currentApiMethod = ABApiMethod.Pull;
        }

        // Every call that ends on Pull, whether asked for or caused by a failed push start, stops
        // push and switches bucketing to pull. Example: a first call with Push where startPush
        // returns false leaves Pull, then calls stopPush and switchToPull.
        if (this.currentApiMethod == ABApiMethod.Pull) {
            getStatusController().stopPush();

            ABContext.getInstance().getBucketingService().switchToPull();
        }
    }

    public HashProvider getHashProvider() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops a caller that waited from creating another instance. Each service getter below
        // follows this pattern.
        if (hashProvider == null) {
            synchronized (this) {
                if (hashProvider == null) {
                    hashProvider = new HashProviderImpl();
                }
            }
        }

        return hashProvider;
    }

    public BucketingService getBucketingService() {
        if (bucketingService == null) {
            synchronized (this) {
                if (bucketingService == null) {
                    bucketingService = new BucketingServiceImpl();
                }
            }
        }

        return bucketingService;
    }

    /**
     * 获取到配置服务
     * 
     * @return the configService
     */
    public ConfigService getConfigService() {
        if (configService == null) {
            synchronized (this) {
                if (configService == null) {
                    // One ConfigServiceImpl per process, so its sampling result, API method and
                    // refresh schedule live in this single instance.
                    configService = new ConfigServiceImpl();
                }
            }
        }
        return configService;
    }

    /**
     * 获取到存储服务
     * 
     * @return the storageService
     */
    public BucketService getStorageService() {
        if (storageService == null) {
            synchronized (this) {
                if (storageService == null) {
                    storageService = new BucketServiceImpl();
                }
            }
        }
        return storageService;
    }

    public Pipeline getPipeline() {
        if (pipeline == null) {
            synchronized (this) {
                if (pipeline == null) {
                    pipeline = new PipelineImpl();
                }
            }
        }

        return pipeline;
    }

    public PushService getStatusController() {
        if (statusController == null) {
            synchronized (this) {
                if (statusController == null) {
                    statusController = new PushServiceImpl();
                }
            }
        }

        return statusController;
    }

    /**
     * @return the debugLogger
     */
    public DebugLogger getDebugLogger() {
        if (debugLogger == null) {
            synchronized (this) {
                if (debugLogger == null) {
                    debugLogger = new DebugLoggerImpl();
                }
            }
        }

        return debugLogger;
    }

    /**
     * @return the eventService
     */
    public EventService getEventService() {
        if (eventService == null) {
            synchronized (this) {
                if (eventService == null) {
                    eventService = new EventServiceImpl();
                }
            }
        }

        return eventService;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // Stored through StringUtil.normalize, while userNick is stored as given.
        this.userId = StringUtil.normalize(userId);
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public UTABEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(UTABEnvironment environment) {
        this.environment = environment;
    }

    public String getDefaultConfigValue() {
        return defaultConfigValue;
    }

    public void setDefaultConfigValue(String defaultConfigValue) {
        // Read by ConfigServiceImpl.syncConfig when no stored config value exists.
        this.defaultConfigValue = defaultConfigValue;
    }

}
