/*
 * Holds the user's score summary: the point balance, one Task counter pair each for sign-in,
 * sharing and rewarded ads, and the no-ads state with its expiry text, all read through getters.
 */
package com.lordavia.commonapi.entiy;

/**
 * The user's score summary: the balance, today's progress of each task and the no-ads state.
 */
public class ScoreAll {
    private int score;
    private Task sign_in;
    private Task sharing;
    private Task incentive_ad;
    private NoAd no_ad;

    /**
     * A task's two counters, used and num, read together as today's progress, for example 1 of 3.
     */
    public static class Task {
        private int used;
        private int num;

        public int getUsed() {
            return used;
        }

        public int getNum() {
            return num;
        }
    }

    public static class NoAd {
        /**
         * Boxed, so it may be null; unboxing it straight into a boolean would throw a
         * NullPointerException.
         */
        private Boolean no_ad;
        private String expires_in;

        public Boolean getNo_ad() {
            return no_ad;
        }

        public String getExpires_in() {
            return expires_in;
        }
    }

    public int getScore() {
        return score;
    }

    public Task getSign_in() {
        return sign_in;
    }

    public Task getSharing() {
        return sharing;
    }

    public Task getIncentive_ad() {
        return incentive_ad;
    }

    public NoAd getNo_ad() {
        return no_ad;
    }
}
