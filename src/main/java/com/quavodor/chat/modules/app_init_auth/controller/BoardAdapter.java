/*
 * Binds each board to a shared list item that shows its name, a background colour and an icon, and
 * hands a tapped board back to the select-board screen. The colour and the icon are looked up by
 * board id in AuthConstant's maps. Ids that are not in the colour map fall back to the default
 * entry.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.modules.app_init_auth.AuthConstant;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardData;

import java.util.ArrayList;

/**
 * The boards to choose from, each with its colour and icon; a tap chooses it.
 */
public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.ViewHolder> {
    private final SelectBoardActivity activity;
    private final ArrayList<BoardData> boards;

    public BoardAdapter(SelectBoardActivity activity, ArrayList<BoardData> boards) {
        this.activity = activity;
        this.boards = boards;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_board_grade, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BoardData board = boards.get(position);
        // Only the colour map decides the fallback, and the id it gives is also used for the icon
        // map. Any board id added to one map therefore needs an entry in the other. For example,
        // an unknown id binds both the colour and the icon of BOARD_ID.DEFAULT.
        int id = AuthConstant.boardColorMap.containsKey(board.getBoardId()) ? board.getBoardId() : AuthConstant.BOARD_ID.DEFAULT;
        holder.tvName.setText(board.getBoardName());
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, AuthConstant.boardColorMap.get(id)));
        holder.ivIcon.setImageResource(AuthConstant.boardIconMap.get(id));
        // Set visible on every bind, because the item layout is shared with the grade list, which
        // hides the icon.
        holder.ivIcon.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the board captured when the item was bound, not its position.
                activity.boardSelected(board);
            }
        });
    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    /**
     * Package-private and static so that GradeAdapter can reuse it for the same layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
