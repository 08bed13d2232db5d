/*
 * Renders account transactions as list rows with a label, a date and a signed, coloured amount.
 * Each transaction's type string is mapped through Type.getType to a label resource and a '+' or
 * '-' sign. Amounts with '-' are shown in blue and all others in red. setTradeHistoryList swaps
 * the list without notifying observers, so the view refreshes only after notifyDataSetChanged.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.List;

import me.pelvarex.client.api.model.Transaction;

public class AccountTransactionAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<Transaction> mTransactionList;

    public AccountTransactionAdapter(Context context, List<Transaction> transactionList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTransactionList = transactionList;
    }

    public void setTradeHistoryList(List<Transaction> transactionList) {
        mTransactionList = transactionList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // No null check here, so mTransactionList must not be null once the adapter is attached.
        return mTransactionList.size();
    }

    @Override
    public Transaction getItem(int position) {
        return mTransactionList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows keep their inflated layout, and every field is overwritten below.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_trade_history, parent, false);
        }
        TextView transactionDesc = (TextView) view.findViewById(R.id.tradeSubject);
        TextView transactionDate = (TextView) view.findViewById(R.id.tradeDate);
        TextView transactionAmount = (TextView) view.findViewById(R.id.tradeAmount);
        Transaction transaction = mTransactionList.get(position);
        // Unknown or null type strings fall back to DEPOSIT, so such rows show '+' in red.
        Type type = Type.getType(transaction.getType());
        // The sign character is prefixed to the formatted amount, so a FROZEN row reads "-"
        // followed by the amount text.
        transactionAmount.setText(type.getSignal() + StringUtil.formatTransactionAmount(mContext, transaction.getAmount()));
        transactionDesc.setText(type.getResId());
        transactionDate.setText(DateUtil.formatTransactionDate(transaction.getCreatedDate()));

        if (type.getSignal() == '-') {
            transactionAmount.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            transactionAmount.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        return view;
    }
    
    /**
     * Each constant pairs a label string resource with the sign shown before the amount.
     */
    public static enum Type{
    	//充值，冻结，解冻，冻结扣款，直接扣款，提现
    	DEPOSIT(R.string.account_transaction_type_DEPOSIT, '+'),
    	FROZEN(R.string.account_transaction_type_FROZEN, '-'),
    	UNFROZEN(R.string.account_transaction_type_UNFROZEN, '+'),
    	FROZEN_SPENT(R.string.account_transaction_type_FROZEN_SPENT, '-'),
    	DIRECT_SPENT(R.string.account_transaction_type_DIRECT_SPENT, '-'),    	
    	WITHDRAW(R.string.account_transaction_type_WITHDRAW, '-');

        private final int resId;
        private final char signal;

        Type(int resId, char signal) {
            this.resId = resId;
            this.signal = signal;
        }

        public int getResId() {
            return resId;
        }

        public char getSignal() {
            return signal;
        }
        
        /**
         * The match is exact and case-sensitive against the constant name. "withdraw" in lower
         * case therefore finds no match and returns DEPOSIT, and a null name also returns DEPOSIT,
         * because equals(null) is false.
         */
        public static Type getType(String name) {
            for (Type type : Type.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            // 如果查找不到对应的枚举类型，就返回充值类型
            return DEPOSIT;
        } 
    }
}
