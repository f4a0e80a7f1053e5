package ctrip.android.schedule.module.addcard.model.citylist;

import ctrip.business.viewmodel.CityModel;

/**
 * The city of the module's newer version: the platform's city model.
 */
public class CtsCityModel extends CityModel {
}
