/*
 * Decides at runtime whether this device runs the A/B SDK and by which API method. syncConfig
 * reads the stored config string, or the default value held by ABContext when none is stored, and
 * hands it to handleConfig. handleConfig parses the string, samples the device by hashing its
 * utdid, picks Pull or Push from configured ranges, and copies the feature switches onto public
 * fields. syncConfig then reschedules itself using configRefreshDuration, so each applied config
 * can change the next interval. isEnabled needs both the caller's user switch and a positive
 * sampling result.
 */
package com.alibaba.ut.abtest.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.ut.abtest.bucketing.service.TriggerController;
import com.alibaba.ut.abtest.internal.ABApiMethod;
import com.alibaba.ut.abtest.internal.ABContext;
import com.alibaba.ut.abtest.internal.Constants;
import com.alibaba.ut.abtest.internal.config.SystemConfigHelper;
import com.alibaba.ut.abtest.internal.config.UTSystemConfigDO;
import com.alibaba.ut.abtest.internal.database.SelectCondition;
import com.alibaba.ut.abtest.internal.util.DeviceHelper;
import com.alibaba.ut.abtest.internal.util.HashUtil;
import com.alibaba.ut.abtest.internal.util.ThreadUtil;
import com.alibaba.ut.abtest.internal.util.TraceLogger;
import com.alibaba.ut.abtest.internal.util.hash.HashFunction;
import com.alibaba.ut.abtest.internal.util.hash.HashFunctions;

import java.util.Calendar;

/**
 * 运行时配置的实现
 *
 */
public class ConfigServiceImpl implements ConfigService {

    /**
     * Hash of the last config text that parsed to a non-null Config. It is stored before sampling,
     * so unchanged text returns early in handleConfig and the device is not sampled again until
     * the text changes, even in a new week.
     */
    private String lastConfigHash;

    /**
     * 用户侧是否开启; on until the caller switches it off with setUserEnabled(false)
     */
    private boolean userEnabled = true;

    /**
     * 是否采样到
     */
    private boolean sampleEnabled = false;

    /**
     * 请求方式
     */
    private ABApiMethod apiMethod = ABApiMethod.Pull;

    /**
     * 是否自动埋点
     */
    public boolean autoTrackEnabled = true;

    /**
     * These public switches, like autoTrackEnabled, keep their true defaults until handleConfig
     * reaches a config that samples this device in and yields an API method.
     */
    public boolean dbReadEnabled = true;

    public boolean dbWriteEnabled = true;

    public boolean cacheEnabled = true;

    public boolean triggerEnabled = true;

    /**
     * 配置刷新间隔时间，默认5分钟刷新一次
     */
    private long configRefreshDuration = 1000 * 60 * 5;

    /**
     * Owned here and only switched on or off; handleConfig passes it the config's triggerEnabled
     * value as its final step.
     */
    private TriggerController triggerController = new TriggerController();

    /**
     * 定时同步配置信息
     */
    @Override
    public void syncConfig() {
        TraceLogger.info("ConfigServiceImpl", "syncConfig");

        try {
            String configValue = loadConfigValue();
            TraceLogger.info("ConfigServiceImpl", "configValue=" + configValue);
            // A missing or empty stored value falls back to ABContext's default config value; if
            // that is empty too, nothing is applied but rescheduling still happens.
            if (TextUtils.isEmpty(configValue)) {
                configValue = ABContext.getInstance().getDefaultConfigValue();
                TraceLogger.info("ConfigServiceImpl", "default configValue=" + configValue);
            }
            if (!TextUtils.isEmpty(configValue)) {
                handleConfig(configValue);
            }
        } catch (Throwable t) {
            // Any failure while loading or applying the config is logged and swallowed, so the
            // scheduling below still runs.
            TraceLogger.error("ConfigServiceImpl", t.getMessage(), t);
        }

        // 定时加载配置
        if (configRefreshDuration > 0) {
            // This block runs only while configRefreshDuration is positive, so a config setting it
            // to zero or less ends the refresh cycle after this call.
            ThreadUtil.sleep(1000);
            ThreadUtil.schedule(1000, new Runnable() {

                @Override
                public void run() {
                    syncConfig();
                }
            }, configRefreshDuration);
        }
    }

    /**
     * 计算配置Hash值
     * 
     * @param configValue
     * @return
     */
    private String hashConfig(String configValue) {
        // Used only to tell whether the config text has changed since it was last applied.
        return HashUtil.hash(configValue);
    }

    @Override
    public ABApiMethod getApiMethod() {
        return apiMethod;
    }

    public boolean isUserEnabled() {
        return userEnabled;
    }

    @Override
    public void setUserEnabled(boolean userEnabled) {
        this.userEnabled = userEnabled;
    }

    @Override
    public boolean isEnabled() {
        // sampleEnabled starts false, so this stays false until a config samples this device in,
        // whatever the user switch says.
        return isUserEnabled() && sampleEnabled;
    }

