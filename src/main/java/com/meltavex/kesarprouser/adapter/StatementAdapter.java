/*
 * Turns a list of StatementModel entries into rows inflated from custom_statement, one row per
 * list item. The owning screen assigns statementList directly. RecyclerView calls
 * onCreateViewHolder, then onBindViewHolder, for each visible position.
 */
package com.meltavex.kesarprouser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.model.StatementModel;

import java.util.ArrayList;

/**
 * Lists statement entries with date, time, reason and amount. Every item in statementList must be
 * a StatementModel, or the cast in onBindViewHolder throws.
 */
public class StatementAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;

    /**
     * Public so the caller can replace it. getItemCount reads its size on each call, so a new list
     * shows only after the adapter is attached or told of the change.
     */
    public ArrayList statementList = new ArrayList();

    public StatementAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    /**
     * Looks up the four text views once per row, so binding does not search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtDate, txtTime, txtReason, txtAmount;

        public ViewHolder(View convertView) {
            super(convertView);
            txtDate = convertView.findViewById(R.id.txtDate);
            txtTime = convertView.findViewById(R.id.txtTime);
            txtReason = convertView.findViewById(R.id.txtReason);
            txtAmount = convertView.findViewById(R.id.txtAmount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_statement, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        final StatementModel statementModel = (StatementModel) statementList.get(position);

        holder.txtDate.setText(statementModel.getDate());
        holder.txtTime.setText(statementModel.getTime());
        holder.txtReason.setText(statementModel.getReason());
        // Appends a unit: an amount of "250" shows as "250 Points".
        holder.txtAmount.setText(statementModel.getAmount() + " Points");
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return statementList.size();
    }
}
