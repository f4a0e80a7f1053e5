/*
 * Drives a hotel-name search screen: text handed to processTextChanged is debounced on a Handler,
 * searchRunnable sends a suggestion request for the current city, and serverInterface copies the
 * answer into resultHotelList, which backs HotelResultAdapter. When a search returns nothing, or
 * the city id is negative, a single row with hotelId -1 is added so the user can pick the typed
 * name itself. Tapping a real hotel row or that placeholder row hands a clone of the chosen model
 * to the registered HotelSelectListener. setSearchTopView must supply the input bar before any
 * text is processed, because processTextChanged, searchRunnable and the server callbacks all use
 * the progress and clear views it finds.
 */
package ctrip.android.schedule.jan.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.SugHotelModel;
import ctrip.android.schedule.business.generate.model.SuggestHotelModel;
import ctrip.android.schedule.business.sender.SuggestHotelSearchSender;
import ctrip.android.schedule.business.sender.cachebean.SuggestHotelSearchCacheBean;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 酒店查找
 */
public class ScheduleHotelSearchFragment extends CtripServiceFragment {

	public final String TAG = "HotelSearchFragment";

	/**
	 * City whose id gates every search: only a non-null model with a cityID of zero or more lets
	 * searchRunnable send a request or a placeholder row be chosen.
	 */
	private CityModel cityModel;
	/**
	 * Bound to the thread that constructs the fragment; searchRunnable is removed before each
	 * post, so at most one debounced search is pending at a time.
	 */
	private Handler handler = new Handler();

	protected EditText autoFixEditText;
	protected ProgressBar process;
	protected ImageView clearImage;
	/**
	 * Replaced with a fresh bean for each request; serverInterface reads the outcome from
	 * whichever bean was created last.
	 */
	private SuggestHotelSearchCacheBean suggestCacheBean;

	// 当前输入内容
	public String currentName = "";
	// 上一次搜索长度
	private int lastNameLength = 0;

	protected BaseAdapter resultAdapter;
	protected LayoutInflater inflater;

	/**
	 * Backs HotelResultAdapter; serverInterface fills it, showEmptyResult reduces it to a
	 * placeholder, and clearing or empty input empties it.
	 */
	protected ArrayList<SugHotelModel> resultHotelList = new ArrayList<SugHotelModel>(); // 搜索结果
	protected HotelSelectListener searchClickListener;
	private String cityName;

	/**
	 * Token of the request in flight, handed to ThreadStateManager to cancel that request when the
	 * text changes, then reset to empty.
	 */
	private String searchToken = ""; // 当前查询的token

	protected ListView resultList;
	protected String defaultText;// 默认的酒店名

	protected String hint = ""; // editview的hint

	protected String mNoHistory = ""; // 暂无历史记录
	protected String mClearHistory = ""; // 清除历史记录

	protected TextView searchBtn;
	protected View searchLayout;
	/**
	 * Last row picked; the listener receives clones of it, not the object itself.
	 */
	public SugHotelModel selectAutoCompleteKeywordModel; // 用户自动补充或选取的关键字

	/**
	 * Callback for a chosen row; it receives a clone of the SugHotelModel.
	 */
	public interface HotelSelectListener {
		<E> void onHotelSelected(E selectKeywordObj);
	}

	/** The newer version's name of the listener. */
	public interface SearchClickListener {
		<E> void onSearchClick(E data);
	}

	/**
	 * When text is already present and the city differs, or either name is empty, clearing
	 * currentName and lastNameLength makes processTextChanged treat the text as new and queue a
	 * search after 300 ms. The new name is stored only afterwards; it feeds the placeholder
	 * click's toasts, while the request takes its id from cityModel.
	 */
	public void setCityName(String cityName) {
		if (this.autoFixEditText != null) {
			String currentStr = this.autoFixEditText.getText().toString();
			if (!TextUtils.isEmpty(currentStr)) {
				String oldCityName = this.cityName;
				boolean isNotSameCity = TextUtils.isEmpty(oldCityName) || TextUtils.isEmpty(cityName) || !oldCityName.equals(cityName);
				if (isNotSameCity) {
					currentName = "";
					lastNameLength = 0;
					processTextChanged(currentStr);
				}
			}
		}
		this.cityName = cityName;
	}

