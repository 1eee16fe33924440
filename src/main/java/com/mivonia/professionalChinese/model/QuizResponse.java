/*
 * Holds a single topic id read from JSON through Gson, with no other state.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

public class QuizResponse {

    @Expose
    private String TopicId;

    public String getTopicId() {
        return TopicId;
    }

    public void setTopicId(String topicId) {
        TopicId = topicId;
    }
}
