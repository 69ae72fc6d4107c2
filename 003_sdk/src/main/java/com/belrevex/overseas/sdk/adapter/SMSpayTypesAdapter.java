/*
 * Lays out ShortTermItem entries in a grid of rowCount columns, each cell showing the item's
 * description with one shared icon. getItemCount rounds the count up to a full last row,
 * getItemViewType marks positions past the data as placeholders, and onBindViewHolder hides those
 * cells and returns before reading the list. Tapping a real cell passes its item to
 * OnPayTypeClickListener when one is set. Each holder sets its cell height when it is created.
 */
package com.belrevex.overseas.sdk.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.pay.R;
import com.belrevex.overseas.sdk.util.Util;

import java.util.List;

public class SMSpayTypesAdapter extends RecyclerView.Adapter<SMSpayTypesAdapter.MyViewHolder> {
    private List<ShortTermItem> mDatas;
    private Context mContext;
    private int rowCount;
    private int payIcon;
    /**
     * Type_Zhanwei marks filler positions past the end of mDatas.
     */
    private static final int Type_Common = 0, Type_Zhanwei = 1;
    private SMSpayTypesAdapter.OnPayTypeClickListener listener;
    public void setListener(SMSpayTypesAdapter.OnPayTypeClickListener listener) {
        this.listener = listener;
    }
    public SMSpayTypesAdapter(Context mContext, List<ShortTermItem> mDatas, int rowCount, @DrawableRes int payIcon) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.rowCount = rowCount;
        this.payIcon = payIcon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.hl_sms_pay_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Filler positions have no backing item, so this returns before mDatas.get, which would
        // throw IndexOutOfBoundsException.
        if (getItemViewType(position) == Type_Zhanwei) {
            holder.linearLayout.setVisibility(View.GONE);
            return;
        }

        // Captured as final so the click listener reports the item this cell was bound to.
        final ShortTermItem shortTermItem= mDatas.get(position);
        holder.textView.setText(shortTermItem.getDescription());
        holder.imageView.setImageResource(payIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (listener !=null){
                  listener.onPayTypeClick(shortTermItem);
              }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past mDatas.size() is a filler, for example position 5 when there are 5
        // items.
        return mDatas.size() > position ? Type_Common : Type_Zhanwei;
    }

    @Override
    public int getItemCount() {
        // Rounds up to a multiple of rowCount; rowCount must not be zero. For example, 5 items
        // with rowCount 3 gives 5 % 3 = 2, so 5 + (3 - 2) = 6 cells, one of them filler. 6 items
        // stay at 6.
        if (mDatas.size() % rowCount == 0) {
            return mDatas.size();
        }

        return mDatas.size() + (rowCount - (mDatas.size() % rowCount));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            //动态调整
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Height is half the cell width. For example, a 1080-pixel-wide screen with rowCount 3
            // gives 360 / 2 = 180 pixels. The params exist because the layout was inflated against
            // its parent.
            lp.height = getImageItemWidth() / 2;
            itemView.setLayoutParams(lp);
            imageView = itemView.findViewById(R.id.hl_iv_pay_icon);
            textView = itemView.findViewById(R.id.hl_tv_pay_desc);
            linearLayout = itemView.findViewById(R.id.hl_ll_pay_type);
        }
    }

    /**
     * 获取Item宽度
     */
    private int getImageItemWidth() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // Integer division, so any leftover pixels are dropped.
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

    /**
     * Receives the ShortTermItem of the tapped cell.
     */
    public interface OnPayTypeClickListener {
        void onPayTypeClick(ShortTermItem payType);
    }

}
