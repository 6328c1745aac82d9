/*
 * Launches an advert's target app, falling back to a market page or a caller-supplied handler when
 * the launch fails. initialize must run before getInstance. It stores the application context and
 * config in shared holders used by the reporter and the stats client, and it creates the single
 * instance only once. explore submits an ExploreTask and tries the launch. If a native-type launch
 * fails, it records the advert as pending, registers a package-added receiver once and restarts a
 * timeout task. Package info reads and writes are passed to ConfigHolder.
 */
package com.uc.channelsdk.adhost.export;

import android.content.Context;
import android.content.IntentFilter;

import com.uc.channelsdk.adhost.a.AdvertExplorer;
import com.uc.channelsdk.adhost.a.AdvertStat;
import com.uc.channelsdk.adhost.a.ConfigHolder;
import com.uc.channelsdk.adhost.a.ExploreTask;
import com.uc.channelsdk.base.business.AdvertReporter;
import com.uc.channelsdk.base.util.Logger2;
import com.uc.channelsdk.base.util.StringUtils;
import com.uc.channelsdk.base.export.AbsManager;
import com.uc.channelsdk.base.export.ChannelGlobalSetting;
import com.uc.channelsdk.base.export.SDKConfig;
import com.uc.channelsdk.base.task.TaskScheduler;

public class Pathfinder extends AbsManager {

    public interface InstallProcessor {
        /**
         * when there is no suitable package name,
         * @param advertInfo the info just received
         * @return true if you have dealt with it.
         */
        boolean onSuitablePackageNotFound(AdvertInfo advertInfo);
    }

    /**
     * Constructor
     */
    public Pathfinder(Context context) {
        super(context);
    }

    private static Pathfinder instance;

    /**
     * Field initializers run after super(context) returns, so this uses the context the superclass
     * stored. adHost holds the pending advert, receiver flag, timeout task and install processor
     * shared across explore calls.
     */
    private AdvertExplorer adHost = new AdvertExplorer(mContext);

    public static void initialize(Context ctx, SDKConfig activationConfig) {
        if (ctx == null) {
            throw new NullPointerException("Context is null");
        }

        if (activationConfig == null) {
            throw new NullPointerException("ActivationConfig is null");
        }

        // Storing the application context keeps a short-lived Activity from being held by the
        // shared reporter.
        AdvertReporter.Holder.getInstance().context = ctx.getApplicationContext();
        AdvertReporter.Holder.getInstance().appKey = activationConfig.getAppKey();
        ConfigHolder.InstanceHolder.getInstance().config = activationConfig;

        // the config's server url takes precedence over the global one
        String serverUrl = ChannelGlobalSetting.getInstance().getServerUrl();
        if (!StringUtils.isEmpty(activationConfig.getServerUrl())) {
            serverUrl = activationConfig.getServerUrl();
        }
        // The stats client is initialised again on every initialize call, even though the instance
        // below is created only once.
        ConfigHolder.InstanceHolder.getInstance().statsClient.init(ctx, activationConfig.isEnableStat(), activationConfig.getAppKey(), serverUrl);
        // A later initialize with another context keeps the first instance, while the config
        // holders above are still overwritten.
        if (instance == null) {
            instance = new Pathfinder(ctx.getApplicationContext());
        }

    }

    /**
     * @Return Pathfinder instance ,
     * @Notice make sure Pathfinder is init before use
     * @Error if Pathfinder isn't initialized, an exception is thrown
     */
    public static Pathfinder getInstance() {
        if (instance == null) {
            throw new NullPointerException("Pathfinder instance is not created yet ,Make sure you have initialised Pathfinder. [Consider Calling initialize(Context ctx) if you still have issue.]");
        }
        return instance;
    }

    /**
     * try to explore the given advert info.
     * @param advertInfo the info fetched.
     * @return  true for success.
     */
    public boolean explore(AdvertInfo advertInfo) {
        // Defaults to the native type, so a failed launch goes on to the market and
        // install-processor fallbacks.
        return explore(advertInfo, AdvertInfo.TYPE_NATIVE);
    }

    /**
     * try to explore the given advert info.
     * @param advertInfo the info fetched.
     * @param type the explore type.
     * @return true for success.
     */
    public boolean explore(AdvertInfo advertInfo, int type) {
        boolean ret = false;

        // prerequisite
        boolean valid;
        // A null advert or an empty package name returns false without submitting a task or
        // recording any stat.
        if (advertInfo == null) {
            valid = false;
        } else if (StringUtils.isEmpty(advertInfo.getTargetPkgName())) {
            Logger2.error("ChannelSDK", "target package name is empty");
            valid = false;
        } else {
            valid = true;
        }

        if (valid) {
            // The task is submitted before the launch attempt, so it runs whether or not the
            // launch succeeds.
            ExploreTask task = new ExploreTask(adHost.context);
            task.advertInfo = advertInfo;
            task.type = type;
            adHost.taskHandler.submit(task);
            if (adHost.launchTarget(advertInfo)) {
                AdvertStat.statLaunch(advertInfo, type);
                ret = true;
            } else if (type != AdvertInfo.TYPE_JS) {
                // Only one pending advert is kept, so a newer explore replaces the earlier one.
                adHost.pendingAdvert = advertInfo;
                // listen for the target package being installed
                if (!adHost.receiverRegistered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.PACKAGE_ADDED");
                    filter.addDataScheme("package");
                    adHost.context.registerReceiver(adHost.packageReceiver, filter);
                    adHost.receiverRegistered = true;
                }
                // Removing before posting restarts the 900000 ms (15-minute) window instead of
                // stacking timeouts.
                TaskScheduler.remove(adHost.timeoutTask);
                TaskScheduler.postDelayed(adHost.timeoutTask, 900000L);
                if (adHost.openMarket(advertInfo)) {
                    AdvertStat.statFallback(advertInfo, true, false);
                    ret = true;
                } else {
                    // The processor is consulted only when a download URL exists and a processor
                    // is set. Its answer becomes the return value and is passed to the fallback
                    // stat.
                    if (!StringUtils.isEmpty(advertInfo.downloadUrl) && adHost.installProcessor != null) {
                        ret = adHost.installProcessor.onSuitablePackageNotFound(advertInfo);
                    } else {
                        ret = false;
                    }
                    AdvertStat.statFallback(advertInfo, false, ret);
                }
            }
        }

        return ret;
    }

    /**
     * Passing null clears the processor, and explore then returns false at the install step.
     */
    public void setInstallProcessor(InstallProcessor processor) {
        adHost.installProcessor = processor;
    }

    @Override
    public String getPackageInfo(String packageName) {
        // Returns whatever ConfigHolder holds for the package, such as a channel stored by
        // updatePackageInfo.
        return ConfigHolder.InstanceHolder.getInstance().getValue(packageName);
    }

    @Override
    public void updatePackageInfo(String packageName, String channel) {
        ConfigHolder.InstanceHolder.getInstance().setValue(packageName, channel);
    }
}
