// Stand-in for net.ossrs.rtmp.ConnectCheckerRtmp (not served): the callbacks RtmpDisplay reports its
// connection through.
package net.ossrs.rtmp;

public interface ConnectCheckerRtmp {

    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
