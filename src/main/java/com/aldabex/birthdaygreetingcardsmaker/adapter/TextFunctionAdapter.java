/*
 * Binds function names as text rows and keeps a single selected position. A tap moves that
 * position, rebinds all rows so that only the selected one is highlighted, and reports the
 * position to TextFunctionListener.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;

import java.util.ArrayList;

/**
 * Strip of the text panel's function names (controls, fonts, colour ...). The chosen one is
 * highlighted and its position goes to TextFunctionListener, which shows that function's controls.
 */
public class TextFunctionAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<String> functions;
    /**
     * Starts at 0, so the first function is highlighted before any tap, but the listener is not
     * called for that starting choice.
     */
    private int selectedPosition = 0;
    private TextFunctionListener listener;

    public TextFunctionAdapter(Activity activity, ArrayList<String> functions) {
        this.activity = activity;
        this.functions = functions;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return functions != null ? functions.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_text_function, parent, false);
        return new FunctionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FunctionViewHolder functionHolder = (FunctionViewHolder) holder;
        functionHolder.nameText.setText(functions.get(position));
        // setSelected drives any selected-state styling of the row's text.
        functionHolder.nameText.setSelected(position == selectedPosition);
    }

    public void setFunctionListener(TextFunctionListener listener) {
        this.listener = listener;
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CTextView nameText;

        FunctionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvFunction);
            nameText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap on a view without an adapter position is dropped, leaving the selection
            // unchanged.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = position;
            // A full refresh clears the previous highlight, wherever that row is.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onFunctionSelected(position);
            }
        }
    }

    public interface TextFunctionListener {
        void onFunctionSelected(int position);
    }
}
