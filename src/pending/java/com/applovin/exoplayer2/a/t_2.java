/*
 * Holds two captured objects and forwards each callback to them. invoke passes both plus the event
 * to a_2.G; test keeps a record only when the repository does not mark it restricted for the
 * captured request; then asks the fetch handler to process the task with 0L and the captured
 * headers.
 */
package com.applovin.exoplayer2.a;

import com.applovin.exoplayer2.c.e_2;
import com.applovin.exoplayer2.l.p_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import inapp.AuthRepository;
import inapp.ClientSession;
import inapp.RequestRecord;

import inappmodel.ContentRequest;

import java.util.Map;

import rxfunctions.ResultPredicate;

public final class t_2 implements p_2.a_2,ResultPredicate,Continuation{
  public final Object first;
  public final Object second;

  public t_2(final Object first,final Object second){
    this.first=first;
    this.second=second;
  }

  @Override
  public void invoke(Object object){
    a_2.G((b_2.a_2)first,(e_2)second,(b_2)object);
  }

  @Override
  public boolean test(Object object){
    AuthRepository repository=(AuthRepository)first;
    ContentRequest request=(ContentRequest)second;
    RequestRecord record=(RequestRecord)object;
    ClientSession session=AuthRepository.SESSION;
    // The result is negated, so true means the record is not restricted for this request.
    return !repository.isRestricted(record,request);
  }

  @Override
  public Object then(Task task){
    ConfigFetchHandler handler=(ConfigFetchHandler)first;
    Map headers=(Map)second;
    int[] durations=ConfigFetchHandler.k;
    return handler.b(task,0L,headers);
  }
}
