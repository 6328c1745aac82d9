/*
 * Base class for the update download states, which share a manager, a logger, a listener and a
 * preferences editor. setManager must run before dispatchNext or finish, because those methods
 * dereference manager and subclasses write through mEditor. By default a state moves to the
 * manager's next or finished state, refuses to start, and ignores suspend and resume.
 */
package com.alibaba.android.update.state;

import android.content.SharedPreferences;

import com.alibaba.android.common.Logger;
import com.alibaba.android.common.ServiceRegistry;
import com.alibaba.android.update.PreferenceHolder;
import com.alibaba.android.update.UpdateListener;

public abstract class BaseState {

    public UpdateManager manager;
    public Logger logger;

    public UpdateListener listener;
    public SharedPreferences mSp;
    public SharedPreferences.Editor mEditor;

    /**
     * The preferences and editor are taken from the manager's context, so every state given the
     * same manager writes to the same preference file.
     */
    public void setManager(UpdateManager manager) {
        this.manager = manager;
        mSp = PreferenceHolder.getInstance(manager.getContext()).getSharedPreferences();
        mEditor = mSp.edit();
        logger = (Logger) ServiceRegistry.getContainer().getService("common_logger");
    }

    /**
     * Dispatch a request to next state
     *
     * @param versionName
     * @param versionDesc
     * @param forceUpdate
     */
    public void dispatchNext(String versionName, String versionDesc, boolean forceUpdate,
                             String link, String md5, String title, boolean isSilent, boolean needWifi) {
        // The arguments are ignored here: the move goes to whatever manager.getNextState returns,
        // and subclasses that need the values must override this.
        manager.setState(manager.getNextState());
    }

    public void suspend() {
    }

    public void resume() {
    }

    public void finish() {
        // The transition target comes from the manager rather than from this state.
        manager.setState(manager.getFinishedState());
    }

    public boolean canStart(String link, String md5, boolean wifiOnly) {
        // Returning false by default means a state cannot begin a download unless a subclass
        // overrides this.
        return false;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
}
