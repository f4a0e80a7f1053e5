/*
 * Turns a mixed list into rows for a list view: CardRow markers (header, check, text, hint, link,
 * note) and five server model types (day tour, POI, weekend trip, weekly pick, destination topic).
 * getItemViewType and getRowView check the item in the same order and pick the same bind method,
 * so recycled views always match their row kind. The compact flag, fixed at construction, picks
 * one of two layouts for most row kinds. The mode and click listener are read each time a check
 * row is bound. Image rows show a placeholder first and replace it only when the loaded URL still
 * matches the row.
 */
package ctrip.android.schedule.jan.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.adapter.MyAdapter;
import ctrip.android.schedule.business.generate.model.CoverImageInformationModel;
import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationTopicSummaryModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.WeekendTravelSummaryModel;
import ctrip.android.schedule.business.generate.model.WeeklyRecommendationItemModel;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.business.util.DeviceInfoUtil;

public class CardAdapter extends MyAdapter {

	/**
	 * Used only to inflate rows; each inflate passes a null parent.
	 */
	private LayoutInflater inflater;
	/**
	 * Read when a check-row button is clicked, not when the row is bound, so a listener set after
	 * rows exist still receives clicks.
	 */
	private View.OnClickListener clickListener;

	/** 底部按钮显示模式：1 显示可点击按钮；紧凑布局为 0、普通布局为 3 时显示另一组视图；其他值隐藏 **/
	private int mode = 2;

	/**
	 * Chooses between paired layouts in most bind methods. Link and note rows ignore it.
	 */
	private boolean compact = false;

