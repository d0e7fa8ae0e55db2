/*
 * Stand-in for CommonsWare's MergeAdapter, which no registry here serves: one list made of the
 * rows of several adapters and of single views, in the order they were added.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
	private final List<ListAdapter> _pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver _observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		_pieces.add(adapter);
		adapter.registerDataSetObserver(_observer);
		notifyDataSetChanged();
	}

	/** Adds a single row that the list cannot select. */
	public void addView(View view) {
		addView(view, false);
	}

	public void addView(View view, boolean enabled) {
		_pieces.add(new SingleView(view, enabled));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : _pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ListAdapter piece = pieceAt(position);
		return piece.getItem(_offset);
	}

	@Override
	public long getItemId(int position) {
		ListAdapter piece = pieceAt(position);
		return piece.getItemId(_offset);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListAdapter piece = pieceAt(position);
		return piece.getView(_offset, convertView, parent);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		ListAdapter piece = pieceAt(position);
		return piece.isEnabled(_offset);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : _pieces) {
			if (!(piece instanceof SingleView)) {
				count += piece.getViewTypeCount();
			}
		}
		return Math.max(count, 1);
	}

	/** Each adapter keeps its own view types; single views are never recycled. */
	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : _pieces) {
			int count = piece.getCount();
			if (position < count) {
				if (piece instanceof SingleView) {
					return IGNORE_ITEM_VIEW_TYPE;
				}
				int type = piece.getItemViewType(position);
				return type < 0 ? type : type + typeOffset;
			}
			position -= count;
			if (!(piece instanceof SingleView)) {
				typeOffset += piece.getViewTypeCount();
			}
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	private int _offset;

	// Finds the piece that holds the merged position and leaves the position inside it in _offset.
	private ListAdapter pieceAt(int position) {
		for (ListAdapter piece : _pieces) {
			int count = piece.getCount();
			if (position < count) {
				_offset = position;
				return piece;
			}
			position -= count;
		}
		// Past the last row this stub throws IndexOutOfBoundsException, whereas CommonsWare's
		// MergeAdapter returns null from getItem, -1 from getItemId, null from getView and false
		// from isEnabled.
		throw new IndexOutOfBoundsException("No row at " + position);
	}

	private static class SingleView extends BaseAdapter {
		private final View _view;
		private final boolean _enabled;

		SingleView(View view, boolean enabled) {
			_view = view;
			_enabled = enabled;
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return _view;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return _view;
		}

		@Override
		public boolean isEnabled(int position) {
			return _enabled;
		}
	}
}
