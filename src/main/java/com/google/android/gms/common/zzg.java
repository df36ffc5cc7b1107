/*
 * Builds the byte array lazily through zzd() and keeps it only behind a weak reference, so it is
 * rebuilt whenever the collector has cleared the cached copy.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class zzg extends zze {
    private static final WeakReference<byte[]> zzw = new WeakReference<>(null);
    private WeakReference<byte[]> zzv = zzw;

    zzg(byte[] bArr) {
        super(bArr);
    }

    @Override // com.google.android.gms.common.zze
    final byte[] getBytes() {
        byte[] bArr;
        // Locking on this keeps two threads from both rebuilding and swapping the cached reference
        // at once.
        synchronized (this) {
            bArr = zzv.get();
            if (bArr == null) {
                bArr = zzd();
                zzv = new WeakReference<>(bArr);
            }
        }
        return bArr;
    }

    protected abstract byte[] zzd();
}
