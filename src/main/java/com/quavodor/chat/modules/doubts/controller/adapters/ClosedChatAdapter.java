/*
 * Binds a list of Applozic Message objects into chat-balloon rows of a RecyclerView, each row
 * inflated from closed_chat_message_view. onBindViewHolder passes each position to
 * renderChatMessageInView. That method fills in the text or inline image, then the timestamp, then
 * picks the side and balloon shape. The shape step reads the message just before the current one
 * in messageList, so list order decides how consecutive balloons are grouped. Tapping an inline
 * image asks the hosting activity to open ImageViewerActivity with that one URL.
 */
package com.quavodor.chat.modules.doubts.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicommons.commons.core.utils.DateUtils;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.ImageViewerActivity;
import com.quavodor.chat.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClosedChatAdapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * The constructor replaces this empty list with the caller's list by reference, so setList
   * appends into the caller's own list.
   */
  private List<Message> messageList = new ArrayList<>();

  public ClosedChatAdapter(Context context, List<Message> messageList) {
    this.context = context;
    this.messageList = messageList;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (mInflater == null) {
      return null;
    }
    // The parent is passed so the row's layout parameters are resolved against it; false leaves
    // the attaching to RecyclerView, which requires it.
    View cardView = mInflater.inflate(R.layout.closed_chat_message_view, parent, false);
    return new ChatMessageViewHolder(cardView);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Every position is bound as a chat message. onCreateViewHolder only builds
    // ChatMessageViewHolder, so the cast inside renderChatMessageInView holds.
    renderChatMessageInView(holder, position);
  }

  private void renderDateView(RecyclerView.ViewHolder holder, int position) {
    final Message dateItem = getItem(position);
    DateViewHolder dateViewHolder = (DateViewHolder) holder;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy");
    Date date = new Date(dateItem.getCreatedAtTime());
    if (com.applozic.mobicommons.commons.core.utils.DateUtils.isSameDay(dateItem.getCreatedAtTime())) {
      dateViewHolder.tvDate.setText("Today");
    } else {
      dateViewHolder.tvDate.setText(simpleDateFormat.format(date));
    }
  }

  private void renderChatMessageInView(RecyclerView.ViewHolder holder, int position) {
    final Message chatMessage = getItem(position);
    ChatMessageViewHolder chatViewHolder = (ChatMessageViewHolder) holder;
    setMessage(chatMessage, chatViewHolder);
    showDeliveryStatus(chatMessage, chatViewHolder);
    setChatItemAlignment(chatMessage, chatViewHolder, position);
  }

  // Media LifeCycle Methods Begin

  private void setMessage(final Message chatMessage, ChatMessageViewHolder chatViewHolder) {
    String message=null;

    // Holders are recycled, so every optional part is hidden first; otherwise an image or text
    // shown for an earlier message would stay on this row.
    chatViewHolder.tvMessage.setVisibility(View.GONE);
    chatViewHolder.media_thumb_container.setVisibility(View.GONE);
    chatViewHolder.ivMediaThumb.setVisibility(View.GONE);
    chatViewHolder.media_progress.setVisibility(View.GONE);
    chatViewHolder.tvMedia_size.setVisibility(View.GONE);
    chatViewHolder.tvAttachedFile.setVisibility(View.GONE);

    // A null or empty body leaves the row with no text and no image, showing only the balloon and
    // the time.
    if(!TextUtils.isEmpty(chatMessage.getMessage())) {
      message = chatMessage.getMessage();
      chatViewHolder.tvMessage.setVisibility(View.VISIBLE);

      // A body containing an img tag is treated as HTML: the text before the first tag is shown,
      // and the first image URL found is shown as a thumbnail.
      if (message.contains("<img")) {
        // Example: for "Hello<b>!</b><img src=...>", example[0] is "Hello<b>!</b>", which goes
        // through CommonUtils.removeHTMLTags before display.
        String[] example = message.split("<img");
        String textBeforeImage = example[0];
        String text="";
        /*
         * checking whether the string in between body tag contain the img tag
         */
        if (!textBeforeImage.contains("src=\"")) {
          text = CommonUtils.removeHTMLTags(example[0]);
        }
        // When the leading part contains src=", text stays empty, so tvMessage is visible but
        // blank.
        chatViewHolder.tvMessage.setText(text);

        // Only the first URL returned is used; any further images in the body are not shown.
        final ArrayList<String> image_url = CommonUtils.parseImageTag(message);
        if (image_url.size() > 0) {
          String imgUrl = image_url.get(0);
          if (imgUrl != null) {
            chatViewHolder.media_thumb_container.setVisibility(View.VISIBLE);
            chatViewHolder.ivMediaThumb.setVisibility(View.VISIBLE);
            // String.replace swaps every occurrence of http:, not just the scheme, so a URL
            // starting with http: is loaded over https:. The final copy is what the click listener
            // captures.
            final String fUrl = imgUrl.replace("http:", "https:");
            chatViewHolder.ivMediaThumb.setImageUrl(fUrl, QuavodorApplication.getInstance().getImageLoader());
            chatViewHolder.media_thumb_container.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                showFullScreenImage(fUrl);
              }
            });
          }
        }
      } else {
        chatViewHolder.tvMessage.setText(chatMessage.getMessage());
      }
    }
  }

  /**
   * The context must be a BaseActivity, or the cast throws ClassCastException. The viewer gets a
   * one-item imageUrls list with position 0, so it opens on that image.
   */
  private void showFullScreenImage(String imgUrl){
    Bundle bundle = new Bundle();
    ArrayList<String> url = new ArrayList<>();
    url.add(imgUrl);
    bundle.putStringArrayList("imageUrls", url);
    bundle.putInt("position", 0);
    ((BaseActivity) context).openActivity(ImageViewerActivity.class, bundle);
  }

  // Media LifeCycle Methods End

  private void setChatItemAlignment(Message chatMessage, ChatMessageViewHolder chatViewHolder, int position) {
    // Outgoing rows sit on the right with a wide left margin, and incoming rows sit on the left
    // with a wide right margin; the avatar and name are hidden on both sides.
    if (chatMessage.isTypeOutbox()) {
      chatViewHolder.ivUserImage.setVisibility(View.GONE);
      chatViewHolder.tvName.setVisibility(View.GONE);

      // A row that starts a run (position 0, or a different direction from the previous message)
      // gets the plain balloon; later rows in the same run get the _ext variant. Example: outbox,
      // outbox, inbox at positions 0, 1, 2 give outgoing_normal, outgoing_normal_ext,
      // incoming_normal.
      if (position == 0 || messageList.get(position - 1).isTypeOutbox() != chatMessage.isTypeOutbox()) {
        chatViewHolder.llChatItem
            .setBackgroundResource(R.drawable.balloon_outgoing_normal);
      } else {
        chatViewHolder.llChatItem
            .setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
      }
      // The cast requires llChatItem to sit directly inside a LinearLayout in the row layout; the
      // params object is then edited in place.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatViewHolder.llChatItem.getLayoutParams();
      // setMargins takes pixel values in the order left, top, right, bottom.
      layoutParams.setMargins(96, 0, 8, 0);
      chatViewHolder.llChatItemContainer.setGravity(Gravity.RIGHT);
    } else {
      chatViewHolder.ivUserImage.setVisibility(View.GONE);

      if (position == 0 || messageList.get(position - 1).isTypeOutbox() != chatMessage.isTypeOutbox()) {
        chatViewHolder.tvName.setVisibility(View.GONE);
        chatViewHolder.llChatItem
            .setBackgroundResource(R.drawable.balloon_incoming_normal);
      } else {
        chatViewHolder.tvName.setVisibility(View.GONE);
        chatViewHolder.llChatItem
            .setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
      }
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatViewHolder.llChatItem.getLayoutParams();
      layoutParams.setMargins(8, 0, 96, 0);
      chatViewHolder.llChatItemContainer.setGravity(Gravity.LEFT);
    }
  }

  /**
   * Shows the message time; the delivery tick stays hidden.
   */
  public void showDeliveryStatus(Message message, ChatMessageViewHolder chatViewHolder) {
    chatViewHolder.tvTime.setText(com.applozic.mobicommons.commons.core.utils.DateUtils.getFormattedDate(message.getCreatedAtTime()));
    // TextView.setTextSize(float) reads the value as scaled pixels, so the time follows the user's
    // font scale.
    chatViewHolder.tvTime.setTextSize(12);
    chatViewHolder.ivTickMark.setVisibility(View.GONE);
  }

  class DateViewHolder extends RecyclerView.ViewHolder {
    TextView tvDate;

    public DateViewHolder(View itemView) {
      super(itemView);
      tvDate = itemView.findViewById(R.id.tvDate);
    }
  }

  /**
   * Looks up each child view once per inflated row, so binding reuses these references instead of
   * searching the view tree again.
   */
  public static class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDate;
    public FrameLayout flDateWrapper;
    public TextView tvName;
    public TextView tvMessage;
    public TextView tvTime, tvAttachedFile;
    public TextView tvMedia_size;
    public ProgressBar media_progress;
    public ImageView ivTickMark;
    public ImageView ivUserImage;
    public LinearLayout llChatItem, llChatItemContainer, chatContainer;
    public RelativeLayout media_thumb_container;
    public NetworkImageView ivMediaThumb;

    public ChatMessageViewHolder(View view) {
      super(view);
      llChatItem = view.findViewById(R.id.llChatItem);
      llChatItemContainer = view.findViewById(R.id.llChatItemContainer);
      chatContainer = view.findViewById(R.id.chat_Container);
      ivUserImage = view.findViewById(R.id.ivUserImage);
      tvDate = view.findViewById(R.id.tvDate);
      flDateWrapper = view.findViewById(R.id.flDateWrapper);
      tvName = view.findViewById(R.id.textViewName);
      tvMessage = view.findViewById(R.id.textViewMessage);
      tvTime = view.findViewById(R.id.textViewTime);
      ivTickMark = view.findViewById(R.id.ivDeliveryStatus);
      ivMediaThumb = view.findViewById(R.id.ivMediaThumb);
      tvMedia_size = view.findViewById(R.id.tvMedia_size);
      media_progress = view.findViewById(R.id.media_progress);
      media_thumb_container = view.findViewById(R.id.media_thumb_container);
      tvAttachedFile = view.findViewById(R.id.tvAttachedFile);
    }
  }

  /**
   * Appends to the current list rather than replacing it and sends no change notification, so the
   * caller has to trigger the RecyclerView refresh.
   */
  public void setList(List<Message> messageList) {
    this.messageList.addAll(messageList);
  }

  private Message getItem(int position) {
    return messageList.get(position);
  }

  @Override
  public int getItemCount() {
    return messageList.size();
  }

  class MyViewHolder extends RecyclerView.ViewHolder {

    public MyViewHolder(View itemView) {
      super(itemView);
    }
  }

}