	/**
	 * Same as passing compact = false to the two-argument constructor.
	 */
	public CardAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
		this.compact = false;
	}

	public CardAdapter(LayoutInflater inflater, boolean compact) {
		this.inflater = inflater;
		this.compact = compact;
	}


	/**
	 * Only stores the value; rows already on screen keep their visibility until they are bound
	 * again.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Must cover view types 0 through 10 returned below, so the list keeps a separate recycle pool
	 * for each.
	 */
	@Override
	public int getViewTypeCount() {
		return 11;
	}

	/**
	 * Example: a CardRow with type TYPE_LINK (-7) maps to 8, and a WeeklyRecommendationItemModel
	 * maps to 10. A CardRow with any other type falls through to the superclass type.
	 */
	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);

		if (o instanceof CardRow) {
			CardRow row = (CardRow) o;
			if (row.type == CardRow.TYPE_DISTRICT_HEADER) {
				return 0;
			} else if (row.type == CardRow.TYPE_DISTRICT_CHECK) {
				return 4;
			} else if (row.type == CardRow.TYPE_TEXT) {
				return 1;
			} else if (row.type == CardRow.TYPE_HINT) {
				return 5;
			} else if (row.type == CardRow.TYPE_LINK) {
				return 8;
			} else if (row.type == CardRow.TYPE_NOTE) {
				return 9;
			}

		} else if (o instanceof DayTourInformationModel) {
			return 2;
		} else if (o instanceof DiscoveryPoiInformationModel) {
			return 3;
		} else if (o instanceof WeekendTravelSummaryModel) {
			// 周末游
			return 6;
		} else if (o instanceof WeeklyRecommendationItemModel) {
			// 每周精选
			return 10;
		} else if (o instanceof DestinationTopicSummaryModel) {
			// 品质游（专题）
			return 7;
		}

		return super.getItemViewType(position);
	}

	/**
	 * The instanceof checks follow the same order as getItemViewType. An item that matches no
	 * branch gets back the convertView it was passed.
	 */
	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {

		Object o = getItem(position);

		if (o instanceof CardRow) {
			CardRow row = (CardRow) o;
			if (row.type == CardRow.TYPE_DISTRICT_HEADER) {
				convertView = bindHeaderRow(convertView, row);
			} else if (row.type == CardRow.TYPE_DISTRICT_CHECK) {
				convertView = bindCheckRow(convertView, row);
			} else if (row.type == CardRow.TYPE_TEXT) {
				convertView = bindTextRow(convertView, row);
			} else if (row.type == CardRow.TYPE_HINT) {
				convertView = bindHintRow(convertView, row);
			} else if (row.type == CardRow.TYPE_LINK) {
				convertView = bindLinkRow(convertView, row);
			} else if (row.type == CardRow.TYPE_NOTE) {
				convertView = bindNoteRow(convertView, row);
			}

		} else if (o instanceof DayTourInformationModel) {
			convertView = bindDayTourRow(convertView, (DayTourInformationModel) o);

		} else if (o instanceof DiscoveryPoiInformationModel) {
			convertView = bindPoiRow(convertView, (DiscoveryPoiInformationModel) o);
		} else if (o instanceof WeekendTravelSummaryModel) {
			convertView = bindWeekendRow(convertView, (WeekendTravelSummaryModel) o);
		} else if (o instanceof WeeklyRecommendationItemModel) {
			convertView = bindWeeklyRow(convertView, (WeeklyRecommendationItemModel) o);
		} else if (o instanceof DestinationTopicSummaryModel) {
			convertView = bindDestinationRow(convertView, (DestinationTopicSummaryModel) o);
		}

		return convertView;
	}

	/**
	 * Check row: shows the district text in the compact layout and sets up the bottom button area
	 * according to mode.
	 */
	private View bindCheckRow(View convertView, CardRow row) {
		if (convertView == null) {

			// Layout is chosen only on first inflate. A recycled view keeps its layout, which
			// stays correct because compact never changes after construction.
			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_image_district_list_row, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_order_card_list_row, null);
			}
		}

		// Marks the row as clickable, so touches land on it rather than on the list item behind
		// it.
		convertView.setClickable(true);

		// The same id is looked up in both layouts, so each must contain it.
		final View roomview = convertView.findViewById(R.id.row_txtview_doit_room);

		if (compact) {
			TextView text = (TextView) convertView.findViewById(R.id.header_txtview_districtname);
			text.setText(row.text);

			View layoutRoom = convertView.findViewById(R.id.row_layout_doit_room);
			View layoutDay = convertView.findViewById(R.id.row_layout_doit_day_compact);
			// Compact example: mode 1 shows the room button and hides the day area; mode 0 shows
			// the day area and hides the button; mode 3 or 2 (the default) removes the whole area.
			if (1 == mode) {
				layoutRoom.setVisibility(View.VISIBLE);
				roomview.setVisibility(View.VISIBLE);
				layoutDay.setVisibility(View.INVISIBLE);
			} else if (0 == mode) {
				layoutRoom.setVisibility(View.VISIBLE);
				layoutDay.setVisibility(View.VISIBLE);
				roomview.setVisibility(View.INVISIBLE);
			} else {
				layoutRoom.setVisibility(View.GONE);
			}

		} else {
			View layoutRoom = convertView.findViewById(R.id.row_layout_doit_room);
			View layoutDay = convertView.findViewById(R.id.row_layout_doit_day);
			// Non-compact takes 3 where compact takes 0. Here mode 0 removes the area, while mode
			// 1 behaves as in compact.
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

		}

		// A new listener is attached on each bind. It forwards to whatever clickListener holds at
		// click time and does nothing while that field is null.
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
	 * Writes row.text into the district-name TextView; only the layout differs between modes.
	 */
	private View bindTextRow(View convertView, CardRow row) {
		if (convertView == null) {
			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_image_district_list_row_text, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_image_district_list_row_text_empty, null);
			}

		}

		TextView tv = (TextView) convertView.findViewById(R.id.header_txtview_districtname);
		tv.setText(row.text);

		return convertView;
	}

	/**
	 * Writes row.text into the hint TextView of either generic layout.
	 */
	private View bindHintRow(View convertView, CardRow row) {
		if (convertView == null) {

			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_image_district_list_row_generic, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_image_district_list_row_generic_bottom, null);
			}
		}

		TextView tv = (TextView) convertView.findViewById(R.id.row_txtview_hint_text);
		tv.setText(row.text);

		return convertView;
	}

	/**
	 * Uses a single layout whatever the compact flag, binding row.text to the hint text view.
	 */
	private View bindLinkRow(View convertView, CardRow row) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctsjan_image_district_list_row_generic_link, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.row_txtview_hint_text);
		tv.setText(row.text);

		return convertView;
	}

	/**
	 * Like the link row but with the note layout.
	 */
	private View bindNoteRow(View convertView, CardRow row) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctsjan_image_district_list_note_text, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.row_txtview_hint_text);
		tv.setText(row.text);

		return convertView;
	}

	/**
	 * Header row: makes the icon visible on every bind and sets the district text.
	 */
	private View bindHeaderRow(View convertView, CardRow row) {
		if (convertView == null) {

			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_header_row, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_text_header_row, null);
			}
		}

		View view = convertView.findViewById(R.id.header_img_icon);
		TextView text = (TextView) convertView.findViewById(R.id.header_txtview_districtname);

		view.setVisibility(View.VISIBLE);
		text.setText(row.text);

		return convertView;
	}

	/**
	 * Day-tour row: shows title and subtitle plus up to four cover icons.
	 */
	private View bindDayTourRow(View convertView, DayTourInformationModel row) {
		if (convertView == null) {

			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_tour_row, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_row, null);
			}
		}

		ImageView img1 = (ImageView) convertView.findViewById(R.id.row_img_icon_image1);
		ImageView img2 = (ImageView) convertView.findViewById(R.id.row_img_icon_image2);
		ImageView img3 = (ImageView) convertView.findViewById(R.id.row_img_icon_image3);
		ImageView img4 = (ImageView) convertView.findViewById(R.id.row_img_icon_image4);

		TextView text = (TextView) convertView.findViewById(R.id.row_txtview_title);
		TextView stext = (TextView) convertView.findViewById(R.id.row_txtview_subtitle);

		text.setText(row.title);
		stext.setText(row.subtitle);

		// img
		int iconWidth = DeviceInfoUtil.getPixelFromDip(21);
		int iconHeight = DeviceInfoUtil.getPixelFromDip(21);

		ViewGroup.LayoutParams lp = img1.getLayoutParams();
		lp.width = iconWidth;
		lp.height = iconHeight;
		img1.setLayoutParams(lp);

		String url1 = "";
		String url2 = "";
		String url3 = "";
		String url4 = "";

		// Example: a list of two covers sets url1 and url2 and leaves url3 and url4 at their
		// initial value. Entries after the fourth are ignored. A null list leaves all four unset.
		if (row.coverImageUrlList != null) {
			int count = row.coverImageUrlList.size();

			if (count > 0) {
				url1 = ((CoverImageInformationModel) row.coverImageUrlList.get(0)).coverImageUrl;
			}

			if (count > 1) {
				url2 = ((CoverImageInformationModel) row.coverImageUrlList.get(1)).coverImageUrl;
			}

			if (count > 2) {
				url3 = ((CoverImageInformationModel) row.coverImageUrlList.get(2)).coverImageUrl;
			}

			if (count > 3) {
				url4 = ((CoverImageInformationModel) row.coverImageUrlList.get(3)).coverImageUrl;
			}
		}

		// All four icons are passed to the loader on every bind, so a recycled row also gets a
		// request for its unused slots.
		ScheduleUtil.loadImage(url1, img1);
		ScheduleUtil.loadImage(url2, img2);
		ScheduleUtil.loadImage(url3, img3);
		ScheduleUtil.loadImage(url4, img4);

		return convertView;
	}

	/**
	 * POI row: the title is "poiName,districtName", joined with a comma and no space, and the
	 * subtitle is the POI type name.
	 */
	private View bindPoiRow(View convertView, DiscoveryPoiInformationModel row) {
		if (convertView == null) {

			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_row, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_header_row_text, null);
			}

		}

		final ImageView img = (ImageView) convertView.findViewById(R.id.header_img_icon);
		TextView text = (TextView) convertView.findViewById(R.id.header_txtview_districtname);
		TextView subtext = (TextView) convertView.findViewById(R.id.header_txtview_districtname_in);

		final String imageUrl = row.smallCoverImage;
		text.setText(row.poiName + "," + row.districtName);
		subtext.setText(row.poiTypeDisplayName);
		// The icon is sized to 43dp square, converted to pixels, before the placeholder of the
		// same size is made.
		int imgWidth = DeviceInfoUtil.getPixelFromDip(43);
		int imgHeight = DeviceInfoUtil.getPixelFromDip(43);

		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = imgWidth;
		params.height = imgHeight;
		img.setLayoutParams(params);

		// A placeholder bitmap is set first, so a recycled row does not keep the previous row's
		// picture while loading.
		img.setImageBitmap(ScheduleUtil.creatDefaultBitmap(convertView.getContext(), imgWidth, imgHeight));
		ScheduleUtil.loadImage(imageUrl, img, new ScheduleUtil.LoadImageCallBack() {

			@Override
			public void loadSuccess(String url, Bitmap bitmap) {
				// imageUrl is captured for this bind, so if the view was reused for another row
				// before the load finished, the stale bitmap is dropped. A recycled bitmap is
				// never set.
				if (bitmap != null && !bitmap.isRecycled() && imageUrl.equals(url)) {
					img.setImageBitmap(bitmap);
				}
			}

			@Override
			public void loadFail(String url) {

			}

			@Override
			public void startLoad(String url) {

			}
		});
		return convertView;
	}

	/**
	 * Weekend row: the title is the trip title and the subtitle is the city name. Image handling
	 * matches the POI row.
	 */
	private View bindWeekendRow(View convertView, WeekendTravelSummaryModel row) {
		if (convertView == null) {

			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_row_quality, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_header_row_text_quality, null);
			}

		}

		final ImageView img = (ImageView) convertView.findViewById(R.id.header_img_icon);
		TextView text = (TextView) convertView.findViewById(R.id.header_txtview_districtname);
		TextView subtext = (TextView) convertView.findViewById(R.id.header_txtview_districtname_in);

		text.setText(row.title);
		subtext.setText(row.cityName);

		final String imageUrl = row.coverImage;
		int imgWidth = DeviceInfoUtil.getPixelFromDip(43);
		int imgHeight = DeviceInfoUtil.getPixelFromDip(43);

		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = imgWidth;
		params.height = imgHeight;
		img.setLayoutParams(params);

		img.setImageBitmap(ScheduleUtil.creatDefaultBitmap(convertView.getContext(), imgWidth, imgHeight));
		ScheduleUtil.loadImage(imageUrl, img, new ScheduleUtil.LoadImageCallBack() {

			@Override
			public void loadSuccess(String url, Bitmap bitmap) {
				if (bitmap != null && !bitmap.isRecycled() && imageUrl.equals(url)) {
					img.setImageBitmap(bitmap);
				}
			}

			@Override
			public void loadFail(String url) {

			}

			@Override
			public void startLoad(String url) {

			}
		});

		return convertView;
	}

	/**
	 * Weekly-pick row: uses the same pair of layouts as the weekend and destination rows. The
	 * subtitle comes from the model's subtitle.
	 */
	private View bindWeeklyRow(View convertView, WeeklyRecommendationItemModel row) {
		if (convertView == null) {

			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_row_quality, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_header_row_text_quality, null);
			}

		}

		final ImageView img = (ImageView) convertView.findViewById(R.id.header_img_icon);
		TextView text = (TextView) convertView.findViewById(R.id.header_txtview_districtname);
		TextView subtext = (TextView) convertView.findViewById(R.id.header_txtview_districtname_in);

		text.setText(row.title);
		subtext.setText(row.subtitle);

		final String imageUrl = row.coverImage;
		int imgWidth = DeviceInfoUtil.getPixelFromDip(43);
		int imgHeight = DeviceInfoUtil.getPixelFromDip(43);

		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = imgWidth;
		params.height = imgHeight;
		img.setLayoutParams(params);

		img.setImageBitmap(ScheduleUtil.creatDefaultBitmap(convertView.getContext(), imgWidth, imgHeight));
		ScheduleUtil.loadImage(imageUrl, img, new ScheduleUtil.LoadImageCallBack() {

			@Override
			public void loadSuccess(String url, Bitmap bitmap) {
				if (bitmap != null && !bitmap.isRecycled() && imageUrl.equals(url)) {
					img.setImageBitmap(bitmap);
				}
			}

			@Override
			public void loadFail(String url) {

			}

			@Override
			public void startLoad(String url) {

			}
		});

		return convertView;
	}

	/**
	 * Destination-topic row: binds title and subtitle, then loads coverImage with the same
	 * placeholder and URL-match rule.
	 */
	private View bindDestinationRow(View convertView, DestinationTopicSummaryModel row) {
		if (convertView == null) {

			if (compact) {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_row_quality, null);
			} else {
				convertView = inflater.inflate(R.layout.ctsjan_district_list_image_header_row_text_quality, null);
			}

		}

		final ImageView img = (ImageView) convertView.findViewById(R.id.header_img_icon);
		TextView text = (TextView) convertView.findViewById(R.id.header_txtview_districtname);
		TextView subtext = (TextView) convertView.findViewById(R.id.header_txtview_districtname_in);

		text.setText(row.title);
		subtext.setText(row.subtitle);

		final String imageUrl = row.coverImage;

		int imgWidth = DeviceInfoUtil.getPixelFromDip(43);
		int imgHeight = DeviceInfoUtil.getPixelFromDip(43);

		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = imgWidth;
		params.height = imgHeight;
		img.setLayoutParams(params);

		img.setImageBitmap(ScheduleUtil.creatDefaultBitmap(convertView.getContext(), imgWidth, imgHeight));
		ScheduleUtil.loadImage(imageUrl, img, new ScheduleUtil.LoadImageCallBack() {

			@Override
			public void loadSuccess(String url, Bitmap bitmap) {
				if (bitmap != null && !bitmap.isRecycled() && imageUrl.equals(url)) {
					img.setImageBitmap(bitmap);
				}
			}

			@Override
			public void loadFail(String url) {

			}

			@Override
			public void startLoad(String url) {

			}
		});

		return convertView;
	}

	/**
	 * Marker row for items that are not server models. type must equal one of the constants below,
	 * or the row gets the superclass view type and no bind method.
	 */
	public static class CardRow {
		public static final int TYPE_DISTRICT_HEADER = -1;
		public static final int TYPE_DISTRICT_CHECK = -5;
		public static final int TYPE_TEXT = -2;
		public static final int TYPE_HINT = -6;
		public static final int TYPE_LINK = -7;
		public static final int TYPE_NOTE = -8;
		
		public int type;
		public String text;
		/**
		 * Not read anywhere in this adapter.
		 */
		public long key;
	}
}
