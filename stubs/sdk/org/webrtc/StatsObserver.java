/*
 * Stand-in for WebRTC's StatsObserver (its served build needs Android native libraries): receives
 * the reports that a stats request makes.
 */
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
