/*
 * Binds a list of Cash records to list rows, one row per record, using the item_cash layout.
 * getView inflates a row only when no recycled view is offered. It caches the row's five TextViews
 * in a ViewHolder stored as the view tag, then fills bank name, account, amount, time and a status
 * label from the record at that position. The constructor keeps the list by reference, so the row
 * count follows later changes to that list.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Cash;

import java.util.List;

/*
 * 提现记录适配器
 */
public class CashAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Cash> cashList;

    public CashAdapter(Context context, List<Cash> list) {
        this.context = context;
        this.cashList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cashList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Cash record; code that needs the record must index
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
        // only once per inflated view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cash, parent, false);
            viewHolder.item_cash_bank_name = (TextView) convertView.findViewById(R.id.item_cash_bank_name);
            viewHolder.item_cash_bank_account = (TextView) convertView.findViewById(R.id.item_cash_bank_account);
            viewHolder.item_cash_money = (TextView) convertView.findViewById(R.id.item_cash_money);
            viewHolder.item_cash_type = (TextView) convertView.findViewById(R.id.item_cash_type);
            viewHolder.item_cash_time = (TextView) convertView.findViewById(R.id.item_cash_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Cash cash = cashList.get(position);
        viewHolder.item_cash_bank_name.setText(cash.getBankName());
        viewHolder.item_cash_bank_account.setText(cash.getBankAccount());
        viewHolder.item_cash_money.setText(cash.getMoney());
        viewHolder.item_cash_time.setText(cash.getCashTime());
        // Only types 1, 2 and 3 set the status text: 1 shows processing, 2 shows withdrawal
        // succeeded, 3 shows withdrawal failed.
        if (cash.getType() == 1) {
            viewHolder.item_cash_type.setText("正在处理");
        } else if (cash.getType() == 2) {
            viewHolder.item_cash_type.setText("提现成功");
        } else if (cash.getType() == 3) {
            viewHolder.item_cash_type.setText("提现失败");
        }
        return convertView;
    }

    /**
     * Holds the row's views so that rebinding a recycled row skips findViewById.
     */
    private static class ViewHolder {
        private TextView item_cash_bank_name;  //银行卡名称
        private TextView item_cash_bank_account;  //银行卡账号
        private TextView item_cash_money;   //金额
        private TextView item_cash_type;  //状态
        private TextView item_cash_time;  //提现时间
    }

}
