/*
 * Callback that RecyclerviewAdManager invokes after its ad list response has been parsed and
 * sorted.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces;

public interface AddDownloadComplete {

    public void addownloadcompleted();

}
