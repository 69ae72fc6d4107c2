/*
 * Lays out PayChannelModel entries in a grid of rowCount columns and keeps one of them selected.
 * As with the SMS grid, the count is rounded up to full rows and filler cells are hidden. The
 * isSelected flag on each model, together with last_selected_view and last_selected_position,
 * records the current choice, and onBindViewHolder and the click handler move that choice the same
 * way. The listener is told about the selection both on a tap and whenever a model already marked
 * selected is bound. Column margins are set so that neighbouring cells are spaced 8dp apart.
 */
package com.belrevex.overseas.sdk.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.model.PayChannelModel;
import com.belrevex.overseas.sdk.pay.R;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.List;

public class SdkPayTypesAdapter extends RecyclerView.Adapter<SdkPayTypesAdapter.MyViewHolder> {
    private List<PayChannelModel> mDatas;
    private Context mContext;
    private int rowCount;
    private static final int Type_Common = 0, Type_Zhanwei = 1;
    private OnPayTypeClickListener listener;
    public void setListener(OnPayTypeClickListener listener) {
        this.listener = listener;
    }
    /**
     * The highlighted selector view and its position. The position starts at 0, so the first
     * deselect clears item 0's flag.
     */
    private  View last_selected_view;
    private int last_selected_position;
    /**
     * Takes an untyped List and stores it as List<PayChannelModel>; items of another type would
     * fail only when they are read.
     */
    public SdkPayTypesAdapter(Context mContext, List dataList, int rowCount) {
        this.mContext = mContext;
        mDatas = dataList;
        this.rowCount = rowCount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.hl_pay_item_pay_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       // Margins are applied only in grid mode, and the cast below assumes a GridLayoutManager.
       // With rowCount 3, position 0 gives (0+1) % 3 = 1, the first column, which gets only a
       // right margin; position 2 gives 0, the last column, which gets only a left margin;
       // position 1 is a middle cell with both. With rowCount 2 there is no middle column.
       if(rowCount != 1){
           GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
           if((position+1)%rowCount == 1){
               lp.setMargins(0, 0, Util.dp2px(mContext,4), 0);
           }else if((position+1)%rowCount == 0){
               lp.setMargins(Util.dp2px(mContext,4), 0, 0, 0);
           }else{
               lp.setMargins(Util.dp2px(mContext,4), 0, Util.dp2px(mContext,4), 0);
           }
           holder.itemView.setLayoutParams(lp);
       }
        // Runs after the margins are set, so filler cells keep the grid spacing while their
        // content stays hidden.
        if (getItemViewType(position) == Type_Zhanwei) {
            holder.linearLayout.setVisibility(View.GONE);
            return;
        }

        if (null != mDatas) {

            LogUtil.print(mDatas.toString());
            // Binding a model already flagged selected moves the selection to this cell and fires
            // the listener. This happens on every such bind, including rebinds during scrolling.
            if(mDatas.get(position).isSelected()){
                if(last_selected_view != null){
                    last_selected_view.setSelected(false);
                }
                // Clears the previous model first; when the previous position equals this one, the
                // flag is set again two lines later.
                mDatas.get(last_selected_position).setSelected(false);
                last_selected_view = holder.hl_view_selector;
                last_selected_position = position;
                holder.hl_view_selector.setSelected(true);
                mDatas.get(position).setSelected(true);
                if(listener != null){
                    listener.onPayTypeClick(mDatas.get(position));
                }
            }else{
                // Clears the highlight a recycled view may still carry from an earlier selected
                // item.
                holder.hl_view_selector.setSelected(false);
            }
            holder.imageView.setImageResource(mDatas.get(position).getrID());
            holder.textView.setText(mDatas.get(position).getName());
            // The listener captures the position and holder from this bind; a tap repeats the
            // selection steps above.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(last_selected_view != null){
                        last_selected_view.setSelected(false);
                    }
                    mDatas.get(last_selected_position).setSelected(false);
                    last_selected_view = holder.hl_view_selector;
                    last_selected_position = position;
                    mDatas.get(position).setSelected(true);
                    holder.hl_view_selector.setSelected(true);
                    if(listener != null){
                        listener.onPayTypeClick(mDatas.get(position));
                    }
                    LogUtil.print("click"+mDatas.toString());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the data size are fillers.
        return mDatas.size() > position ? Type_Common : Type_Zhanwei;
    }

    @Override
    public int getItemCount() {
        // Rounds up to a multiple of rowCount, as in SMSpayTypesAdapter: 7 items with rowCount 4
        // gives 7 + (4 - 3) = 8 cells. rowCount must not be zero.
        if (mDatas.size() % rowCount == 0) {
            return mDatas.size();
        }

        return mDatas.size() + (rowCount - (mDatas.size() % rowCount));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        View hl_item_line,hl_view_selector;
        TextView textView;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.hl_tv_pay_desc);
            imageView = itemView.findViewById(R.id.hl_iv_pay_icon);
            linearLayout = itemView.findViewById(R.id.hl_ll_pay_type);
            hl_view_selector = itemView.findViewById(R.id.hl_view_selector);
            hl_item_line = itemView.findViewById(R.id.hl_item_line);
        }
    }

    /**
     * 获取Item宽度
     */
    private int getImageItemWidth() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        return screenWidth / rowCount;
    }

    private int measuredViewHeight(View v) {
        int titleHeight = Util.getStatusHeight(mContext);

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        //高
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        int h = (int) (((((screenHeight-titleHeight) * 360 / 560) - density) * 285.0f / 360.0f) - density);
        return h / 2;
    }

    public  interface OnPayTypeClickListener {

        /**
         * Receives the model that became selected, from a tap or from binding a selected model.
         */
        void onPayTypeClick(PayChannelModel payChannelModel);
    }

}
