package com.quavodor.chat.modules.doubts.model.data;

import java.io.Serializable;

/**
 * A user named in a question list or thread ("allUserArr" of the response).
 */
public class AskandAnswerUserData implements Serializable {
    private String id;
    private String userFullName;
    private String gradeName;

    public String getId() {
        return id;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getGradeName() {
        return gradeName;
    }
}
