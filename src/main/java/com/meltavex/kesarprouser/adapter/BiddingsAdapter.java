/*
 * Renders the bid history. Each outer row shows one BiddingsModel's game name, time window, date,
 * amount paid and balance. Each row also holds a nested list of its individual bids, drawn by the
 * inner BidAmountAdapter. Every bind builds a fresh inner adapter over that row's
 * getBidAmountList. The items in both lists are typed only by casts at bind time.
 */
package com.meltavex.kesarprouser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.model.BidAmountModel;
import com.meltavex.kesarprouser.model.BiddingsModel;

import java.util.ArrayList;

public class BiddingsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;

    /**
     * A raw list that onBindViewHolder casts to BiddingsModel, so it must hold only that type. It
     * is public, and the adapter never fills it itself.
     */
    public ArrayList biddingList = new ArrayList();

    public BiddingsAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtGameName, txtGameTime, txtBidDate, txtBidTime, txtTotalAmountPaid, txtAvailableBalance;
        RecyclerView rvBidAmount;
        RecyclerView.LayoutManager layoutManagerBidAmount;

        public ViewHolder(View convertView) {
            super(convertView);
            txtGameName = convertView.findViewById(R.id.txtGameName);
            txtGameTime = convertView.findViewById(R.id.txtGameTime);
            txtBidDate = convertView.findViewById(R.id.txtBidDate);
            txtBidTime = convertView.findViewById(R.id.txtBidTime);
            txtTotalAmountPaid = convertView.findViewById(R.id.txtTotalAmountPaid);
            txtAvailableBalance = convertView.findViewById(R.id.txtAvailableBalance);
            rvBidAmount = convertView.findViewById(R.id.rvBidAmount);
            // Each holder gets its own LinearLayoutManager because a layout manager can be
            // attached to only one RecyclerView at a time. Without an orientation argument the
            // nested list lays out vertically.
            layoutManagerBidAmount = new LinearLayoutManager(context);
            rvBidAmount.setLayoutManager(layoutManagerBidAmount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_my_biddings, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        final BiddingsModel biddingsModel = (BiddingsModel) biddingList.get(position);

        holder.txtGameName.setText(biddingsModel.getGame_name());
        // Produces text such as " (10:00-11:00) ", with a space before and after the bracketed
        // start and end times.
        holder.txtGameTime.setText(" (" + biddingsModel.getStart_time()+"-"+biddingsModel.getEnd_time()+") ");
        holder.txtBidDate.setText(biddingsModel.getDate());
        holder.txtBidTime.setText(biddingsModel.getTime());
        holder.txtTotalAmountPaid.setText(biddingsModel.getTotal_amount()+" Points");
        holder.txtAvailableBalance.setText(biddingsModel.getAvailable_balance()+" Points");

        // A new inner adapter is built on every bind, so the nested rows always show the current
        // row's bids rather than those left from a recycled holder.
        BidAmountAdapter baa = new BidAmountAdapter(context, biddingsModel.getBidAmountList());
        holder.rvBidAmount.setAdapter(baa);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a recycled holder is reused
        // only for the same position. onCreateViewHolder ignores viewType and inflates the same
        // layout for all of them.
        return position;
    }

    @Override
    public int getItemCount() {
        return biddingList.size();
    }

    /**
     * Adapter for the bids inside one outer row. It keeps the list reference it was given, so
     * changes to that list show on its next bind.
     */
    public class BidAmountAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater mInflaters;
        private ArrayList bidAmountList;

        public BidAmountAdapter(Context context, ArrayList bidAmountList) {
            this.context = context;
            mInflaters = LayoutInflater.from(context);
            this.bidAmountList = bidAmountList;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView txtNumber, txtBid, txtGameType;

            public ViewHolder(View convertView) {
                super(convertView);
                txtNumber = convertView.findViewById(R.id.txtNumber);
                txtBid = convertView.findViewById(R.id.txtBid);
                txtGameType = convertView.findViewById(R.id.txtGameType);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = mInflaters.inflate(R.layout.custom_bidding_amount, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            final ViewHolder holder = (ViewHolder) holder1;
            final BidAmountModel bidAmountModel = (BidAmountModel) bidAmountList.get(position);

            holder.txtNumber.setText(bidAmountModel.getNumber());
            holder.txtBid.setText(bidAmountModel.getAmount());

            // Category codes "1" to "4" each map to a label and a colour. Any other code sets
            // neither, so the view keeps whatever the layout or a previous bind left there.
            String category = bidAmountModel.getGame_category();
            if (category.equals("1")) {
                holder.txtGameType.setText("Teen Patti");
                holder.txtGameType.setTextColor(context.getResources().getColor(R.color.red));
            } else if (category.equals("2")) {
                holder.txtGameType.setText("Double");
                holder.txtGameType.setTextColor(context.getResources().getColor(R.color.green));
            } else if (category.equals("3")) {
                holder.txtGameType.setText("Open");
                holder.txtGameType.setTextColor(context.getResources().getColor(R.color.blue));
            }else if (category.equals("4")) {
                holder.txtGameType.setText("Close");
                holder.txtGameType.setTextColor(context.getResources().getColor(R.color.purple));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same per-position view types as the outer adapter.
            return position;
        }

        @Override
        public int getItemCount() {
            return bidAmountList.size();
        }
    }
}
