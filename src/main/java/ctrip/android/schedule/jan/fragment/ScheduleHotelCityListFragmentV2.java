/*
 * Shows a city picker list whose data is loaded by subclasses through abstract hooks, and handles
 * incremental city-database updates. onCreate reads the list type and the preselected city from
 * the arguments, then calls initBusinessData. onCreateView wires the city view and may register
 * for incremental-update callbacks. Each onResume without a service reads the database on a worker
 * thread, then calls refreshLayout on the UI thread. A finished update either asks the user to
 * apply it now or defers it to onDestroy, and a status-bar notification shares one fixed id
 * between show and cancel.
 */
package ctrip.android.schedule.jan.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.activity.task.TaskController;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.schedule.R;
import ctrip.android.schedule.widget.ScheduleHotelCityView;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.commonview.citylist.util.CityActionListener;
import ctrip.base.logical.component.commonview.citylist.util.CityListEntity;
import ctrip.base.logical.component.controler.CitySelectController;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.database.OtherDBUtil;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.viewcache.system.LoadCacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the data via readDataFromDB, updatePageData, computeIndex, initBusinessData
 * and getCurrentLocation; this class pushes the result into the view.
 */
public abstract class ScheduleHotelCityListFragmentV2 extends CtripServiceFragment
		implements CtripExcuteDialogFragmentCallBack, CityActionListener,
		CitySelectController.CityIncrementalUpdateListener {

	protected ScheduleHotelCityView mCityView;
	protected int mCurrentType;
	protected boolean mIsDepartCity;
	/**
	 * refreshLayout hands this list and mIndexData to the view only after updatePageData(false)
	 * has run.
	 */
	public ArrayList<CityModelForCityList> mListData = new ArrayList<CityModelForCityList>();
	protected ArrayList<CityModelForCityList> mHistoryData = new ArrayList<CityModelForCityList>();
	protected ArrayList<String> mIndexData = new ArrayList<String>();
	protected CityModelForCityList mCurrentCityModel;
	protected CityModel currentLocation;
	protected boolean mShowGpsView;
	protected CityListEntity mEntity = new CityListEntity();
	/**
	 * Becomes false only when the user declines the update dialog; onDestroy then applies the
	 * pending update for mCurrentType and sets it back to true.
	 */
	protected boolean mIsIncrementUpdate = true;

	/**
	 * Held here because onCreateView passes it to the view once; a listener registered after the
	 * view exists never reaches it.
	 */
	private AbsListView.OnScrollListener scrollListener;

	/**
	 * 设置滚动监听器
	 *
	 * @param listener
	 */
	public void registerScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public ArrayList<BaseServerInterface> getServerInterfaces(String pageCode) {
		// Reads the loading layout from mCityView, so this needs onCreateView to have run first.
		ArrayList<BaseServerInterface> arrayList = new ArrayList<BaseServerInterface>();
		arrayList.add(getLoadingLayout());
		return arrayList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			// When the arguments carry this parcelable, the three values below come from
			// mExtraData instead of the arguments.
			if (null != bundle.getParcelable("CtripBussinessExchangeModel")) {
				bundle = mExtraData;
			}
			// Defaults to -1, which matches no case in doShow or registCityIncremental, so no
			// counts or notification occur.
			mCurrentType = bundle.getInt("SELECT_CITY_TYPE", -1);
			mCurrentCityModel = (CityModelForCityList) bundle.getSerializable("SELECT_CITY_SINGLE");
			mIsDepartCity = bundle.getBoolean("SELECT_CITY_TYPE_LEFT", false);
		}
		// Runs last so the subclass sees mCurrentType, mCurrentCityModel and mIsDepartCity already
		// set.
		initBusinessData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PageCode = "widget_city_list";
		View view = inflater.inflate(R.layout.schedule_hotel_city_list_layout, null);
		mCityView = (ScheduleHotelCityView) view.findViewById(2131624289);
		//注册滚动监听器
		mCityView.registerScrollListener(scrollListener);
		mCityView.setmActionListener(this);
		mCityView.setCurrentModel(mCurrentCityModel);
		// The top layout type must be set before the entity is given to the view.
		mEntity.setmTopLayoutType(4098);
		mCityView.setmEntity(mEntity);
		// Without a service, the top layout is built here; with one, prepareDataForService builds
		// it and starts the load instead.
		if (!mEntity.ismHasService()) {
			mCityView.initTopLayout();
		}
		registCityIncremental();
		return view;
	}

	public void setCurrentModel(CityModelForCityList currentModel) {
		mCityView.setCurrentModel(currentModel);

	}

	@Override
	public CityListEntity getCityListEntity() {
		return mEntity;
	}

	protected int getHotCityOffsetIndex() {
		return mCityView.getHotCityOffsetIndex();
	}

	protected abstract void readDataFromDB();

	protected abstract void updatePageData(boolean isRegisterLocationListener);

	@Override
	public void onResume() {
		super.onResume();
		// Same service check as onCreateView, so every resume reloads from the database when no
		// service drives the page.
		if (!mEntity.ismHasService()) {
			mCityView.removeProcess();
			loadDataFromDBAsync();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters first, so no update callback reaches a fragment that is being destroyed.
		CitySelectController.getInstance().removeCityIncrementalUpdateListener(this);
		cancelNotification();
		if (!mIsIncrementUpdate) {
			CitySelectController.getInstance().updateCityIncremental(mCurrentType);
			this.mIsIncrementUpdate = true;
		}
		super.onDestroy();
	}

	/**
	 * 更新城市列表和左边索引列表
	 */
	public void refreshLayout() {
		// Order matters: the subclass fills the lists first, the view receives them, and
		// computeIndex runs only after the data has been set.
		updatePageData(false);
		mCityView.setmListData(mListData);
		mCityView.setmIndexData(mIndexData);
		mCityView.setmCurrentIndexs(computeIndex());
		mCityView.updateListLayout();
		mCityView.initIndexLayout();
	}

	public BaseAdapter getListAdapter() {

		return mCityView.getmAdapter();
	}

	public void prepareDataForService() {
		mCityView.initTopLayout();
		loadDataFromDBAsync();
	}

	/**
	 * With save true, sums the pending city counts for the current type and asks before applying
	 * them; with save false, shows a notice for three seconds.
	 */
	public void doShow(boolean save) {
		if (save) {
			cancelNotification();
			LoadCacheBean cacheBean = LoadCacheBean.getInstance();
			int cityCount = 0;
			switch (mCurrentType) {
			case 4128:
				// A count of -1 is skipped rather than added, so it never lowers the sum.
				if (cacheBean.ctripCityCount != -1) {
					cityCount += cacheBean.ctripCityCount;
				}
				break;
			case 4134:
			case 4135:
				if (cacheBean.destCityCount != -1) {
					cityCount += cacheBean.destCityCount;
				}
				break;
			case 4113:
			case 4114:
			case 4117:
			case 4118:
				// Flight types add both counts: flightCityCount 12 with globalFlightCityCount -1
				// gives cityCount 12.
				if (cacheBean.flightCityCount != -1) {
					cityCount += cacheBean.flightCityCount;
				}
				if (cacheBean.globalFlightCityCount != -1) {
					cityCount += cacheBean.globalFlightCityCount;
				}
				break;
			case 4120:
			case 4121:
				if (cacheBean.railCityCount != -1) {
					cityCount += cacheBean.railCityCount;
				}
				break;
			case 4115:
			case 4116:
			case 4132:
			case 4133:
				if (cacheBean.flightCityCount != -1) {
					cityCount += cacheBean.flightCityCount;
				}
				break;
			default:
				break;
			}
			// The dialog appears only when at least one city is pending; a sum of 0 shows nothing.
			if (cityCount > 0) {

				CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
						CtripDialogType.EXCUTE, "tag_dialog_increment_tip");
				builder.setDialogContext(getResources().getString(2131296584, cityCount + ""))
						.setPostiveText(CtripBaseApplication.getInstance().getString(2131296597))
						.setNegativeText(CtripBaseApplication.getInstance().getString(2131296596))
						.setBackable(false).setSpaceable(false);
				CtripDialogManager.showDialogFragment(getFragmentManager(), builder.creat(), this,
						(CtripBaseActivityV2) getActivity());
			}
		} else {
			showNotification(CtripBaseApplication.getInstance().getString(2131296598));
			// The Handler binds to the calling thread's looper, and the notification is removed
			// after 3000 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					cancelNotification();
				}
			}, 3000);
		}
	}

	/**
	 * 返回当前城市列表类型，用于城市增量更新
	 */
	public int getCityIncrementalUpdateType() {
		return mCurrentType;
	}

	@Override
	public void onPositiveBtnClick(String tag) {
		// Applies the update at once, rebuilds the list and scrolls back to the top.
		if ("tag_dialog_increment_tip".equals(tag)) {
			this.mIsIncrementUpdate = true;
			CitySelectController.getInstance().updateCityIncremental(mCurrentType);
			refreshLayout();
			if (null != mCityView) {
				mCityView.setSelection(0);
			}
		}
	}

	@Override
	public void onNegtiveBtnClick(String tag) {
		if ("tag_dialog_increment_tip".equals(tag)) {
			// Defers the update; onDestroy applies it when the page closes.
			this.mIsIncrementUpdate = false;
		}
	}

	private CtripLoadingLayout getLoadingLayout() {
		return mCityView.getmLoadingLayout();
	}

	public abstract void getCurrentLocation();

	/**
	 * Empty hooks that subclasses may override for touches on the side index.
	 */
	public void processIndexActionDown(View view, int index) {
	}

	public void processIndexActionUp(View view, int index) {
	}

	protected void regLocationListener() {
		if (!CtripAppController.isBOOT_LOCATION_FINISH()) {
		}
	}

	/**
	 * 结束地址选择页面
	 */
	protected void finishActivity(int itemCode, CityModelForCityList cityModelForCityList) {
		// History is saved only for an itemCode other than -1 and a city whose cityID is nonzero;
		// with itemCode 3 and cityID 0, nothing is stored, but the result is still returned.
		if (-1 != itemCode && cityModelForCityList != null && cityModelForCityList.cityModel != null
				&& cityModelForCityList.cityModel.cityID != 0) {
			OtherDBUtil.insertQueryHistoryOfCity(itemCode, cityModelForCityList);
		}
		// The picked city and list type go back as RESULT_OK, and the activity finishes; a
		// detached fragment skips this.
		if (null != getActivity()) {
			Intent data = new Intent();
			data.putExtra("key_city_data", cityModelForCityList);
			data.putExtra("key_city_type", mCurrentType);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	protected abstract void initBusinessData();

	private void loadDataFromDBAsync() {
		// readDataFromDB runs off the UI thread; refreshLayout must run on it because it touches
		// the view.
		TaskController.get().executeRunnableOnThread(new Runnable() {

			@Override
			public void run() {
				readDataFromDB();
				// Skips the refresh if the fragment has been detached while the read was running.
				if (null != getActivity()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshLayout();
						}
					});
				}
			}
		});
	}

	protected abstract List<Integer> computeIndex();

	protected void registCityIncremental() {
		String message = CtripBaseApplication.getInstance().getString(2131296599);
		// Only three groups of types register, and only while the matching update is in progress;
		// any other type gets no listener and no notice.
		switch (mCurrentType) {
		case 4128:
			if (CtripAppController.isUpdatingHotelCity()) {
				showNotification(message);
				CitySelectController.getInstance().addCityIncrementalUpdateListener(this);
			}
			break;
		case 4120:
		case 4121:
			if (CtripAppController.isUpdatingTrainCity()) {
				showNotification(message);
				CitySelectController.getInstance().addCityIncrementalUpdateListener(this);
			}
			break;
		case 4134:
		case 4135:
			if (CtripAppController.isUpdatingDestCity()) {
				showNotification(message);
				CitySelectController.getInstance().addCityIncrementalUpdateListener(this);
			}
			break;
		}
	}

	private void showNotification(String message) {
		// The manager is fetched on first use; cancelNotification depends on this field being set.
		if (null == notificationManager) {
			notificationManager = (NotificationManager) CtripBaseApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent();
		PendingIntent pi = PendingIntent.getActivity(CtripBaseApplication.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification mNotify = new Notification.Builder(CtripBaseApplication.getInstance())
				.setContentTitle(getResources().getString(2131296256)).setContentText(message)
				.setContentIntent(pi).setSmallIcon(0x7f02033c).setTicker(message) // 通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis()).getNotification();
		// The notice cannot be swiped away, so it stays until cancelNotification removes it.
		mNotify.flags |= Notification.FLAG_NO_CLEAR;
		mNotify.contentIntent = pi;
		// A fixed id means a new notice replaces an older one, and cancel removes whichever one is
		// showing.
		notificationManager.notify(90474023, mNotify);
	}

	private void cancelNotification() {
		// Does nothing if no notification was ever shown, because the manager is still null.
		if (null != notificationManager) {
			notificationManager.cancel(90474023);
		}
	}

	private NotificationManager notificationManager;

}
