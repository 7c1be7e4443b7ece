/*
 * Backs the live chat list with an in-memory message list, where new messages are added at either
 * end and each addition refreshes the whole list. Each row is one emoji-capable TextView built in
 * code. Teacher messages are shown in orange without a nickname; all others are shown in dark grey
 * as "nickname：content".
 */
package chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prisavan.bean.Chatlog;
import com.prisavan.emojiUtil.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播聊天室消息列表：一行“昵称：内容”，老师通知只显示内容
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    private final List<Chatlog> list = new ArrayList<>();
    /**
     * Stored by setUseSystemDefault; getView does not read it.
     */
    private boolean useSystemDefault;

    /**
     * @param type 列表样式（2：直播间）
     */
    public ChatAdapter(Context context, int type) {
        // The type argument is not stored.
        this.context = context;
    }

    /**
     * 表情是否用系统默认字体
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }

    /**
     * @param append true 加到末尾，false 加到开头
     */
    public void addMessage(Chatlog item, boolean append) {
        // Prepending moves every existing message down by one position.
        list.add(append ? list.size() : 0, item);
        notifyDataSetChanged();
    }

    /**
     * 本地发出的消息，加到末尾
     */
    public void addItem(Chatlog item) {
        addMessage(item, true);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Chatlog getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a prepend every message has a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are always EmojiconTextViews created by this adapter, so a recycled row can be cast
        // back.
        EmojiconTextView view = convertView == null ? new EmojiconTextView(context) : (EmojiconTextView) convertView;
        Chatlog item = getItem(position);
        // The padding is in raw pixels, so its size on screen depends on the display density.
        view.setPadding(24, 12, 24, 12);
        view.setTextColor(item.isTeach() ? Color.parseColor("#E8541E") : Color.parseColor("#333333"));
        view.setText(item.isTeach() ? item.getChatcontent() : item.getNickname() + "：" + item.getChatcontent());
        return view;
    }
}
