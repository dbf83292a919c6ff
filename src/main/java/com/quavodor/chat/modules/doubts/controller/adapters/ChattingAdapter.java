/*
 * Builds on ClosedChatAdapter's binding. Each bind lets the parent fill the bubble first, then
 * sets the date header by comparing with the previous message and, for messages with attachments,
 * fills the media area. Image clicks open ImageViewerActivity with a one-item URL list. Other
 * files go through the storage permission listener before an ACTION_VIEW intent is started. Both
 * click paths cast the context to BaseActivity, so the adapter needs one.
 */
package com.quavodor.chat.modules.doubts.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicommons.commons.core.utils.DateUtils;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.ImageViewerActivity;
import com.quavodor.chat.modules.doubts.MNStoragePermission;
import com.quavodor.chat.modules.doubts.MNStoragePermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The live chat: the closed chat's bubbles, plus a date line where the day changes, attachments
 * and the delivered (grey tick) and read (blue tick) marks of the expert's messages.
 */
public class ChattingAdapter extends ClosedChatAdapter {
    private final Context context;
    private final List<Message> messageList;
    private final MNStoragePermissionListener storagePermissionListener;

    public ChattingAdapter(Context context, List<Message> messageList, MNStoragePermissionListener storagePermissionListener) {
        super(context, messageList);
        this.context = context;
        this.messageList = messageList;
        this.storagePermissionListener = storagePermissionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Outbox messages get the OUTGOING layout and all others INCOMING; the parent must build a
        // ChatMessageViewHolder for both, since onBindViewHolder casts to it.
        return messageList.get(position).isTypeOutbox() ? CHAT_VIEW_TYPE.OUTGOING : CHAT_VIEW_TYPE.INCOMING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The parent binds first, so the date, attachment and tick settings below are applied over
        // what it set.
        super.onBindViewHolder(holder, position);
        ChatMessageViewHolder chatViewHolder = (ChatMessageViewHolder) holder;
        Message message = messageList.get(position);
        // Position 0 has no previous message, so null is passed and the first item always shows a
        // date line.
        showDate(chatViewHolder, message, position == 0 ? null : messageList.get(position - 1));
        if (message.hasAttachment()) {
            showAttachment(chatViewHolder, message);
        }
    }

    private void showDate(ChatMessageViewHolder holder, Message message, Message previous) {
        long time = message.getCreatedAtTime();
        // Days are compared as yyyyMMdd strings in the default time zone. For example, messages at
        // 23:59 and 00:01 give different strings, so the second one shows the header.
        boolean newDay = previous == null || !new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time))
                .equals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(previous.getCreatedAtTime())));
        holder.flDateWrapper.setVisibility(newDay ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden; a message from today reads Today, and
        // older ones get weekday, month, day and year.
        holder.tvDate.setText(DateUtils.isSameDay(time) ? "Today"
                : new SimpleDateFormat("EEEE, MMM dd, yyyy", Locale.US).format(new Date(time)));
    }

    /**
     * A picture shows as a thumbnail opening the viewer; another file as its name and size,
     * opened once storage may be used. A file still uploading shows its name and a spinner.
     */
    private void showAttachment(ChatMessageViewHolder holder, Message message) {
        holder.media_thumb_container.setVisibility(View.VISIBLE);
        final Message.FileMeta file = message.getFileMetas();
        // Without file metadata, the name comes from the first local file path and the spinner is
        // shown instead of a thumbnail or size.
        if (file == null) {
            holder.tvAttachedFile.setVisibility(View.VISIBLE);
            holder.tvAttachedFile.setText(new File(message.getFilePaths().get(0)).getName());
            holder.media_progress.setVisibility(View.VISIBLE);
            return;
        }
        // The thumbnail URL serves both as the image preview and as the target the non-image click
        // opens.
        final String url = file.getThumbnailUrl();
        // A content type such as image/png takes the thumbnail path; a null type falls to the file
        // branch.
        if (file.getContentType() != null && file.getContentType().startsWith("image")) {
            holder.ivMediaThumb.setVisibility(View.VISIBLE);
            holder.ivMediaThumb.setImageUrl(url, QuavodorApplication.getInstance().getImageLoader());
            holder.media_thumb_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(url);
                    bundle.putStringArrayList("imageUrls", urls);
                    ((BaseActivity) context).openActivity(ImageViewerActivity.class, bundle);
                }
            });
        } else {
            holder.tvAttachedFile.setVisibility(View.VISIBLE);
            holder.tvAttachedFile.setText(file.getName());
            holder.tvMedia_size.setVisibility(View.VISIBLE);
            holder.tvMedia_size.setText(Formatter.formatShortFileSize(context, file.getSize()));
            holder.media_thumb_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When permission is missing, the file opens only if the asynchronous answer
                    // grants it; a denial does nothing.
                    if (storagePermissionListener.isStoragePermissionGranted()) {
                        openFile(url);
                    } else {
                        storagePermissionListener.checkStoragePermission(new MNStoragePermission() {
                            @Override
                            public void onAction(boolean isGranted) {
                                if (isGranted) {
                                    openFile(url);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void openFile(String url) {
        ((BaseActivity) context).openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The time of every message, and on the expert's own a tick once delivered, blue once read.
     */
    @Override
    public void showDeliveryStatus(Message message, ChatMessageViewHolder chatViewHolder) {
        // The parent shows the time; this adds the tick, and only for outgoing messages.
        super.showDeliveryStatus(message, chatViewHolder);
        // Read is judged from the raw status value, so a read message gets the tick even when
        // isDelivered is false.
        boolean read = message.getStatus() == Message.Status.DELIVERED_AND_READ.getValue();
        if (message.isTypeOutbox() && (read || message.isDelivered())) {
            chatViewHolder.ivTickMark.setVisibility(View.VISIBLE);
            chatViewHolder.ivTickMark.setImageResource(R.drawable.ic_check_black_24dp);
            // mutate gives this view its own drawable state, so tinting one tick blue does not
            // recolor other ticks drawn from the same resource.
            DrawableCompat.setTint(chatViewHolder.ivTickMark.getDrawable().mutate(),
                    ContextCompat.getColor(context, read ? R.color.accent : R.color.gray_1));
        }
    }
}
