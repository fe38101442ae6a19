/*
 * Turns a list of VoiceEntry rows into list items showing an icon, a name, and play and ok images.
 * Taps on the play or ok image are passed to one registered listener. Rows are recycled through a
 * tag-stored holder and rebound from their entry each time, so a changed play icon appears once
 * its row is rebound.
 */
package com.solmerel.voicechanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VoiceListAdapter extends BaseAdapter implements OnClickListener
{
    public interface OnVoiceActionListener {
        public void onPlayListener(View v);
        public void onOkListener(View v);
    }
 
    OnVoiceActionListener listener;
    Context context;
    ArrayList<VoiceEntry> items;

    /**
     * The listener may stay unset; onClick checks for null, so taps are then ignored.
     */
    public void setListener(OnVoiceActionListener listener) {
        this.listener = listener;
    }

 
    public VoiceListAdapter(Context context, ArrayList<VoiceEntry> items) {
        this.context = context;
        this.items = items;
    }
 
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    private class ViewHolder
    {
    	ImageView iconView;
    	TextView nameView;
        ImageView playView;
        ImageView okView;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
    	ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its four views. A recycled row reuses
        // the holder from its tag, so each row view runs findViewById just once.
        if(view == null)
        {
            LayoutInflater vi = LayoutInflater.from(context);
            view = vi.inflate(R.layout.item_list_voices, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView)view.findViewById(R.id.img_voice_icon);
            holder.nameView = (TextView)view.findViewById(R.id.txt_voice);
            holder.playView = (ImageView)view.findViewById(R.id.play_voice);
            holder.okView = (ImageView)view.findViewById(R.id.ok_voice);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
 
        // Every bind re-reads all four fields from the entry at position, so a recycled row keeps
        // no stale icon from its previous position.
        holder.iconView.setImageResource(items.get(position).getIconRes());
        holder.nameView.setText(items.get(position).getName());
        holder.playView.setImageResource(items.get(position).getPlayIconRes());
        holder.okView.setImageResource(items.get(position).getOkIconRes());
        
        // The adapter itself handles clicks and passes on only the tapped view, so the receiver
        // must work out the row from that view.
        holder.playView.setOnClickListener(this);
        holder.okView.setOnClickListener(this);
        return view;
    }
 
    @Override
    public void onClick(View v)
    {
        // Dispatch goes by view id, so any other id reaches neither callback.
        if(v.getId() == R.id.play_voice)
        {
            if(listener != null) {
            	listener.onPlayListener(v);
            }
        }
        
        if(v.getId() == R.id.ok_voice) {
        	if(listener != null) {
            	listener.onOkListener(v);
            }
        }
    }

}
