/*
 * Backs a list with a Vector of Recording2. The count and items are read straight from the vector,
 * each item's id is its position, and getView fills one row layout per recording.
 */
package com.solmerel.voicechanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

/**
 * Rows of ListaElementos: date and length in titulo, the file's path in ruta, and the play icon.
 */
public class RecordingAdapter extends BaseAdapter {

	Context context;
	Vector<Recording2> recordings;

	/**
	 * The caller's Vector is kept, not copied, so later changes to it change what the list shows.
	 */
	public RecordingAdapter(Context context, Vector<Recording2> recordings) {
		this.context = context;
		this.recordings = recordings;
	}

	@Override
	public int getCount() {
		return recordings.size();
	}

	@Override
	public Object getItem(int position) {
		return recordings.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused, and a new row is inflated only when none is given.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_list_recordings, null);
		}
		// The title joins the date-time and the duration with two spaces, so "12:00 01/02/2026"
		// and 3 give "12:00 01/02/2026  3 s". The icon is reset to play on every bind, so a
		// recycled row never keeps another row's icon.
		Recording2 recording = recordings.elementAt(position);
		// ListaElementos reads the path back from ruta.
		((TextView) view.findViewById(R.id.titulo)).setText(recording.getFechahora() + "  " + recording.getDuracion() + " s");
		((TextView) view.findViewById(R.id.ruta)).setText(recording.getRuta());
		((ImageView) view.findViewById(R.id.playstop)).setImageResource(R.drawable.play_icon);
		return view;
	}
}