    /**
     * 处理配置
     *
     * @param configValue
     */
    private synchronized void handleConfig(String configValue) {
        if (TraceLogger.isDebugEnabled()) {
            TraceLogger.info("ConfigServiceImpl", "handleConfig.");
        }

        String configHash = hashConfig(configValue);
        // TextUtils.equals also matches two nulls, and lastConfigHash starts null.
        if (TextUtils.equals(configHash, lastConfigHash)) {
            TraceLogger.info("ConfigServiceImpl", "配置未发生变化");
            return;
        }

        if (ABContext.getInstance().isDebugMode()) {
            TraceLogger.verbose("ConfigServiceImpl", "SDK配置发生变化。\n" + configValue);
        }
        // fastjson maps the JSON onto Config; a null result returns before lastConfigHash is set,
        // so the same text is parsed again on the next sync.
        final Config config = JSONObject.parseObject(configValue, Config.class);
        if (config == null) {
            return;
        }
        this.lastConfigHash = configHash;

        // utdid + 当年的周数
        final String utdid = DeviceHelper.getInstance().getUtdid();
        // The enable seed is the utdid followed by the week-of-year number, so the enable sample
        // can change from week to week; for example utdid abc in week 7 hashes the string abc7.
        final String seednum = utdid + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        final HashFunction hashFunction = HashFunctions.getDefault();
        int sampleResult = hashFunction.hashString(seednum, Constants.CharsetConstants.utf8Charset).asInt();
        // Absolute hash modulo 10000 gives a bucket number under 10000; with config.enabled set to
        // 2500, buckets 0 to 2499 are sampled in, about a quarter of devices.
        int enabledBucketing = Math.abs(sampleResult) % 10000;
        TraceLogger.info("ConfigServiceImpl", "enabled sample=" + enabledBucketing);

        sampleEnabled = enabledBucketing < config.enabled;
        // Returning here leaves apiMethod, the public switches and configRefreshDuration as they
        // were, so the refresh keeps its earlier interval.
        if (!sampleEnabled) {
            TraceLogger.warn("ConfigServiceImpl", "ABTEST已关闭。sample=" + enabledBucketing + ", enabled=" + config.enabled);
            return;
        }

        // 通过utdid做分片的依据
        sampleResult = hashFunction.hashString(utdid, Constants.CharsetConstants.utf8Charset).asInt();
        int apiMethodNum = Math.abs(sampleResult) % 10000;
        TraceLogger.info("ConfigServiceImpl", "apimethod sample=" + apiMethodNum);

        // Each range is an inclusive two-element array; Pull is tested first, so a bucket in both
        // ranges gets Pull. Example: pullRange [0,4999] and pushRange [5000,9999] give bucket 5000
        // Push.
        ABApiMethod configuredApiMethod = null;
        // Pull
        if (config.pullRange != null && config.pullRange.length == 2 && apiMethodNum >= config.pullRange[0]
                && apiMethodNum <= config.pullRange[1]) {
            configuredApiMethod = ABApiMethod.Pull;
        }
        // Push
        if (configuredApiMethod == null && config.pushRange != null && config.pushRange.length == 2 && apiMethodNum >= config.pushRange[0]
                && apiMethodNum <= config.pushRange[1]) {
            configuredApiMethod = ABApiMethod.Push;
        }
        // 判断是否有API方式
        if (configuredApiMethod == null) {
            // A bucket in neither range turns the SDK off and stops push, even though the enable
            // sample let the device in.
            sampleEnabled = false;

            ABContext.getInstance().getStatusController().stopPush();
            TraceLogger.warn("ConfigServiceImpl", "ABTEST已关闭，API请求方式为空");
            return;
        } else {
            TraceLogger.debug("ConfigServiceImpl", "API请求方式：" + configuredApiMethod);
        }

        // The new configRefreshDuration is read by the scheduling step of the same syncConfig call
        // that applied it.
        this.autoTrackEnabled = config.autoTrackEnabled;
        this.dbReadEnabled = config.dbReadEnabled;
        this.dbWriteEnabled = config.dbWriteEnabled;
        this.cacheEnabled = config.cacheEnabled;
        this.triggerEnabled = config.triggerEnabled;
        this.configRefreshDuration = config.configRefreshDuration;

        this.apiMethod = configuredApiMethod;
        // ABContext falls back to Pull when push cannot start, so the apiMethod field here can
        // differ from ABContext's current method.
        ABContext.getInstance().setCurrentApiMethod(configuredApiMethod);

        triggerController.setEnabled(triggerEnabled);
    }

    private String loadConfigValue() {
        try {
            // Reads the system-config row whose key is utABTest; a missing row or any exception
            // gives null, which sends syncConfig to the default value.
            SelectCondition condition = new SelectCondition("key=?", "utABTest");
            SystemConfigHelper systemConfigHelper = new SystemConfigHelper();
            UTSystemConfigDO systemConfigDO = (UTSystemConfigDO) systemConfigHelper.query(null, condition.getText(), condition.getArgs());
            return systemConfigDO != null ? systemConfigDO.getValue() : null;
        } catch (Exception e) {
            TraceLogger.error("ConfigServiceImpl", e.getMessage(), e);
        }
        return null;
    }

}
