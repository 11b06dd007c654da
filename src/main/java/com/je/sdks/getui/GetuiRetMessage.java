package com.je.sdks.getui;

/**
 * A pass-through push message as the game's server sends it (JSON with title, message, type, value
 * and attach_info), with the task and message ids of its delivery.
 */
public class GetuiRetMessage {
    private String title;
    private String message;
    private String type;
    private String value;
    private String attach_info;
    private String taskId;
    private String messageId;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getAttach_info() {
        return attach_info;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
