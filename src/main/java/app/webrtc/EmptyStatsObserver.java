/*
 * A StatsObserver that discards every stats report it receives.
 */
package app.webrtc;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class EmptyStatsObserver implements StatsObserver {
    @Override
    public void onComplete(StatsReport[] statsReports) {

    }
}
