/*
 * Uses the board list's item layout and holder, but for grades. Each grade shows its name on a
 * colour from AuthConstant's grade map, and no icon. A tap hands the grade to the select-grade
 * screen.
 */
package com.quavodor.chat.modules.app_init_auth.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.chat.R;
import com.quavodor.chat.modules.app_init_auth.AuthConstant;
import com.quavodor.chat.modules.app_init_auth.model.data.GradeData;

import java.util.ArrayList;

/**
 * The grades to choose from, each in its colour; a tap chooses it.
 */
public class GradeAdapter extends RecyclerView.Adapter<BoardAdapter.ViewHolder> {
    private final SelectGradeActivity activity;
    private final ArrayList<GradeData> grades;

    public GradeAdapter(SelectGradeActivity activity, ArrayList<GradeData> grades) {
        this.activity = activity;
        this.grades = grades;
    }

    @NonNull
    @Override
    public BoardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BoardAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_board_grade, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BoardAdapter.ViewHolder holder, int position) {
        final GradeData grade = grades.get(position);
        // An id missing from gradeColorMap binds the colour of GRADE_ID.DEFAULT instead, so
        // unknown grades still get a colour.
        int id = AuthConstant.gradeColorMap.containsKey(grade.getGradeId()) ? grade.getGradeId() : AuthConstant.GRADE_ID.DEFAULT;
        holder.tvName.setText(grade.getGradeName());
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, AuthConstant.gradeColorMap.get(id)));
        // GONE rather than INVISIBLE, so the icon also takes no space in the layout.
        holder.ivIcon.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gradeSelected(grade);
            }
        });
    }

    @Override
    public int getItemCount() {
        return grades.size();
    }
}
