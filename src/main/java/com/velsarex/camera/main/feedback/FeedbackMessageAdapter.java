/*
 * Feeds a ListView of feedback messages and picks a client or a server bubble layout from each
 * message's type. Views are recycled through a MessageViewHolder stored in the view's tag, and
 * that holder records the type its layout was built for. The message list is stored by reference,
 * not copied, so edits the caller makes show up once the adapter is told to refresh. Only server
 * messages get extra styling, with different colors for unread and read.
 */
package com.velsarex.camera.main.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsarex.camera.R;

import java.util.List;

public final class FeedbackMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<FeedbackMessage> messages;

    public FeedbackMessageAdapter(Context context, final List<FeedbackMessage> messages) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (messages != null) {
            return messages.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MessageViewHolder viewHolder;
        // type 0 is a message sent by the client, type 1 one sent by the server
        if (convertView == null || ((MessageViewHolder) convertView.getTag()).type != messages.get(position).type) {
        	viewHolder= new MessageViewHolder();
            if (messages.get(position).type == 0) {
            		viewHolder.type = messages.get(position).type;
                    // The layout is inflated with a null parent, so the root layout params from
                    // the XML are not applied.
                    view = inflater.inflate(R.layout.feedback_item_message_client, null);
            } else {
            	    viewHolder.type = messages.get(position).type;
                    view = inflater.inflate(R.layout.feedback_item_message_server, null);
            }
            viewHolder.contentView = (TextView) view.findViewById(R.id.tv_item_message);
            viewHolder.timeView = (TextView) view.findViewById(R.id.tv_item_time);
            viewHolder.backgroundView = (LinearLayout) view.findViewById(R.id.feedback_message_bg);
            view.setTag(viewHolder);
        } else {
        	viewHolder = (MessageViewHolder) convertView.getTag();
            view = convertView;
        }
        
        viewHolder.contentView.setText(messages.get(position).content);
        viewHolder.timeView.setText(messages.get(position).time);
        // Both the unread and the read branch set the colors and the background, so a recycled
        // server view never keeps the styling of the message it showed before.
        if (messages.get(position).type == 1) {
        	if(!messages.get(position).read){
                 viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.feedback_server_new_message));
                 viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.feedback_server_new_message));
                 viewHolder.backgroundView.setBackground(context.getResources().getDrawable(R.drawable.feedback_new_message_bg));
        	}else {
                 viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.feedback_server_message));
                 viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.feedback_server_message));
                 viewHolder.backgroundView.setBackground(context.getResources().getDrawable(R.drawable.feedback_message_bg));
			}
            
        }
        return view;
    }
    /**
     * Holds the three views that are looked up once per inflation, together with the type of the
     * layout they came from.
     */
    public final class MessageViewHolder {
    	public TextView contentView;
    	public TextView timeView;    	
    	public LinearLayout backgroundView;
    	public int type;
    }
}
