/*
 * Download-in-progress state: suspend and resume do nothing, and finish moves to the finished
 * state, then records completion in preferences.
 */
package com.alibaba.android.update.state;

/**
 * 下载中状态
 */
public class DownloadingState extends BaseState {

    public DownloadingState() {
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void finish() {
        // The state switch happens before the flags are written, and mEditor is only set once
        // setManager has run.
        super.finish();
        mEditor.putBoolean("update_preference_complete", true);
        mEditor.putBoolean("update_preference_downloading", false);
        mEditor.commit();
    }

    @Override
    public String toString() {
        return "DownloadingState";
    }
}
