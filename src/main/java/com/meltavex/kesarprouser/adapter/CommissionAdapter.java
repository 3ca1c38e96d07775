/*
 * Shows commission entries from the public commissionList as rows of date, time and amount,
 * casting each item to CommissionModel at bind time. The adapter only reads the list and reports
 * its size; something outside the adapter fills it.
 */
package com.meltavex.kesarprouser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.model.CommissionModel;

import java.util.ArrayList;

public class CommissionAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;

    public ArrayList commissionList = new ArrayList();

    public CommissionAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtDate, txtTime, txtAmount;

        public ViewHolder(View convertView) {
            super(convertView);
            txtAmount = convertView.findViewById(R.id.txtAmount);
            txtDate = convertView.findViewById(R.id.txtDate);
            txtTime = convertView.findViewById(R.id.txtTime);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_commission, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        final CommissionModel commissionModel = (CommissionModel) commissionList.get(position);

        holder.txtDate.setText(commissionModel.getDate());
        holder.txtTime.setText(commissionModel.getTime());
        // The amount is shown as the model returns it with " Points" appended, so 250 becomes "250
        // Points".
        holder.txtAmount.setText(commissionModel.getAmount() + " Points");
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is recycled only for the position it
        // was created for. onCreateViewHolder never reads viewType.
        return position;
    }

    @Override
    public int getItemCount() {
        return commissionList.size();
    }
}
