/*
 * Reply of the prize-pick game: a lottery_times count and a list of prizes. Each Prize has an id
 * and a name plus gift or points metadata. There are no annotations, so any JSON mapping uses the
 * field names as they stand.
 */
package com.prineto.project.talkwoo.bean;

import java.util.List;

public class PickGameResponse {
    private int lottery_times;
    private List<Prize> prizes;

    public int getLottery_times() {
        return lottery_times;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * Prize and its two metadata classes are inner (non-static) classes, so each instance is tied
     * to an instance of its enclosing class.
     */
    public class Prize {
        private GiftMetadata gift_metadata;
        private PointsMetadata points_metadata;
        private String prize_id;
        private String prize_name;

        public GiftMetadata getGift_metadata() {
            return gift_metadata;
        }

        public PointsMetadata getPoints_metadata() {
            return points_metadata;
        }

        public String getPrize_id() {
            return prize_id;
        }

        public String getPrize_name() {
            return prize_name;
        }

        public class GiftMetadata {
            private String gift_id;
            private String gift_name;

            public String getGift_id() {
                return gift_id;
            }

            public String getGift_name() {
                return gift_name;
            }
        }

        public class PointsMetadata {
            private int points;

            public int getPoints() {
                return points;
            }
        }
    }
}
