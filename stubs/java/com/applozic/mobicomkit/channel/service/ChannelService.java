// Stand-in for the chat SDK, which no registry serves: see README.md, "Stand-ins".
package com.applozic.mobicomkit.channel.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.applozic.mobicomkit.api.ChatServer;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.people.ChannelInfo;
import com.applozic.mobicommons.people.channel.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat groups: made on the chat server, and kept on the device once known.
 */
public class ChannelService {
    private final Context context;
    private final SharedPreferences groups;

    private ChannelService(Context context) {
        this.context = context.getApplicationContext();
        this.groups = this.context.getSharedPreferences("chat_sdk_groups", Context.MODE_PRIVATE);
    }

    public static ChannelService getInstance(Context context) {
        return new ChannelService(context);
    }

    /**
     * Makes the group of the logged-in user and the given member, or gets the one the server
     * already has for this client id; runs on the calling (background) thread.
     */
    public Channel createGroupOfTwo(ChannelInfo channelInfo) throws Exception {
        JSONObject body = new JSONObject().put("clientGroupId", channelInfo.getClientGroupId())
                .put("name", channelInfo.getGroupName()).put("type", channelInfo.getType())
                .put("members", new JSONArray(channelInfo.getGroupMemberList()))
                .put("userId", MobiComUserPreference.getInstance(context).getUserId());
        return keep(ChatServer.request("POST", "/rest/groups", body));
    }

    private Channel keep(JSONObject json) {
        groups.edit().putString("key:" + json.optInt("key"), json.toString())
                .putString("client:" + json.optString("clientGroupId"), json.toString()).apply();
        return toChannel(json);
    }

    private static Channel toChannel(JSONObject json) {
        List<String> members = new ArrayList<>();
        JSONArray array = json.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(array.optString(i));
        }
        return new Channel(json.optInt("key"), json.optString("clientGroupId"), members);
    }

    private Channel find(String id) {
        try {
            String json = groups.getString(id, null);
            return json == null ? null : toChannel(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public Channel getChannelByClientGroupId(String clientGroupId) {
        return find("client:" + clientGroupId);
    }

    public Channel getChannelByChannelKey(Integer key) {
        return find("key:" + key);
    }

    /**
     * The member of a group of two who is not the logged-in user.
     */
    public String getGroupOfTwoReceiverUserId(Integer key) {
        Channel channel = getChannelByChannelKey(key);
        String me = MobiComUserPreference.getInstance(context).getUserId();
        if (channel != null) {
            for (String member : channel.getMembers()) {
                if (!member.equals(me)) {
                    return member;
                }
            }
        }
        return null;
    }
}
