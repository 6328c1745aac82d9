/*
 * Singleton that tracks runtime permission requests by request code. requestPermissions builds an
 * ActivityPermissionTask, wraps it in a PermissionRequest, stores it and starts it. The activity's
 * result must later be passed to onRequestPermissionsResult. That call reports to every pending
 * request with the same permission hash and then removes them. The map is accessed only through
 * synchronized methods, while callbacks run outside the lock.
 */
package com.prilazo.rtp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionManager {
    /**
     * Pending jobs keyed by request code; an entry leaves when a matching result arrives or when
     * everything was already granted.
     */
    private SparseArray<PermissionJob> requests = new SparseArray<>();

    private PermissionManager() {
    }

    /**
     * The instance is created when InstanceHolder is first initialized, which happens on the first
     * call.
     */
    public static PermissionManager getInstance() {
        return InstanceHolder.instance;
    }

    public void requestPermissions(Activity activity, String permission, PermissionCallback permissionCallback) {
        requestPermissions(activity, new String[]{permission}, permissionCallback);
    }

    /**
     * Without a callback the outcome is not reported, but the request stays tracked until its
     * result arrives.
     */
    public void requestPermissions(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions, null);
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback permissionCallback) {
        // The job is registered under its code before start, so the system request is issued only
        // once the code is in the map.
        int nextRequestCode = PermissionUtils.nextRequestCode();
        ActivityPermissionTask task = new ActivityPermissionTask(activity, nextRequestCode, permissions);
        PermissionJob job = new PermissionRequest(task, permissionCallback);
        putRequest(nextRequestCode, job);
        // If every permission is already granted, the callback fires synchronously inside this
        // call, and the job is done: it is removed like one whose result came back.
        boolean granted = task.allGranted();
        job.start();
        if (granted) {
            // Only the code just used is removed here.
            removeRequest(nextRequestCode);
        }
    }

    /**
     * True when either array is null or empty, so the result carries no answer.
     */
    private boolean isEmptyRequest(String[] permissions, int[] grantResults) {
        return permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An unknown code gives null and the result is ignored; otherwise this also includes other
        // pending jobs whose permission hash matches.
        List<PermissionJob> jobs = findRequests(requestCode);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        List<Integer> requestCodes = new ArrayList<>();
        for (PermissionJob permissionJob : jobs) {
            if (permissionJob != null) {
                // The casts hold for jobs made by requestPermissions: the task is an
                // ActivityPermissionTask and the job, a PermissionRequest, is also a
                // PermissionCallback.
                ActivityPermissionTask task = (ActivityPermissionTask) permissionJob.getTask();
                requestCodes.add(task.getRequestCode());
                // Without results, report every requested permission as denied
                if (isEmptyRequest(permissions, grantResults)) {
                    String[] taskPermissions = task.getPermissions();
                    // The parameters are overwritten, so later jobs in this loop reuse this job's
                    // permissions and all-denied results. If the task has no permissions, the
                    // arrays stay empty and no callback is sent.
                    permissions = taskPermissions;
                    if (taskPermissions != null) {
                        grantResults = new int[taskPermissions.length];
                        for (int i = 0; i < taskPermissions.length; i++) {
                            grantResults[i] = PackageManager.PERMISSION_DENIED;
                        }
                    }
                }
                if (!isEmptyRequest(permissions, grantResults)) {
                    notifyCallback((PermissionCallback) permissionJob, permissions, grantResults);
                }
            }
        }
        // The codes of all matched jobs are removed, so one result clears every request for the
        // same permission set.
        Iterator<Integer> it = requestCodes.iterator();
        while (it.hasNext()) {
            removeRequest(it.next());
        }
    }

    /**
     * Collects each permission whose result is not PERMISSION_GRANTED, in order. For example,
     * {CAMERA, RECORD_AUDIO} with {GRANTED, DENIED} calls onDenied({RECORD_AUDIO}); if all are
     * granted, onGranted is called. Requires permissions to be at least as long as grantResults.
     */
    private void notifyCallback(PermissionCallback permissionCallback, String[] permissions, int[] grantResults) {
        if (permissionCallback != null) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                permissionCallback.onGranted();
            } else {
                permissionCallback.onDenied(denied.toArray(new String[denied.size()]));
            }
        }
    }

    /**
     * Synchronized like putRequest and findRequests, since SparseArray is not thread-safe.
     */
    synchronized void removeRequest(int requestCode) {
        this.requests.remove(requestCode);
    }

    synchronized void putRequest(int requestCode, PermissionJob permissionJob) {
        this.requests.put(requestCode, permissionJob);
    }

    // Returns every pending request whose task has the same permission hash as the given request
    synchronized List<PermissionJob> findRequests(int requestCode) {
        PermissionJob permissionJob = this.requests.get(requestCode);
        // A missing job leaves hash at -1 and returns null; a task whose own hash is -1 is treated
        // the same way.
        int hash = -1;
        if (permissionJob != null) {
            hash = ((ActivityPermissionTask) permissionJob.getTask()).getPermissionHash();
        }
        if (hash == -1) {
            return null;
        }
        List<PermissionJob> matches = new ArrayList<>();
        int size = this.requests.size();
        // A linear scan over all pending jobs; the job for requestCode itself is included, since
        // its hash matches.
        for (int index = 0; index < size; index++) {
            PermissionJob job = this.requests.valueAt(index);
            if (job != null && hash == ((ActivityPermissionTask) job.getTask()).getPermissionHash()) {
                matches.add(job);
            }
        }
        return matches;
    }

    /**
     * The JVM initializes this class once under its class-initialization lock, which makes
     * creation of the instance thread-safe.
     */
    private static class InstanceHolder {
        private static PermissionManager instance = new PermissionManager();
    }
}
