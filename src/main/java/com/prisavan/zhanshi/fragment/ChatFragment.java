/*
 * Chat panel built in code rather than from XML: an optional background-play checkbox, an
 * empty-state label and a ListView backed by an ArrayAdapter over lines. Callers push ChatMsg
 * batches with addMessages or wipe them with clearChat, and both edit lines and then redraw. lines
 * exists before the view does, so messages that arrive before onCreateView are kept and shown once
 * the adapter is built.
 */
package com.prisavan.zhanshi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.prisavan.fragments.BaseFragmentNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间聊天：显示播放器送来的聊天消息；直播时可选后台继续播放。
 * 参数：isLive、liveNickName、title 等（由直播间设置）
 */
public class ChatFragment extends BaseFragmentNew {
    /**
     * 离开页面时是否继续播放
     */
    public boolean isPlayingInBackground;
    /**
     * Backing list shared with the adapter. Changes to it appear only after notifyDataSetChanged.
     */
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The checkbox is added only when the isLive argument is true. Without arguments,
        // isPlayingInBackground stays false.
        if (getArguments() != null && getArguments().getBoolean("isLive")) {
            CheckBox background = new CheckBox(inflater.getContext());
            background.setText("后台播放");
            background.setOnCheckedChangeListener((v, checked) -> isPlayingInBackground = checked);
            root.addView(background);
        }
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, lines);
        list.setAdapter(adapter);
        TextView empty = new TextView(inflater.getContext());
        empty.setText("聊天室暂无消息");
        root.addView(empty);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // ListView shows the label only while lines is empty. The list takes the remaining height
        // through its weight of 1.
        list.setEmptyView(empty);
        return root;
    }

    public void addMessages(List<ChatMsg> msgs) {
        for (ChatMsg msg : msgs) {
            lines.add(msg.getSender() + "：" + msg.getContent());
        }
        reloadChat();
    }

    /**
     * 按当前消息重绘列表
     */
    public void reloadChat() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearChat() {
        lines.clear();
        reloadChat();
    }
}
