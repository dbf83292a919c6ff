// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicommons.people.channel;

import java.util.List;

/**
 * A chat group, known by its server key and its client id.
 */
public class Channel {
    private final Integer key;
    private final String clientGroupId;
    private final List<String> members;

    public enum GroupType {
        GROUPOFTWO((short) 7);

        private final Short value;

        GroupType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    public Channel(Integer key, String clientGroupId, List<String> members) {
        this.key = key;
        this.clientGroupId = clientGroupId;
        this.members = members;
    }

    public Integer getKey() {
        return key;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public List<String> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "Channel{key=" + key + ", clientGroupId=" + clientGroupId + ", members=" + members + "}";
    }
}
