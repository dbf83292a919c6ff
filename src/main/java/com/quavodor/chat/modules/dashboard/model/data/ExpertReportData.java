/*
 * Holds one expert report result: the number of closed questions, an integer amount and the
 * average rating kept as text. Each setter returns this, so calls can be chained while filling it.
 */
package com.quavodor.chat.modules.dashboard.model.data;

import com.quavodor.chat.application.model.data.AppData;

public class ExpertReportData extends AppData {
    private int totalClosedQuestion;
    private int amount;
    /**
     * Kept as a String and passed straight to setText by the report screen.
     */
    private String avgRating;

    public int getTotalClosedQuestion() {
        return totalClosedQuestion;
    }

    public ExpertReportData setTotalClosedQuestion(int totalClosedQuestion) {
        this.totalClosedQuestion = totalClosedQuestion;
        return this;
    }

    public int getAmount() {
        return amount;
    }

    public ExpertReportData setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public String getAvgRating() {
        return avgRating;
    }

    public ExpertReportData setAvgRating(String avgRating) {
        this.avgRating = avgRating;
        return this;
    }
}
