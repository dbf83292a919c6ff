/*
 * Modal bottom sheet that shows one question's text, which is passed as HTML through the fragment
 * arguments. newInstance stores the text under "question". setupDialog inflates the layout,
 * renders the HTML as plain text with its first letter capitalised, and sets the sheet's peek
 * height to the content's measured height after the first layout pass. onStart then darkens the
 * window behind the dialog.
 */
package com.quavodor.chat.modules.doubts.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.chat.R;
import com.quavodor.chat.application.utilities.Utils;

public class QuestionBottomSheetFragment extends BottomSheetDialogFragment {

    BottomSheetBehavior mBottomSheetBehavior;
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /* Using fragment as Modal BottomSheet Dialog */
    public static QuestionBottomSheetFragment newInstance(String question) {

        // passing question detail to bottom sheet
        QuestionBottomSheetFragment questionBottomSheetFragment = new QuestionBottomSheetFragment();
        // Arguments survive when the fragment is re-created, unlike constructor parameters.
        Bundle args = new Bundle();
        args.putString("question", question);
        questionBottomSheetFragment.setArguments(args);

        return questionBottomSheetFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window can be null, so the dim settings are applied only when it exists.
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.8f; // dim behind value, bigger the value, darker the background is
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; //1 << 1
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.frag_question_bttom_sheet, null);
        dialog.setContentView(contentView);

        TextView questionTextView = contentView.findViewById(R.id.tvQuestion);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Html.fromHtml strips markup before the first letter is capitalised. For example,
            // "<b>why</b> is it" is shown as "Why is it".
            questionTextView.setText(Utils.makeFirstCharCapital(Html.fromHtml(bundle.getString("question")).toString()));
        }

        // After setContentView, the content's parent is the sheet container inside the dialog's
        // CoordinatorLayout. Its layout params therefore carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            // Give the sheet the measured height of its content at init
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the peek height is set once, from the
                    // first measured height only.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int desiredPeekHeight = contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(desiredPeekHeight);
                }
            });
        }
    }


    /**
     * Declares no methods.
     */
    public interface CallBack {
    }
}
