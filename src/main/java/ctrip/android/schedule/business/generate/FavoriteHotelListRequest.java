package ctrip.android.schedule.business.generate;

/**
 * Asks for the signed-in user's favourite hotels.
 */
public class FavoriteHotelListRequest {
}
