// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.api.people;

import java.util.List;

/**
 * What a new group is made of: its name, members, client id and type.
 */
public class ChannelInfo {
    private final String groupName;
    private final List<String> groupMemberList;
    private String clientGroupId;
    private int type;

    public ChannelInfo(String groupName, List<String> groupMemberList) {
        this.groupName = groupName;
        this.groupMemberList = groupMemberList;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getGroupMemberList() {
        return groupMemberList;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(String clientGroupId) {
        this.clientGroupId = clientGroupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
