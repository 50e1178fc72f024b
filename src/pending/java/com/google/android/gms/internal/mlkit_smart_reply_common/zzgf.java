/*
 * Supplies one shared encoder, zza, for zzjw values, with sourceLanguage as field 1 and
 * targetLanguage as field 2; the two descriptors are built once at class initialization, and
 * encode gets the value along with a ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.ActionBarBackClickListener;
import t5.ClickListeners;
import t5.FieldDescriptor;

final class zzgf implements ActionBarBackClickListener {
    /**
     * Created ahead of the static block, so zzb and zzc are null during construction; the empty
     * constructor does not read them.
     */
    public static final zzgf zza = new zzgf();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation sourceLanguageAnnotation = a_2.c(1);
        HashMap sourceLanguageProperties = new HashMap<>();
        sourceLanguageProperties.put(sourceLanguageAnnotation.annotationType(), sourceLanguageAnnotation);
        zzb = new FieldDescriptor("sourceLanguage", androidx.appcompat.graphics.drawable.Shorthands.k(sourceLanguageProperties), null);
        Annotation targetLanguageAnnotation = a_2.c(2);
        HashMap targetLanguageProperties = new HashMap<>();
        targetLanguageProperties.put(targetLanguageAnnotation.annotationType(), targetLanguageAnnotation);
        zzc = new FieldDescriptor("targetLanguage", androidx.appcompat.graphics.drawable.Shorthands.k(targetLanguageProperties), null);
    }

    private zzgf() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // Any value other than a zzjw raises ClassCastException at this cast.
        zzjw translationLanguages = (zzjw) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
