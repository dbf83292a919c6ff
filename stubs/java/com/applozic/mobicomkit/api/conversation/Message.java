// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One chat message. Two messages are equal when they have the same key.
 */
public class Message {
    private String keyString;
    private String message;
    private Long createdAtTime;
    private Short type;
    private Integer groupId;
    private String contactIds;
    private String fromUserId;
    private Map<String, String> metadata;
    private Boolean delivered;
    private short status;
    private Integer timeToLive;
    private short contentType;
    private List<String> filePaths;
    private FileMeta fileMetas;

    public enum ContentType {
        DEFAULT((short) 0), ATTACHMENT((short) 1);

        private final Short value;

        ContentType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    public enum Status {
        SENT((short) 3), DELIVERED_AND_READ((short) 5);

        private final Short value;

        Status(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    /**
     * The attachment as the server keeps it.
     */
    public static class FileMeta {
        private String name;
        private long size;
        private String contentType;
        private String thumbnailUrl;

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public String getContentType() {
            return contentType;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }

    /**
     * A message as the chat server sends it; outbox when the logged-in user wrote it.
     */
    public static Message fromJson(JSONObject json, String loggedInUserId) {
        Message message = new Message();
        message.keyString = json.optString("key");
        message.message = json.optString("message");
        message.createdAtTime = json.optLong("createdAt");
        message.groupId = json.has("groupKey") ? json.optInt("groupKey") : null;
        message.fromUserId = json.optString("from");
        message.contactIds = message.fromUserId;
        message.delivered = json.optBoolean("delivered");
        message.status = json.optBoolean("read") ? Status.DELIVERED_AND_READ.getValue() : Status.SENT.getValue();
        message.contentType = (short) json.optInt("contentType");
        message.metadata = new HashMap<>();
        JSONObject metadata = json.optJSONObject("metadata");
        if (metadata != null) {
            for (Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.metadata.put(key, metadata.optString(key));
            }
        }
        JSONObject file = json.optJSONObject("file");
        if (file != null) {
            message.fileMetas = new FileMeta();
            message.fileMetas.name = file.optString("name");
            message.fileMetas.size = file.optLong("size");
            message.fileMetas.contentType = file.optString("contentType");
            message.fileMetas.thumbnailUrl = file.optString("url");
        }
        message.type = message.fromUserId.equals(loggedInUserId) ? (short) 5 : (short) 4;
        return message;
    }

    public String getKeyString() {
        return keyString;
    }

    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getCreatedAtTime() {
        return createdAtTime;
    }

    public void setCreatedAtTime(Long createdAtTime) {
        this.createdAtTime = createdAtTime;
    }

    public void setType(Short type) {
        this.type = type;
    }

    /**
     * True for a message the user wrote.
     */
    public boolean isTypeOutbox() {
        return type != null && (type == 1 || type == 3 || type == 5 || type == 7);
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getContactIds() {
        return contactIds;
    }

    public void setContactIds(String contactIds) {
        this.contactIds = contactIds;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public boolean isDelivered() {
        return delivered != null && delivered;
    }

    public void setDelivered(Boolean delivered) {
        this.delivered = delivered;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public Integer getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Integer timeToLive) {
        this.timeToLive = timeToLive;
    }

    public short getContentType() {
        return contentType;
    }

    public void setContentType(short contentType) {
        this.contentType = contentType;
    }

    public boolean hasAttachment() {
        return fileMetas != null || (filePaths != null && !filePaths.isEmpty());
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePath(String filePath) {
        filePaths = new ArrayList<>();
        filePaths.add(filePath);
    }

    public FileMeta getFileMetas() {
        return fileMetas;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Message && keyString != null && keyString.equals(((Message) other).keyString);
    }

    @Override
    public int hashCode() {
        return keyString == null ? 0 : keyString.hashCode();
    }
}
