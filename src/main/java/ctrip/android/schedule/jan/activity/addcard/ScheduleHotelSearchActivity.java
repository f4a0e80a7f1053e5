/*
 * Lets the user pick a hotel, either from suggestions in ScheduleHotelSearchFragment or from a
 * stored history of up to five earlier picks, and adds it to the schedule as a card. Typed text
 * goes from the watcher to the fragment, and a pick from either source fills selectedHotel,
 * keyword and the selected city fields. A hotelId of -1 goes straight to the check-in/check-out
 * calendar; any other id first shows ScheduleAddSearchCityDialog, whose add button opens the
 * calendar. Choosing dates calls submitAddCard, which sends the add request and, on success,
 * returns to the home activity to locate the new card.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.schedule.R;
import ctrip.android.schedule.base.ScheduleBaseActivity;
import ctrip.android.schedule.business.generate.model.SuggestHotelModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.common.CtsAppMgr;
import ctrip.android.schedule.jan.fragment.ScheduleAddSearchCityDialog;
import ctrip.android.schedule.jan.fragment.ScheduleHotelSearchFragment;
import ctrip.android.schedule.module.addcard.model.citylist.CtsCityModel;
import ctrip.android.schedule.util.CtsActionLogUtil;
import ctrip.android.schedule.util.CtsCollectionUtil;
import ctrip.android.schedule.util.CtsConvertUtils;
import ctrip.android.schedule.util.CtsDateUtil;
import ctrip.android.schedule.util.CtsFragmentManager;
import ctrip.android.schedule.util.CtsToast;
import ctrip.android.schedule.util.ScheduleUtilV2;
import ctrip.android.schedule.util.preference.SchedulePreference;
import ctrip.android.schedule.widget.dialog.calendar.ScheduleCalendarViewBase;
import ctrip.business.sotp.CtripBussinessExchangeModel;
import ctrip.business.sotp.CtripServerManager;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.imm.CtripInputMethodManager;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleHotelSearchActivity extends ScheduleBaseActivity implements View.OnClickListener {
	private EditText searchInput;//模糊查询输入框
	private TextView cancelButton;//返回button
	private View searchContainer, searchTopView;
	private View historyContainer;
	private LinearLayout historyListLayout;
	private View clearButton;

	private ScheduleHotelSearchFragment searchFragment;
	private ScheduleAddSearchCityDialog addCityDialog;
	private String keyword = "";//搜索关键词

	/**
	 * Holds the history stored in SchedulePreference under hotelHistoryKey; refreshHistoryViews
	 * reloads it before building the rows.
	 */
	private ArrayList<SuggestHotelModel> hotelHistory = new ArrayList<>();
	protected TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so input of only spaces hides the clear button and reaches the fragment as
			// an empty key.
			String key = s.toString().trim();
			if (TextUtils.isEmpty(key)) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
			if (searchFragment != null) {
				searchFragment.processTextChanged(key);
			}
		}
	};
	private CtripBaseActivity ctripActivity;
	private ScheduleCalendarViewBase calendarView;
	String hotelHistoryKey = "CTS_KEY_ADD_CARD_HOTEL_NAME";
	String selectedCityName = null;
	/**
	 * -1 means no city is chosen; submitAddCard sends only ids of 0 or more.
	 */
	int selectedCityId = -1;
	private CtsCityModel cityModel = null;
	/**
	 * Hotel the card is built from, set by a history tap or a suggestion click and read by
	 * showAddCityDialog and submitAddCard.
	 */
	private SuggestHotelModel selectedHotel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ctripActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cts_layout_hotel_search);

		searchTopView = findViewById(R.id.add_oneway_search_layout);
		searchContainer = findViewById(R.id.schedule_hotel_search_content);
		clearButton = findViewById(R.id.cts_clear_editbox);
		searchInput = (EditText) findViewById(R.id.add_oneway_search_et);
		cancelButton = (TextView) findViewById(R.id.add_oneway_search_cancel);
		historyContainer = findViewById(R.id.add_oneway_search_normal_layout);
		historyListLayout = (LinearLayout) findViewById(R.id.add_oneway_search_history_list_layout);

		searchInput.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		searchInput.addTextChangedListener(searchTextWatcher);
		setupSearchPanel();
		CtripInputMethodManager.showSoftInput(searchInput);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (searchInput != null) {
			CtripInputMethodManager.hideSoftInput(searchInput);
		}
	}

	private void setupSearchPanel() {
		showSearchFragment();
		refreshHistoryViews();
	}

	/**
	 * Rebuilds the history list from preferences on every call: old rows are removed first so
	 * repeated calls do not stack copies, and the whole section is hidden when nothing is stored.
	 */
	private void refreshHistoryViews() {
		hotelHistory = loadHotelHistory();
		historyListLayout.removeAllViews();
		if (hotelHistory.size() == 0) {
			historyContainer.setVisibility(View.GONE);
		} else {
			historyContainer.setVisibility(View.VISIBLE);
			for (SuggestHotelModel hotelModel : hotelHistory) {
				TextView item = createHistoryItem(hotelModel.hotelName, this);
				// The row keeps its model as its tag, so the click handler reads the hotel back
				// from the clicked view.
				item.setTag(hotelModel);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CtsActionLogUtil.logCode("c_addtrip_search_hotel_history_click");
						selectedHotel= (SuggestHotelModel) v.getTag();
						keyword = selectedHotel.hotelName;
						selectedCityName = selectedHotel.cityName;
						selectedCityId = selectedHotel.cityId;
						CtripInputMethodManager.hideSoftInput(searchInput);
						// A hotel with id -1 has no hotel record to confirm, so it skips the city
						// dialog and goes to the calendar.
						if (-1 == selectedHotel.hotelId) {
							showCalendar();
						} else {
							showAddCityDialog();
						}
					}
				});
				historyListLayout.addView(item, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public TextView createHistoryItem(String name, Context context) {
		TextView item = new TextView(context);
		item.setText(name);
		item.setTextColor(Color.parseColor("#E5FFFFFF"));
		item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		item.setPadding(0, DeviceInfoUtil.getPixelFromDip(9), 0, DeviceInfoUtil.getPixelFromDip(14));
		return item;
	}

	/**
	 * Builds a new search fragment whose starting model carries the current keyword and id -1, and
	 * replaces the content container with it; an empty or null keyword is passed as the empty
	 * string.
	 */
	private void showSearchFragment() {
		if (StringUtil.emptyOrNull(keyword))
			keyword = "";
		String hint = getResources().getString(R.string.cts_hotel_search_hint);
		SuggestHotelModel model = new SuggestHotelModel();
		model.hotelName = keyword;
		model.hotelId = -1;
		searchFragment = new ScheduleHotelSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("suggest_hotel_model", model);
		bundle.putString("hint", hint);
		bundle.putSerializable("city_model", cityModel);
		bundle.putString("show_text", model.hotelName);
		searchFragment.setArguments(bundle);
		searchFragment.setSearchTopView(searchTopView);
		searchFragment.setSearchClickListener(hotelSelectListener);
		if (getSupportFragmentManager() != null) {
			clearButton.setVisibility(View.GONE);
			CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(),
					searchFragment, searchFragment.getTagName(), R.id.schedule_hotel_search_content);
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_oneway_search_et) {
			searchInput.requestFocus();
		} else if (v.getId() == R.id.add_oneway_search_cancel) {
			finish();
		}
	}


	private ScheduleHotelSearchFragment.SearchClickListener hotelSelectListener=new ScheduleHotelSearchFragment.SearchClickListener() {
		@Override
		public <E> void onSearchClick(E data) {
			// Data of other types is ignored. A suggestion pick is saved to history and the list
			// rebuilt before the next step, so it shows at the top of the history.
			if(data instanceof SuggestHotelModel) {
				CtsActionLogUtil.logCode("c_hotel_date");
				selectedHotel =(SuggestHotelModel) data;
				keyword = selectedHotel.hotelName;
				selectedCityName = selectedHotel.cityName;
				selectedCityId = selectedHotel.cityId;
				saveHotelHistory(selectedHotel);
				refreshHistoryViews();
				CtripInputMethodManager.hideSoftInput(searchInput);
				if (-1 == selectedHotel.hotelId) {
					showCalendar();
				} else {
					showAddCityDialog();
				}
			}
		}
	};

	/**
	 * Keeps at most five entries, newest first, and ignores a hotel whose name is already stored.
	 * With five saved, the size check drops the last one and the new hotel goes to index 0,
	 * leaving five again. The local list hides the field of the same name, so the field changes
	 * only when refreshHistoryViews reloads it.
	 */
	private void saveHotelHistory(SuggestHotelModel model) {
		if (null != model) {
			ArrayList<SuggestHotelModel> hotelHistory = loadHotelHistory();
			for (SuggestHotelModel favorite : hotelHistory) {
				if (favorite.hotelName.equals(model.hotelName)) {
					return;
				}
			}
			if (hotelHistory.size() > 4) {
				hotelHistory.remove(hotelHistory.size() - 1);
			}
			hotelHistory.add(0, model);
			SchedulePreference.getInstance().setString(hotelHistoryKey, CtsConvertUtils.toJSONString(hotelHistory));
		}
	}

	/**
	 * Always returns a new list; when the stored string is empty or parses to no items, the list
	 * is empty, which refreshHistoryViews treats as no history.
	 */
	private ArrayList<SuggestHotelModel> loadHotelHistory() {
		String val = SchedulePreference.getInstance().getString(hotelHistoryKey, "");
		List<SuggestHotelModel> planList = CtsConvertUtils.parseArray(val, SuggestHotelModel.class);
		ArrayList<SuggestHotelModel> filteredPlans = new ArrayList<>();
		if (CtsCollectionUtil.isNotEmpty(planList)) {
			filteredPlans.addAll(planList);
		}
		return filteredPlans;
	}


	/**
	 * 弹出所选酒店的城市确认框，点击添加后选择入住日期
	 */
	private void showAddCityDialog() {
		if (selectedHotel != null) {
			addCityDialog = new ScheduleAddSearchCityDialog();
			Bundle bundle = new Bundle();
			bundle.putSerializable("suggest_hotel_model", selectedHotel);
			addCityDialog.setArguments(bundle);
			addCityDialog.setOnAddButtonClick(new ScheduleAddSearchCityDialog.OnAddButtonClickListener() {
				@Override
				public void onAddButtonClick() {
					showCalendar();
				}
			});
			try {
				FragmentManager fm = getSupportFragmentManager();
				// executePendingTransactions runs the show at once; an exception from the fragment
				// manager is caught and the dialog is then not shown.
				CtsFragmentManager.showFragment(fm, addCityDialog, "ScheduleAddSearchCityDialog", R.id.hotel_search_pop_container);
				fm.executePendingTransactions();
			} catch (Exception exception) {

			}
		}
	}

	/**
	 * Opens a two-date calendar in the popup container. Auto-cancel on OK is off, so the calendar
	 * stays open until a successful add dismisses it in submitAddCard.
	 */
	private void showCalendar() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("NEED_CALCU_TRIP", true);
		bundle.putBoolean("NEED_DOUBLE_DATE", true);
		calendarView = ScheduleCalendarViewBase.newInstance(bundle);
		calendarView.setPressOkAutoCancel(false);
		calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
			@Override
			public void onCalendarSelected(Calendar calendar, int trip) {
				CtsActionLogUtil.logCode("c_add_hotel_card");
				// Adds trip days to the check-in date: check-in on the 10th with trip 2 gives a
				// check-out date of the 12th.
				Calendar checkOutDate = DateUtil.calculateCalendar(calendar, Calendar.DATE, trip);
				submitAddCard(calendar, checkOutDate);
			}
		});
		calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
			@Override
			public String getPrompt(Calendar begin, Calendar end) {
				return buildPromptMessage(begin, end);
			}

			@Override
			public String getToast(Calendar begin, Calendar end) {
				return buildToastMessage(begin, end);
			}
		});
		try {
			ScheduleCalendarViewBase.showFragmentAnim(ctripActivity.getSupportFragmentManager(), calendarView,
					"ScheduleCalendarViewBase", R.id.hotel_search_pop_container);
		} catch (Exception e) {
			LogUtil.d("");
		}
	}

	/**
	 * Picks the text for the three selection stages: no date yet, check-in only (shown as month
	 * and day), or both dates.
	 */
	private String buildPromptMessage(Calendar begin, Calendar end) {
		String prompt;
		if (begin == null) {
			prompt = getResources().getString(R.string.schedule_add_hotel_choose_checkin_date_prompt);
		} else if (end == null) {
			String startStr = CtsDateUtil.getCalendarStrBySimpleDateFormat(begin.getTimeZone(),
					begin, "M月d日");
			prompt = getResources().getString(R.string.schedule_add_hotel_choose_checkout_date_prompt, startStr);
		} else {
			String startStr = CtsDateUtil.getCalendarStrBySimpleDateFormat(begin.getTimeZone(),
					begin, "M月d日");
			String endStr = CtsDateUtil.getCalendarStrBySimpleDateFormat(end.getTimeZone(),
					end, "M月d日");
			prompt = getResources().getString(R.string.schedule_add_hotel_choose_trip_date_prompt, startStr, endStr);
		}
		return prompt;
	}

	/**
	 * Only the first two stages have a toast; once both dates are chosen the toast text is empty.
	 */
	private String buildToastMessage(Calendar begin, Calendar end) {
		String toast;
		if (begin == null) {
			toast = getResources().getString(R.string.schedule_add_hotel_choose_checkin_date_toast);
		} else if (end == null) {
			toast = getResources().getString(R.string.schedule_add_hotel_choose_checkout_date_toast);
		} else {
			toast = "";
		}
		return toast;
	}

	/**
	 * 酒店到达加卡
	 */
	private void submitAddCard(Calendar checkInTime, Calendar checkOutTime) {
		AnalysisTravelViewModel model = new AnalysisTravelViewModel();
		// An id of -1 sends a text-only card (bizType 21, subBizType 2101) named by the hotel
		// text. Any other id sends a hotel card (3, 3) identified by the id, with an empty or null
		// name replaced by an empty string.
		if (selectedHotel.hotelId == -1) {
			model.bizType = 21;
			model.subBizType = 2101;
			model.itemName = selectedHotel.hotelName;
		} else {
			model.bizType = 3;
			model.subBizType = 3;
			model.itemIdentity = String.valueOf(selectedHotel.hotelId);
			model.itemName = StringUtil.emptyOrNull(selectedHotel.hotelName) ?"" : selectedHotel.hotelName;
		}
		// The default city id -1 and an empty city name are left off the model.
		if (selectedCityId >= 0) {
			model.arriveCityId = selectedCityId;
		}

		if (!TextUtils.isEmpty(selectedCityName)) {
			model.arriveCityName = selectedCityName;
		}

		TimeZone timeZone = TimeZone.getDefault();
		Date inTime = null;
		if (checkInTime != null) {
			inTime = checkInTime.getTime();
		}
		Date outTime = null;
		if (checkOutTime != null) {
			outTime = checkOutTime.getTime();
		}
		// Both dates are formatted in the device default zone, whose id goes with the request;
		// arriveDate takes the check-out date and departDate the check-in date.
		model.arriveDate = CtsDateUtil.getCalendarStrBySimpleDateFormat(timeZone, outTime, "yyyyMMddHHmmss");
		model.departDate = CtsDateUtil.getCalendarStrBySimpleDateFormat(timeZone, inTime, "yyyyMMddHHmmss");
		String timeZoneId = CtsDateUtil.getTimeZoneID(timeZone);
		SenderResultModel senderResultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(timeZoneId, model, null);
		final CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
		// The request cannot be cancelled and shows a cover, progress text and error info while it
		// runs.
		builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText("添加中")
				.setbShowCover(true).setbShowProcess(true);

		CtripBussinessExchangeModel bussinessExchangeModel = builder.create();
		bussinessExchangeModel.addServerInterface(new BaseServerInterface() {

			@Override
			public void bussinessStar(SenderResultModel senderResultModel) {
			}

			@Override
			public void bussinessSuccess(String responseJson, ResponseModel responseModel, boolean isAsynRequest) {
				if (addCityDialog != null) {
					addCityDialog.dismissSelf();
				}
				if (null != calendarView) {
					calendarView.dismissSelf();
				}

				// A cache result of 1 is shown as a failed add even though the call returned
				// success; it is reset to 0 first, so the next add does not see it.
				if (MyTravelListCacheBean.getInstance().currentResult == 1) {
					MyTravelListCacheBean.getInstance().currentResult = 0;
					CtsToast.showToast("添加失败");
				} else {
					// CLEAR_TOP returns to the home activity already in the stack, and the action
					// plus smartTripID tell it which card to locate.
					Intent intent = new Intent(ctripActivity, CtsAppMgr.getCtripHomeActivityClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("ctrip.android.schedule.action.locateCard");
					intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
					ScheduleHotelSearchActivity.this.startActivity(intent);
					ScheduleHotelSearchActivity.this.finish();
				}
			}

			@Override
			public void bussinessFail(String s, ResponseModel responseModel, boolean b) {
				// On failure the shared add-card error tip is shown, and the calendar and dialog
				// stay open for another try.
				ScheduleUtilV2.showAddCardErrorInfoTip(ScheduleHotelSearchActivity.this, responseModel);
			}

			@Override
			public void bussinessCancel(String s, ResponseModel responseModel) {

			}
		});

		CtripServerManager.getTargetNow(bussinessExchangeModel, null, ctripActivity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (calendarView != null && calendarView.isVisible()) {
			calendarView.dismissSelfAnim();
			result = true;
		} else if (addCityDialog != null && addCityDialog.isVisible()) {
			addCityDialog.dismissSelfAnim();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
