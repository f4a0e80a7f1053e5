/*
 * Holds the flight or train results of a manual add-card search and turns them into TravelListItem
 * rows.
 */
package ctrip.android.schedule.jan.business.sender.cachebean;

import ctrip.android.schedule.business.generate.model.SchTrainItemInformationModel;
import ctrip.android.schedule.business.generate.model.TravelFlightSegmentInformationModel;
import ctrip.android.schedule.model.TravelListItem;
import ctrip.viewdata.PageCacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部临时参数缓存类，保存了加卡手动添加的搜索结果列表参数信息
 */
public class AddCardCahcheBean extends PageCacheBean {
    public List<TravelFlightSegmentInformationModel> flightSegmentList;
    public List<SchTrainItemInformationModel> trainInfoList;

    /**
     * Flights take precedence: a non-null flightSegmentList, even an empty one, means
     * trainInfoList is ignored. For example, an empty flight list and three trains give zero rows,
     * and both lists null gives an empty list.
     */
    public ArrayList<TravelListItem> makeTravelList(){
        ArrayList<TravelListItem> list = new ArrayList<>();
        if(flightSegmentList != null){
            for(TravelFlightSegmentInformationModel flightSegment: flightSegmentList){
                list.add(new TravelListItem(flightSegment));
            }
        }else if(trainInfoList != null){
            for(SchTrainItemInformationModel trainItemInformationModel: trainInfoList){
                list.add(new TravelListItem(trainItemInformationModel));
            }
        }
        return list;
    }
}
