package com.quavodor.chat;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's job scheduler, as far as the app's JobIntentServices need it: it keeps the work each
 * one is given, and {@link #runJobs()} hands it to the service, as the system does when the job
 * runs. Registered for every test and the start command in robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class DeviceJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> WORK = new ArrayList<>();

    public DeviceJobScheduler() {
        // A new device (one per test): what an earlier one was given is gone.
        synchronized (WORK) {
            WORK.clear();
        }
    }

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[] {job, work});
        }
        return super.enqueue(job, work);
    }

    /**
     * Runs each job enqueued so far; returns how many.
     */
    public static int runJobs() {
        List<Object[]> due;
        synchronized (WORK) {
            due = new ArrayList<>(WORK);
            WORK.clear();
        }
        try {
            for (Object[] job : due) {
                Class<? extends Service> type = Class.forName(((JobInfo) job[0]).getService().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(type).create().get();
                Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, ((JobWorkItem) job[1]).getIntent());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return due.size();
    }
}