	@Override
	public String getTagName() {
		return TAG;
	}

	/**
	 * Keeps the city model and preselected keyword; onCreate overwrites both whenever arguments
	 * are set.
	 */
	public ScheduleHotelSearchFragment(SugHotelModel selectAutoCompleteKeywordModel, String hotelName, CityModel cityModel,
			String cityName) {
		super();
		this.cityModel = cityModel;
		this.selectAutoCompleteKeywordModel = selectAutoCompleteKeywordModel;
	}

	/**
	 * The newer version's form: the arguments give the model ("suggest_hotel_model"), the hint, the
	 * text shown ("show_text") and the city ("city_model"); without a city the search is in every
	 * city (id 0), each hotel with its city.
	 */
	public ScheduleHotelSearchFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments take precedence over constructor values, and a missing city becomes an empty
		// CityModel so later reads of cityModel find an object.
		Bundle args = getArguments();
		if (args != null) {
			selectAutoCompleteKeywordModel = (SugHotelModel) args.getSerializable("suggest_hotel_model");
			hint = args.getString("hint");
			defaultText = args.getString("show_text");
			cityModel = (CityModel) args.getSerializable("city_model");
			if (cityModel == null) {
				cityModel = new CityModel();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent, so the root's layout params are not resolved against the
		// container.
		searchLayout = inflater.inflate(R.layout.schedule_hotel_search_layout, null);
		mNoHistory = CtripBaseApplication.getInstance().getString(2131298409);
		mClearHistory = CtripBaseApplication.getInstance().getString(2131298405);
		
		resultList = (ListView) searchLayout.findViewById(R.id.hotel_search_result_list);
		resultList.setOnScrollListener(onScrollListener);
		resultAdapter = new HotelResultAdapter();
		resultList.setAdapter(resultAdapter);
		// Attaches the row click listener and clears the query state, so a recreated view starts
		// with an empty query.
		buildListener();

		return searchLayout;
	}

	public void setSearchClickListener(HotelSelectListener searchClickListener) {
		this.searchClickListener = searchClickListener;
	}

	/**
	 * Wraps a SearchClickListener in a HotelSelectListener, so both overloads end in the single
	 * searchClickListener field and the last call replaces any earlier one.
	 */
	public void setSearchClickListener(final SearchClickListener searchClickListener) {
		setSearchClickListener(new HotelSelectListener() {
			@Override
			public <E> void onHotelSelected(E selectKeywordObj) {
				searchClickListener.onSearchClick(selectKeywordObj);
			}
		});
	}

	public void setSugHotelModel(SugHotelModel selectAutoCompleteKeywordModel) {
		this.selectAutoCompleteKeywordModel = selectAutoCompleteKeywordModel;
	}

	public void setCityModel(CityModel cityModel) {
		this.cityModel = cityModel;
	}

	/**
	 * Must run after onCreate, which reads defaultText, and before any text reaches
	 * processTextChanged. The views are looked up by one set of ids, with a second set used when
	 * the input is not found. Showing defaultText puts the caret at its end and switches the bar
	 * to the idle state with the clear icon visible.
	 */
	public void setSearchTopView(View searchView) {
		autoFixEditText = (EditText) searchView.findViewById(R.id.hotel_name);
		process = (ProgressBar) searchView.findViewById(R.id.hotel_search_progress);
		clearImage = (ImageView) searchView.findViewById(R.id.hotel_search_clear_text);
		if (autoFixEditText == null) {
			// The newer version's search bar (cts_layout_hotel_search).
			autoFixEditText = (EditText) searchView.findViewById(R.id.add_oneway_search_et);
			process = (ProgressBar) searchView.findViewById(R.id.add_oneway_search_progress);
			clearImage = (ImageView) searchView.findViewById(R.id.cts_clear_editbox);
		}
		clearImage.setOnClickListener(myClearClickListener);

		if (!StringUtil.emptyOrNull(defaultText)) {
			autoFixEditText.setText(defaultText);
			autoFixEditText.setSelection(defaultText.length());
			hideLoading();
		}
	}

	/**
	 * Hides the soft keyboard as soon as the list is dragged or flung; the idle state does
	 * nothing. It needs an attached activity and autoFixEditText already set.
	 */
	public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoFixEditText.getWindowToken(), 0);
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	};

	/**
	 * 清空输入按钮
	 */
	protected View.OnClickListener myClearClickListener = new View.OnClickListener() {
		// Empties the input and the rows, and through buildListener resets currentName, so the
		// next typed text counts as new and triggers a search.
		@Override
		public void onClick(View v) {
			autoFixEditText.setText("");
			autoFixEditText.requestFocus();

			resultHotelList.clear();
			resultAdapter.notifyDataSetChanged();
			buildListener();

		}
	};

	/**
	 * The spinner and the clear icon share one slot: loading shows the spinner in place of the
	 * icon, and hideLoading reverses it.
	 */
	private void showLoading() {
		clearImage.setVisibility(View.GONE);
		process.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		clearImage.setVisibility(View.VISIBLE);
		process.setVisibility(View.GONE);
	}

	/**
	 * Used when no request can be sent because the city is missing or its id is negative; leaves
	 * one placeholder row for the typed text, or no rows when that text is empty.
	 */
	private void showEmptyResult() {
		resultHotelList.clear();
		addPlaceholderResult(resultHotelList, currentName);
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * 输入框有显示文本变动的时候触发
	 */
	public void processTextChanged(String currentName) {
		// Empty text hides both the spinner and the clear icon; the rest runs only when the
		// previous text was non-empty, dropping the pending search, cancelling the request in
		// flight by its token and clearing the rows.
		if (TextUtils.isEmpty(currentName)) {
			process.setVisibility(View.INVISIBLE);
			clearImage.setVisibility(View.INVISIBLE);

			if (!this.currentName.equals(currentName)) {
				this.currentName = currentName;
				lastNameLength = 0;
				handler.removeCallbacks(searchRunnable);

				LogUtil.e("cancel 1 token==" + searchToken);
				ThreadStateManager.setThreadState(searchToken, ThreadStateEnum.cancel);
				searchToken = "";

				resultHotelList.clear();
				resetEditText();

				resultAdapter.notifyDataSetChanged();

			}

		} else {
			hideLoading();

			// Unchanged text does nothing, so repeated calls with the same string neither cancel
			// nor resend.
			if (!this.currentName.equals(currentName)) {
				this.currentName = currentName;

				// The request for the older text is cancelled through its token before a new
				// search is scheduled.
				LogUtil.e("cancel 2 token==" + searchToken);
				ThreadStateManager.setThreadState(searchToken, ThreadStateEnum.cancel);
				searchToken = "";

				handler.removeCallbacks(searchRunnable);

				// Debounce: a longer query waits 300 ms and a shorter one, or one of the same
				// length such as a replaced character, 500 ms, each post replacing the previous one.
				if (this.currentName.length() > lastNameLength) {
					// 继续搜索
					handler.postDelayed(searchRunnable, 300);
					// For example, typing "ab" after "a" waits 300 ms and sets lastNameLength to
					// 2; deleting back to "a" waits 500 ms and sets it to 1.
					lastNameLength = this.currentName.length();
				} else if (this.currentName.length() <= lastNameLength) {

					handler.postDelayed(searchRunnable, 500);
					lastNameLength = this.currentName.length();
				}

			}
		}
	}

	/**
	 * Called on view creation and from the clear button; besides attaching the row listener it
	 * resets the query state, but it does not refresh the adapter.
	 */
	public void buildListener() {
		resultList.setOnItemClickListener(itemClickListener);
		resetEditText();
	}

	/**
	 * 结果为空时添加一条按名称搜索的占位项
	 * 
	 * @param list
	 * @param hotelName
	 */
	private void addPlaceholderResult(List<SugHotelModel> list, String hotelName) {
		// Only an empty list gets the row, and only for non-empty text, so a real result set or an
		// empty query never shows it. hotelId -1 marks it for the adapter and both click
		// listeners.
		if (list != null && list.size() == 0 && !TextUtils.isEmpty(hotelName)) {
			SugHotelModel hotel = new SuggestHotelModel();
			hotel.hotelName = hotelName;
			hotel.hotelId = -1;
			list.add(hotel);
		}
	}

	/**
	 * Clears currentName and the rows without notifying the adapter; callers that need the list
	 * redrawn call notifyDataSetChanged themselves.
	 */
	public void resetEditText() {
		currentName = "";

		resultHotelList.clear();
	}

	/**
	 * Cuts only when the trimmed text exceeds 100 characters, returning the first 100 of the
	 * trimmed text; shorter input comes back untrimmed, so "  spa  " keeps its spaces.
	 */
	private String truncateHotelName(String hotelName) {
		// 最长允许100字符
		if (hotelName.trim().length() > 100) {
			hotelName = hotelName.trim().substring(0, 100);
		}
		return hotelName;
	}

	/**
	 * 酒店查询结果
	 */
	class HotelResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resultHotelList.size();
		}

		@Override
		public Object getItem(int position) {
			return resultHotelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and each branch below sets the visibility of both the placeholder
			// part and the hotel part, so a reused view never shows both.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.schedule_hotel_search_item, null);
			}
			View hotelView = convertView.findViewById(R.id.hotel_item_info);
			final ImageView imageView = ((ImageView) convertView.findViewById(R.id.hotel_item_image));
			TextView nameText = ((TextView) convertView.findViewById(R.id.hotel_item_name));
			TextView circleName = ((TextView) convertView.findViewById(R.id.hotel_item_circle));
			View padView = convertView.findViewById(R.id.hotel_item_pad);
			TextView padText = ((TextView) convertView.findViewById(2131624461));

			SugHotelModel hotelInfo = resultHotelList.get(position);
			final String name = hotelInfo.hotelName;
			final String circle = hotelInfo.businessCircle;
			final long hotelId = hotelInfo.hotelId;
			final String smallImageUrl = hotelInfo.smallImage;

			// Placeholder row: shows a search-by-name line built from the city name and the typed
			// text instead of hotel details.
			if (-1 == hotelId) {
				padView.setVisibility(View.VISIBLE);
				hotelView.setVisibility(View.GONE);
				padText.setText(getString(R.string.schedule_hotel_search_by_name, (cityModel != null ? cityModel.cityName : "") + name));
				// The position is stored as the tag because placeholderClickListener reads it back
				// to find the row; the list's item click listener ignores placeholder rows.
				padView.setTag(position);
				padView.setOnClickListener(placeholderClickListener);

			} else {
				padView.setVisibility(View.GONE);
				hotelView.setVisibility(View.VISIBLE);
				if (!StringUtil.emptyOrNull(name)) {
					nameText.setText(name);
				} else {
					nameText.setText(" ");
				}
				if (!StringUtil.emptyOrNull(circle)) {
					circleName.setText(circle);
				} else {
					circleName.setText(" ");
				}

				// 获取图片
				int smallImageWidth = DeviceInfoUtil.getPixelFromDip(43);
				int smallImageHeight = DeviceInfoUtil.getPixelFromDip(43);

				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				layoutParams.width = smallImageWidth;
				layoutParams.height = smallImageHeight;
				imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(ScheduleUtil.creatDefaultBitmap(convertView.getContext(), smallImageWidth, smallImageHeight));

				ScheduleUtil.loadImage(smallImageUrl, imageView, new ScheduleUtil.LoadImageCallBack() {

					@Override
					public void loadSuccess(String tag, Bitmap map) {
						// Applies the bitmap only if it is not recycled and the callback's tag
						// equals the URL this call asked for.
						if (map != null && !map.isRecycled() && smallImageUrl.equals(tag)) {
							imageView.setImageBitmap(map);
						}
					}

					@Override
					public void loadFail(String tag) {
					}

					@Override
					public void startLoad(String tag) {
					}
				});
			}

			return convertView;
		}

	}

	private View.OnClickListener placeholderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A placeholder can be chosen only with a city whose id is zero or more; otherwise a
			// toast names cityName when it is known, or shows the empty-city message.
			if (cityModel == null || cityModel.cityID < 0) {
				if (!TextUtils.isEmpty(cityName)) {
					CommonUtil.showToast(getString(R.string.schedule_hotel_city_not_supported, cityName));
				} else {
					CommonUtil.showToast(getString(R.string.schedule_hotel_city_empty));
				}
				return;
			}

			Object tag = v.getTag();
			if (tag != null) {

				// The tag set in getView gives the row; its name is shortened in the list's own
				// object before a clone goes to the listener.
				Integer position = (Integer) tag;
				selectAutoCompleteKeywordModel = resultHotelList.get(position);
				selectAutoCompleteKeywordModel.hotelName = truncateHotelName(selectAutoCompleteKeywordModel.hotelName);
				if (searchClickListener != null) {
					searchClickListener.onHotelSelected(selectAutoCompleteKeywordModel.clone());
				}

			}
		}
	};

	private BaseServerInterface serverInterface = new BaseServerInterface() {

		@Override
		public void bussinessSuccess(String receiverAction, ResponseModel mod, boolean isFromCache) {
			// Answers arriving while the fragment is not visible are dropped, leaving the loading
			// state as it is.
			if (!isVisible()) {
				return;
			}

			if (suggestCacheBean != null) {

				// A result of 0 means success: the rows are replaced by the returned hotels, plus
				// the placeholder when none came back. Any other code keeps the old rows and shows
				// resultMessages.
				if (suggestCacheBean.result == 0) {
					List<SugHotelModel> results = suggestCacheBean.suggestHotelList;
					resultHotelList.clear();
					Iterator<SugHotelModel> iterator = results.iterator();
					while (iterator.hasNext()) {
						SugHotelModel hotel = iterator.next();
						resultHotelList.add(hotel);
					}

					addPlaceholderResult(resultHotelList, currentName);
					resultAdapter.notifyDataSetChanged();
					hideLoading();

				} else {
					hideLoading();
					Toast.makeText(getActivity(), suggestCacheBean.resultMessages, Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		public void bussinessStar(SenderResultModel sendResultModel) {

		}

		@Override
		public void bussinessFail(String receiverAction, ResponseModel mod, boolean isFromCache) {
			// Failure shows the server's error text when there is one, otherwise a fixed retry
			// message.
			hideLoading();
			if (mod != null && !StringUtil.emptyOrNull(mod.getErrorInfo())) {
				CommonUtil.showToast(mod.getErrorInfo());
			} else {
				CommonUtil.showToast("加载失败，请稍候再试");
			}
		}

		@Override
		public void bussinessCancel(String tag, ResponseModel mod) {

		}

	};

	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler after the debounce delay with the latest currentName, shortened
			// to at most 100 characters.
			final int cityId = cityModel != null ? cityModel.cityID : -1;
			if (cityModel != null && cityModel.cityID >= 0) {
				suggestCacheBean = new SuggestHotelSearchCacheBean();
				SenderResultModel resultModel = SuggestHotelSearchSender.getInstance().sendGetSuggestHotelList(suggestCacheBean,
						truncateHotelName(currentName), cityId);
				// A null result sends nothing and leaves the bar unchanged. Otherwise the token is
				// kept so a later text change can cancel this request, and serverInterface is
				// attached to receive the answer.
				if (resultModel != null) {
					searchToken = resultModel.getToken();
					showLoading();
					CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
					builder.setJumpFirst(false).setViewData(suggestCacheBean);
					CtripBussinessExchangeModel model = builder.create();
					model.addServerInterface(serverInterface);
					CtripServerManager.getTargetNow(model, ScheduleHotelSearchFragment.this, (CtripBaseActivityV2) getActivity());
				}

			} else {
				showEmptyResult();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 选择的是一个酒店
			if (-1 != resultHotelList.get(position).hotelId) {
				CtripActionLogUtil.logCode("c_click_hotelsearch_hotel_info");
				selectAutoCompleteKeywordModel = resultHotelList.get(position);
				if (searchClickListener != null) {
					searchClickListener.onHotelSelected(selectAutoCompleteKeywordModel.clone());
				}
			}

		}
	};

}
