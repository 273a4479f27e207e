/*
 * Holds one points rule: the rule's id and the number of points it grants.
 */
package com.lordavia.commonapi.entiy;

/**
 * A rule of the points system: its id and the points it grants.
 */
public class ScoreRule {
    private String rule_id;
    private int rule_score;

    public String getRule_id() {
        return rule_id;
    }

    public int getRule_score() {
        return rule_score;
    }
}
