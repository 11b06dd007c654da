/*
 * Schedules jobs as one-shot AlarmManager alarms that start AlarmService with the job id in the
 * extras. jobAlarms maps each pending job id to its job and PendingIntent. The listener attached
 * to each job lets it cancel itself through stop, or arm one more alarm an interval from now
 * through repeat. A job whose interval is zero or less runs its callback at once and is never
 * stored.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * 通过AlarmScheduler模拟任务调度.
 */

public class AlarmScheduler implements IScheduler {

    private Context mContext;
    private AlarmManager alarmManager;
    /**
     * Holds only jobs with a positive interval, keyed by job id.
     */
    private SparseArray<AlarmBean> jobAlarms;

    protected AlarmScheduler(Context context) {
        this.mContext = context;
        jobAlarms = new SparseArray<>();
        alarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public boolean addSchedulerJob(Job job) {
        if (job == null) return false;

        // repeat re-arms only while the job is still in jobAlarms, so after removal it does
        // nothing.
        job.setAlarmSchedulerStopListener(new AlarmSchedulerAssistListener() {
            @Override
            public boolean stop(int jobId) {
                return removeSchedulerJob(jobId);
            }

            @Override
            public void repeat(int jobId) {
                AlarmBean bean = jobAlarms.get(jobId);
                if (null != bean) {
                    if (bean.job.isAlarmExact()) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + bean.job.getIntervalMillis(), bean.pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + bean.job.getIntervalMillis(), bean.pendingIntent);
                    }
                }
            }
        });

        int jobId = job.getJobId();

        // Clearing the id first makes adding a job a second time replace its alarm rather than add
        // another.
        removeSchedulerJob(jobId);

        // 即时发送
        if (job.getIntervalMillis() <= 0) {
            job.getScheduledCallback().onJobScheduled(mContext, job);
            return false;
        }

        // 定时发送
        Intent intent = new Intent(mContext, AlarmService.class);
        intent.setAction("giant.wrappedscheduler.scheduleService");
        Bundle bundle = new Bundle();
        bundle.putInt("ALARM_JOB_ID", job.getJobId());
        intent.putExtras(bundle);
        // Using jobId as the request code gives each job its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id. For
        // example, an interval of 60000 sets the alarm about one minute ahead.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, jobId, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        jobAlarms.put(jobId, new AlarmBean(job, pendingIntent));
        if (job.isAlarmExact()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + job.getIntervalMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + job.getIntervalMillis(), pendingIntent);
        }

        return true;
    }

    @Override
    public boolean removeSchedulerJob(int jobId) {
        // Removal cancels the alarm if one is known, always drops the id from both maps, and
        // returns true even for an unknown id.
        AlarmBean alarmBean = jobAlarms.get(jobId);
        if (null != alarmBean) {
            // 清除发送
            alarmManager.cancel(alarmBean.pendingIntent);
        }
        jobAlarms.remove(jobId);
        WrapScheduler.getInstance().remove(jobId);

        return true;
    }

    @Override
    public boolean removeSchedulerJob(Job job) {
        return removeSchedulerJob(job.getJobId());
    }

    /**
     * Keeps the same PendingIntent with its job so that cancel and repeat target the alarm that
     * was set.
     */
    protected class AlarmBean {
        protected Job job;
        protected PendingIntent pendingIntent;

        public AlarmBean(Job job, android.app.PendingIntent pendingIntent) {
            this.job = job;
            this.pendingIntent = pendingIntent;
        }
    }

    public interface AlarmSchedulerAssistListener {
        boolean stop(int jobId);

        void repeat(int jobId);
    }
}
