/*
 * Lists attachment options, each row showing the option's text and its icon text. Tapping anywhere
 * on a row passes that option to the AttachmentListener, if one was given. The list passed to the
 * constructor is used as given, replacing the initial empty list.
 */
package com.quavodor.chat.modules.doubts.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.modules.doubts.model.data.AttachmentOption;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

  private List<AttachmentOption> attachmentOptions = new ArrayList<>();
  private AttachmentListener attachmentListener;

  public AttachmentAdapter(AttachmentListener attachmentListener, List<AttachmentOption> attachmentOptions) {
    this.attachmentListener = attachmentListener;
    this.attachmentOptions = attachmentOptions;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    final AttachmentOption attachmentOption = getItem(position);
    holder.text.setText(attachmentOption.getText());
    holder.tvIcon.setText(attachmentOption.getIcon());
    // The listener is checked at click time, so a null listener makes rows inert instead of
    // failing.
    holder.attachmentOption.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(attachmentListener != null)
          attachmentListener.onAttachmentClicked(attachmentOption);

      }
    });
  }

  @Override public int getItemCount() {
    return attachmentOptions.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * These initializers run after the super constructor has inflated the row, so itemView is
     * already set when the lookups happen.
     */
    final TextView text = (TextView) itemView.findViewById(R.id.text);
    final TextView tvIcon = (TextView) itemView.findViewById(R.id.tvIcon);
    final LinearLayout attachmentOption = (LinearLayout) itemView.findViewById(R.id.attachmentOption);

    ViewHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.fragment_attachment_list_dialog_item, parent, false));
    }
  }

  /**
   * Throws for a position outside the list, like List.get.
   */
  public AttachmentOption getItem(int position){
    return attachmentOptions.get(position);
  }

  public interface AttachmentListener{
    void onAttachmentClicked(AttachmentOption attachmentOption);
  }
}
