/*
 * Gives an EncoderConfig the encoder to use for each value class of this package. configure makes
 * one registerEncoder call per class and always passes the shared zza instance of the matching
 * encoder class. The value classes include zzkc, zzlz and zzlw, which are built by builders; the
 * encoders include zzim, zzio and zzip, whose field descriptors are set up when those classes
 * initialize.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import encoderconfig.Configurator;
import encoderconfig.EncoderConfig;

public final class zzir implements Configurator {

  /**
   * Shared configurator; the class has no instance fields, so this one object can serve every
   * configuration.
   */
  public static final Configurator zza = new zzir();

  /**
   * Registrations run in the written order, one class per call. Each encoder's zza field is read
   * when its call is reached, so an encoder class that fails to initialize stops every
   * registration after it. To add a value class, add one more call that passes its encoder's zza.
   */
  @Override
  public final void configure(EncoderConfig encoderConfig) {
    // zzkc is built from a zzka builder and nests values of zzlz, zzjz, zzjy, zzlo and zzlw; zzlz,
    // zzlo and zzlw each get their own encoder further down.
    encoderConfig.registerEncoder(
        zzkc.class, zzgn.zza);
    // zzlz values come from zzlx.zzm, which passes the whole zzlx builder to the zzlz constructor.
    encoderConfig.registerEncoder(
        zzlz.class, zzij.zza);
    encoderConfig.registerEncoder(
        zzkd.class, zzgo.zza);
    encoderConfig.registerEncoder(
        zzkg.class, zzgq.zza);
    encoderConfig.registerEncoder(
        zzke.class, zzgp.zza);
    encoderConfig.registerEncoder(
        zzkf.class, zzgr.zza);
    encoderConfig.registerEncoder(
        zzjl.class, zzfw.zza);
    encoderConfig.registerEncoder(
        zzjk.class, zzfv.zza);
    encoderConfig.registerEncoder(
        zzjs.class, zzgg.zza);
    encoderConfig.registerEncoder(
        zzls.class, zzid.zza);
    encoderConfig.registerEncoder(
        zzjj.class, zzfu.zza);
    encoderConfig.registerEncoder(
        zzji.class, zzft.zza);
    encoderConfig.registerEncoder(
        zzkp.class, zzhc.zza);
    encoderConfig.registerEncoder(
        zzmr.class, zzgc.zza);
    encoderConfig.registerEncoder(
        zzjq.class, zzge.zza);
    encoderConfig.registerEncoder(
        zzjp.class, zzgb.zza);
    encoderConfig.registerEncoder(
        zzkq.class, zzhd.zza);
    encoderConfig.registerEncoder(
        zzlp.class, zzia.zza);
    encoderConfig.registerEncoder(
        zzlq.class, zzib.zza);
    encoderConfig.registerEncoder(
        zzkk.class, zzgx.zza);
    encoderConfig.registerEncoder(
        zzmq.class, zzfd.zza);
    encoderConfig.registerEncoder(
        zzkl.class, zzgy.zza);
    encoderConfig.registerEncoder(
        zzkr.class, zzhe.zza);
    encoderConfig.registerEncoder(
        zzku.class, zzhh.zza);
    encoderConfig.registerEncoder(
        zzkt.class, zzhg.zza);
    encoderConfig.registerEncoder(
        zzks.class, zzhf.zza);
    encoderConfig.registerEncoder(
        zzkz.class, zzhm.zza);
    encoderConfig.registerEncoder(
        zzla.class, zzhn.zza);
    encoderConfig.registerEncoder(
        zzlc.class, zzhp.zza);
    encoderConfig.registerEncoder(
        zzlb.class, zzho.zza);
    encoderConfig.registerEncoder(
        zzkj.class, zzgw.zza);
    encoderConfig.registerEncoder(
        zzld.class, zzhq.zza);
    encoderConfig.registerEncoder(
        zzle.class, zzhr.zza);
    encoderConfig.registerEncoder(
        zzlf.class, zzhs.zza);
    encoderConfig.registerEncoder(
        zzlg.class, zzht.zza);
    // zzlo is the type returned by the zzkc getter tagged 19.
    encoderConfig.registerEncoder(
        zzlo.class, zzhy.zza);
    encoderConfig.registerEncoder(
        zzlm.class, zzhz.zza);
    encoderConfig.registerEncoder(
        zzky.class, zzhi.zza);
    encoderConfig.registerEncoder(
        zzjw.class, zzgl.zza);
    encoderConfig.registerEncoder(
        zzkw.class, zzhk.zza);
    encoderConfig.registerEncoder(
        zzkv.class, zzhj.zza);
    encoderConfig.registerEncoder(
        zzkx.class, zzhl.zza);
    encoderConfig.registerEncoder(
        zzlr.class, zzic.zza);
    encoderConfig.registerEncoder(
        zzmd.class, zzin.zza);
    encoderConfig.registerEncoder(
        zzix.class, zzfi.zza);
    encoderConfig.registerEncoder(
        zziv.class, zzfg.zza);
    encoderConfig.registerEncoder(
        zziu.class, zzff.zza);
    encoderConfig.registerEncoder(
        zziw.class, zzfh.zza);
    encoderConfig.registerEncoder(
        zziz.class, zzfk.zza);
    encoderConfig.registerEncoder(
        zziy.class, zzfj.zza);
    encoderConfig.registerEncoder(
        zzja.class, zzfl.zza);
    encoderConfig.registerEncoder(
        zzjb.class, zzfm.zza);
    encoderConfig.registerEncoder(
        zzjc.class, zzfn.zza);
    encoderConfig.registerEncoder(
        zzjd.class, zzfo.zza);
    encoderConfig.registerEncoder(
        zzje.class, zzfp.zza);
    encoderConfig.registerEncoder(
        zzdz.class, zzez.zza);
    encoderConfig.registerEncoder(
        zzeb.class, zzfb.zza);
    encoderConfig.registerEncoder(
        zzea.class, zzfa.zza);
    encoderConfig.registerEncoder(
        zzju.class, zzgj.zza);
    encoderConfig.registerEncoder(
        zzjm.class, zzfx.zza);
    // Most zzd* value classes from here on pair with zze* encoders in alternating name order, for
    // example zzde with zzed and zzdd with zzee. Match each class to its encoder by name, not by
    // position.
    encoderConfig.registerEncoder(
        zzde.class, zzed.zza);
    encoderConfig.registerEncoder(
        zzdd.class, zzee.zza);
    encoderConfig.registerEncoder(
        zzjn.class, zzfz.zza);
    encoderConfig.registerEncoder(
        zzdg.class, zzef.zza);
    encoderConfig.registerEncoder(
        zzdf.class, zzeg.zza);
    encoderConfig.registerEncoder(
        zzdm.class, zzel.zza);
    encoderConfig.registerEncoder(
        zzdl.class, zzem.zza);
    encoderConfig.registerEncoder(
        zzdi.class, zzeh.zza);
    encoderConfig.registerEncoder(
        zzdh.class, zzei.zza);
    encoderConfig.registerEncoder(
        zzdo.class, zzen.zza);
    encoderConfig.registerEncoder(
        zzdn.class, zzeo.zza);
    encoderConfig.registerEncoder(
        zzdq.class, zzep.zza);
    encoderConfig.registerEncoder(
        zzdp.class, zzeq.zza);
    encoderConfig.registerEncoder(
        zzdy.class, zzex.zza);
    encoderConfig.registerEncoder(
        zzdx.class, zzey.zza);
    encoderConfig.registerEncoder(
        zzds.class, zzer.zza);
    encoderConfig.registerEncoder(
        zzdr.class, zzes.zza);
    encoderConfig.registerEncoder(
        zzdu.class, zzet.zza);
    encoderConfig.registerEncoder(
        zzdt.class, zzeu.zza);
    encoderConfig.registerEncoder(
        zzml.class, zzig.zza);
    encoderConfig.registerEncoder(
        zzme.class, zzfy.zza);
    encoderConfig.registerEncoder(
        zzmi.class, zzgv.zza);
    encoderConfig.registerEncoder(
        zzmh.class, zzgu.zza);
    encoderConfig.registerEncoder(
        zzmf.class, zzgd.zza);
    encoderConfig.registerEncoder(
        zzmk.class, zzif.zza);
    encoderConfig.registerEncoder(
        zzmj.class, zzie.zza);
    encoderConfig.registerEncoder(
        zzmm.class, zzih.zza);
    encoderConfig.registerEncoder(
        zzmg.class, zzgh.zza);
    // zzip, set up here for zzmp, describes two fields, result and ok, tagged 1 and 2.
    encoderConfig.registerEncoder(
        zzmp.class, zzip.zza);
    encoderConfig.registerEncoder(
        zzmo.class, zziq.zza);
    // zzio, set up for zzmn, describes metric and result, tagged 1 and 2. These are the same
    // numbers zzip uses, but each encoder keeps its own descriptor set.
    encoderConfig.registerEncoder(
        zzmn.class, zzio.zza);
    // zzlw values come from zzlt.zzi and are returned by the zzkc getter tagged 42.
    encoderConfig.registerEncoder(
        zzlw.class, zzii.zza);
    encoderConfig.registerEncoder(
        zzjt.class, zzgi.zza);
    encoderConfig.registerEncoder(
        zzjx.class, zzgm.zza);
    encoderConfig.registerEncoder(
        zzit.class, zzfe.zza);
    encoderConfig.registerEncoder(
        zzjr.class, zzgf.zza);
    encoderConfig.registerEncoder(
        zzjv.class, zzgk.zza);
    encoderConfig.registerEncoder(
        zzjo.class, zzga.zza);
    encoderConfig.registerEncoder(
        zzki.class, zzgt.zza);
    encoderConfig.registerEncoder(
        zzkh.class, zzgs.zza);
    encoderConfig.registerEncoder(
        zzdc.class, zzec.zza);
    encoderConfig.registerEncoder(
        zzma.class, zzik.zza);
    // Reading zzim.zza initializes zzim if it has not been initialized yet, which runs its static
    // block and builds the language, durationMs and errorCode descriptors. The same holds for
    // every zza read in this method.
    encoderConfig.registerEncoder(
        zzmc.class, zzim.zza);
    encoderConfig.registerEncoder(
        zzmb.class, zzil.zza);
    encoderConfig.registerEncoder(
        zzis.class, zzfc.zza);
    encoderConfig.registerEncoder(
        zzjh.class, zzfs.zza);
    encoderConfig.registerEncoder(
        zzjg.class, zzfr.zza);
    encoderConfig.registerEncoder(
        zzjf.class, zzfq.zza);
    encoderConfig.registerEncoder(
        zzkm.class, zzgz.zza);
    encoderConfig.registerEncoder(
        zzko.class, zzhb.zza);
    encoderConfig.registerEncoder(
        zzkn.class, zzha.zza);
    encoderConfig.registerEncoder(
        zzdk.class, zzej.zza);
    encoderConfig.registerEncoder(
        zzdj.class, zzek.zza);
    encoderConfig.registerEncoder(
        zzlh.class, zzhu.zza);
    encoderConfig.registerEncoder(
        zzlk.class, zzhx.zza);
    encoderConfig.registerEncoder(
        zzli.class, zzhv.zza);
    encoderConfig.registerEncoder(
        zzlj.class, zzhw.zza);
    encoderConfig.registerEncoder(
        zzdw.class, zzev.zza);
    // The last registration; configure returns once this call returns.
    encoderConfig.registerEncoder(
        zzdv.class, zzew.zza);
  }

  /**
   * Private, so zza stays the only configurator instance.
   */
  private zzir() {}
}
