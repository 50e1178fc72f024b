package com.applovin.exoplayer2.a;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gartabex.android.activity.DebugSettingsActivity;
import com.gartabex.util.LogHelper;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import startup.check.ServiceStartupHelper;

/**
 * Stands in for many single-method callbacks. Each interface method casts target to the type its
 * branch needs, so a mismatched target and kind only fails, with ClassCastException, when that
 * method is called.
 */
public final class s_2 implements OnCompleteListener{
  // Selects which of the merged callback bodies runs.
  public final int kind;
  public final Object target;

  public s_2(final Object target,final int kind){
    this.kind=kind;
    this.target=target;
  }

  public void call(Object object){
    ((androidx.recyclerview.widget.RecyclerView)target).addOnScrollListener((androidx.recyclerview.widget.RecyclerView.OnScrollListener)object);
  }

  @Override
  public void onComplete(Task task){
    // Kind 10 goes to the debug screen; every other kind treats target as a Context and runs the
    // startup retry logic.
    switch(kind){
      case 10:{
        DebugSettingsActivity.onTaskComplete((DebugSettingsActivity)target,task);
        break;
      }
      default:{
        Context context=(Context)target;
        if(!task.isSuccessful()){
          Objects.toString(task.getException());
          LogHelper.logInfo();
          // Retries with the next delay until the attempt limit is reached.
          int attempt=++ServiceStartupHelper.counter;
          int[] delays=ServiceStartupHelper.RETRY_DELAYS;
          // The counter is static and shared, and it is incremented before this check. Failures 1
          // to 10 wait RETRY_DELAYS[counter] seconds, so the first failure waits delays[1]*1000 ms
          // and the array needs at least 11 entries. The 11th failure stops retrying and checks
          // the session with an empty string.
          if(attempt>=11)ServiceStartupHelper.checkUserSession("",context);
              else io.reactivex.Observable.just(context).delay(delays[ServiceStartupHelper.counter]*1000,TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new com.zalnomex.core.MultiActionConsumer(12));
        }else{
          // On success the task result is used as the session string.
          String result=(String)task.getResult();
          LogHelper.logDebug();
          ServiceStartupHelper.checkUserSession(result,context);
        }
      }
    }
  }

}
