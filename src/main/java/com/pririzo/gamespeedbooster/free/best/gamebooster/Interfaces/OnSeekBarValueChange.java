/*
 * Single-method callback that passes one integer level to whoever implements it.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces;

public interface OnSeekBarValueChange {
    void onseekbarvaluechange(int level);
}
