/*
 * Adds nothing to CommentAdapter; each MessageModel row binds through the inherited getView.
 */
package com.briratec.acg.adapter;

import android.content.Context;

import com.briratec.acg.model.MessageModel;

import java.util.List;

/**
 * 主页留言：留言是以用户为主题的评论，行与帖子的评论相同。
 */
public class MessageAdapter extends CommentAdapter {

    public MessageAdapter(Context context, List<MessageModel> list) {
        super(context, list);
    }
}
