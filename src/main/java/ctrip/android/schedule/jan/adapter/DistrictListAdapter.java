/*
 * Builds rows for a list of districts. Each row is either an ItemRow (plain text or a footer) or a
 * SuggestDistrictInformationModel shown by its district name. Text and district rows share one
 * layout and fill the same TextView. The footer shows or hides its button area according to mode
 * and forwards button clicks to the listener set on the adapter.
 */
package ctrip.android.schedule.jan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.adapter.MyAdapter;
import ctrip.android.schedule.business.generate.model.SuggestDistrictInformationModel;

/**
 * 城市列表Adapter
 * 
 */
public class DistrictListAdapter extends MyAdapter {

	private LayoutInflater inflater;
	private View.OnClickListener clickListener;

	/** 底部按钮显示模式：1、3 显示按钮区域，其他值隐藏 **/
	private int mode = 2;

	public DistrictListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Covers types 1 to 3 returned below. Text and district rows share a layout but still get
	 * separate types.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Example: an ItemRow built with the three-argument constructor keeps the default TYPE_TEXT
	 * and maps to 1, while a TYPE_FOOTER row maps to 3.
	 */
	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);

		if (o instanceof ItemRow) {
			ItemRow row = (ItemRow) o;
			if (row.type == ItemRow.TYPE_TEXT) {
				return 1;
			} else if (row.type == ItemRow.TYPE_FOOTER) {
				return 3;
			}
		} else if (o instanceof SuggestDistrictInformationModel) {
			return 2;
		}

		return super.getItemViewType(position);
	}

	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {

		Object o = getItem(position);

		if (o instanceof ItemRow) {
			ItemRow row = (ItemRow) o;
			if (row.type == ItemRow.TYPE_TEXT) {
				convertView = bindTextRow(convertView, row);
			} else if (row.type == ItemRow.TYPE_FOOTER) {
				convertView = bindFooterRow(convertView);
			}

		}
		else if (o instanceof SuggestDistrictInformationModel) {
			convertView = bindDistrictRow(convertView, (SuggestDistrictInformationModel) o);
		}

		return convertView;
	}

	private View bindTextRow(View convertView, ItemRow row) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctsjan_district_list_row, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.row_txtview_district_name);
		tv.setText(row.title);

		return convertView;
	}

	private View bindDistrictRow(View convertView, SuggestDistrictInformationModel row) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctsjan_district_list_row, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.row_txtview_district_name);
		tv.setText(row.districtName);

		return convertView;
	}

	/**
	 * Mode 1 shows the room button and hides the day area. Mode 3 shows the day area and hides the
	 * button. Any other value, including the default 2, removes the area.
	 */
	private View bindFooterRow(View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctsjan_footer_list_row, null);
		}

		convertView.setClickable(true);

		final View roomview = convertView.findViewById(R.id.row_txtview_doit_room);
		View layoutRoom = convertView.findViewById(R.id.row_layout_doit_room);
		View layoutDay = convertView.findViewById(R.id.row_layout_doit_day);

		if (1 == mode) {
			layoutRoom.setVisibility(View.VISIBLE);
			roomview.setVisibility(View.VISIBLE);
			layoutDay.setVisibility(View.INVISIBLE);
		} else if (3 == mode) {
			layoutRoom.setVisibility(View.VISIBLE);
			layoutDay.setVisibility(View.VISIBLE);
			roomview.setVisibility(View.INVISIBLE);
		} else {
			layoutRoom.setVisibility(View.GONE);
		}

		// Replaced on every bind. Clicks are dropped while clickListener is null.
		roomview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != clickListener) {
					clickListener.onClick(v);
				}
			}
		});

		return convertView;
	}

	/**
	 * Row marker; type defaults to TYPE_TEXT, so it has to be set explicitly to get a footer.
	 */
	public static class ItemRow {
		public static final int TYPE_TEXT = -2;
		public static final int TYPE_FOOTER = -1;

		public int type = TYPE_TEXT;
		public String title;
		public String subtitle;
		public long key;

		public ItemRow() {
			super();
		}

		public ItemRow(long key, String title, String subtitle) {
			this.title = title;
			this.key = key;
			this.subtitle = subtitle;
		}
	}
}
