/*
 * Supplies a fixed list of three entries from getComponents, built anew on each call.
 */
package com.google.mlkit.nl.smartreply.component;

import c.n.e.o.o_2;
import c.n.e.o.s;
import c.n.e.o.v;
import c.n.i.b.b.h.a_2;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_naturallanguage.zzfz;
import com.google.android.gms.internal.mlkit_naturallanguage.zzgr;
import com.google.android.gms.internal.mlkit_naturallanguage.zzgv;
import com.google.android.gms.internal.mlkit_naturallanguage.zzhb;
import com.google.android.gms.internal.mlkit_naturallanguage.zzt;
import com.google.android.gms.internal.mlkit_naturallanguage.zzu;

import java.util.List;

/**
 * Registers the remote config components.
 */
@KeepForSdk
public class RemoteConfigRegistrar implements s {
  @Override
  public List<o_2<?>> getComponents() {
    // Two entries are existing static fields, zzgv.zza and zzhb.zza; the third is built in place
    // with o_2.a over zzgr.zza.class, naming zzfz.zza.class and a_2.a. The last zza() call turns
    // the entries added so far into the returned list.
    return ((zzt) ((zzt) ((zzt) zzu.zzg()
        .zza(zzgv.zza))
        .zza(zzhb.zza))
        .zza(
            o_2.a(zzgr.zza.class)
                .b(v.j(zzfz.zza.class))
                .f(a_2.a)
                .d()))
        .zza();
  }
}
