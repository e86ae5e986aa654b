package com.cybevik.hailreports;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Random;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver{

    @Override

    public void onReceive(Context context, Intent intent){

        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());

        if (Build.VERSION.SDK_INT >= 26) {
            // On O or greater, schedule an immediate job instead of starting the service.
            JobInfo jobInfo = new JobInfo.Builder(new Random().nextInt(), comp)
                    .setOverrideDeadline(0)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        } else {
            //Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
        }
        setResultCode(Activity.RESULT_OK);
    }
}
