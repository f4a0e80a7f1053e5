/*
 * Holds the spot, a list of tickets, an amount, three page URLs and the review entry; the spot,
 * list and review model are all created with the instance, so a card with no tickets iterates an
 * empty list.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ticket part of a scenic-spot card (9 other than 901): the spot, the tickets, the amount and
 * the pages (rebooking, order detail, the spot's own page), and the review entry.
 */
public class TravelTicketTripInformationModel implements Serializable {
    public ScenicSpotInformationModel scenicSpotInfoModel = new ScenicSpotInformationModel();
    public ArrayList<TravelTicketInformationModel> ticketInfoList = new ArrayList<TravelTicketInformationModel>();
    public String displayAmount = "";
    public String rebookingUrl = "";
    public String orderDetailUrl = "";
    public String detailUrl = "";
    public CommentWrittingInformationModel commentWrittingModel = new CommentWrittingInformationModel();
}
