/*
 * Supplies, from getComponents, a fixed list of six entries for the smart reply classes, passed in
 * one call to zzu.zza.
 */
package com.google.mlkit.nl.smartreply.component;

import android.content.Context;

import c.n.e.o.o_2;
import c.n.e.o.s;
import c.n.e.o.v;
import c.n.i.b.b.h.c_2;
import c.n.i.b.b.h.d_2;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_naturallanguage.zzfw;
import com.google.android.gms.internal.mlkit_naturallanguage.zzfx;
import com.google.android.gms.internal.mlkit_naturallanguage.zzfz;
import com.google.android.gms.internal.mlkit_naturallanguage.zzgg;
import com.google.android.gms.internal.mlkit_naturallanguage.zzhb;
import com.google.android.gms.internal.mlkit_naturallanguage.zzu;
import com.google.mlkit.nl.smartreply.SmartReplyGeneratorImpl;

import java.util.List;

/**
 * Registers the smart reply components.
 */
@KeepForSdk
public class SmartReplyComponentRegistrar implements s {
  @Override
  public List<o_2<?>> getComponents() {
    // The first two entries are built in place. The second lists c.n.i.b.b.g.d_2.a_2, the class
    // the first entry is built for, which links the two. Both also list zzfz, whose static entry
    // zzfz.zza is one of the four prebuilt entries appended last.
    return zzu.zza(
        o_2.a(c.n.i.b.b.g.d_2.a_2.class)
            .b(v.j(Context.class))
            .b(v.j(zzhb.class))
            .b(v.j(zzfz.class))
            .f(d_2.a)
            .d(),
        o_2.a(SmartReplyGeneratorImpl.a_2.class)
            .b(v.j(c.n.i.b.b.g.d_2.a_2.class))
            .b(v.j(zzfz.class))
            .b(v.j(c.n.i.a.c.d_2.class))
            .f(c_2.a)
            .d(),
        zzfz.zza,
        zzgg.zza,
        zzfx.zza,
        zzfw.zza);
  }
}
