/*
 * Four states with no fields or behavior, ordered as declared.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses;

public enum States {

    LOCKED,
    UNLOCKING,
    UNLOCKED,
    FLOATINGACTIVITY;

}
