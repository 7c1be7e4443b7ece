/*
 * Runs an endlessly looping ad strip for a live room, where each position maps to a coupon,
 * deposit or draw entry and is drawn as a coloured, centred TextView. The item count is
 * Integer.MAX_VALUE while the shared list has entries and 0 when it is empty. That count is
 * recomputed only by a data observer that the adapter registers on itself, so it changes only
 * after notifyDataSetChanged. Binding and external refreshes both go through refreshItem, which
 * reads the list at that moment.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.RedEnvelopeCouponList;

import java.util.List;

/**
 * 直播间广告条：无限轮播（有数据时位置不设上限，按位置对列表长度取模），每项与广告条同宽，优惠券显示领取倒计时。
 * 项数只在通知 RecyclerView 时随列表变化；过期券移除后列表为空时，下一次绑定清空该项并通知。
 */
public class RedEnvelopeAdapter extends RecyclerView.Adapter<RedEnvelopeAdapter.RedEnvelopeHolder> {
    public interface OnItemClickListener {
        void onItemClick(android.view.View view, int position);
    }

    /**
     * Holds the single TextView that makes up a row.
     */
    public static class RedEnvelopeHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RedEnvelopeHolder(TextView view) {
            super(view);
            text = view;
            // Tagging the view with its holder lets code that has only the view, such as a click
            // handler or a timer, find the holder to pass to refreshItem.
            view.setTag(this);
        }
    }

    /**
     * The index is the clamped redType: 0 is gray, 1 to 3 are the custom colours, and values
     * outside 0..3 use the nearest end.
     */
    private static final int[] COLORS = {Color.GRAY, Color.parseColor("#E8541E"), Color.parseColor("#2E9E5B"), Color.parseColor("#7B4FD6")};
    private final Context context;
    private final List<RedEnvelopeCouponList> list;
    private OnItemClickListener listener;
    /**
     * Either 0 or Integer.MAX_VALUE, never the real list size; positions are folded back onto the
     * list with a modulo.
     */
    private int count;

    public RedEnvelopeAdapter(Context context, List<RedEnvelopeCouponList> list) {
        this.context = context;
        this.list = list;
        count = list.isEmpty() ? 0 : Integer.MAX_VALUE;
        // This observer receives this adapter's own notifyDataSetChanged, so the count follows the
        // list only after that call. Range notices such as notifyItemInserted do not reach
        // onChanged and leave the count as it was.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count = list.isEmpty() ? 0 : Integer.MAX_VALUE;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public RedEnvelopeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps 4dp of space on each side of the strip-wide item, so at a density of 2.0 each
        // margin is 8px.
        params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        RedEnvelopeHolder holder = new RedEnvelopeHolder(view);
        view.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so it is the raw looping position. It may be
                // RecyclerView.NO_POSITION if an update is still pending.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RedEnvelopeHolder holder, int position) {
        refreshItem(position, holder);
    }

    /**
     * 按当前数据重绘 position 的一项（优惠券的倒计时每秒变化）
     */
    public void refreshItem(int position, RedEnvelopeHolder holder) {
        // The list can empty while the count is still Integer.MAX_VALUE. The notify is posted
        // because RecyclerView rejects change notices made during its layout or bind pass. Once it
        // runs, the observer drops the count to 0.
        if (list.isEmpty()) {
            holder.text.setText("");
            holder.text.post(this::notifyDataSetChanged);
            return;
        }
        // The looping position is folded onto the list: with 3 entries, position 7 shows entry 1.
        RedEnvelopeCouponList item = list.get(position % list.size());
        // For example, redType 5 clamps to 3 and redType -1 clamps to 0.
        holder.text.setBackgroundColor(COLORS[Math.max(0, Math.min(3, item.getRedType()))]);
        if (item.getRedType() == 1) {
            holder.text.setText("¥" + item.getCutPrice() + " 优惠券\n" + item.getTimerHintDate());
        } else if (item.getRedType() == 2) {
            holder.text.setText("定金 ¥" + item.getCutPrice());
        } else {
            holder.text.setText("抽奖\n" + item.getTitle());
        }
    }
}
