/*
 * Holds a fixed two-element zze array built from one zzi and one zzj instance.
 */
package com.google.android.gms.common;

import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
final class zzh {
    static final zze[] zzx = {new zzi(zze.zza("")), new zzj(zze.zza(""))};
}
