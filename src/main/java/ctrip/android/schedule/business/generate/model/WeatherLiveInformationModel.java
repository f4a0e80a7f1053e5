/*
 * Holds a weather name and an int temperature, which reads 0 until set.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The weather now: its name (e.g. 多云) and the temperature in °C.
 */
public class WeatherLiveInformationModel implements Serializable {
    public String weatherName = "";
    public int temperature = 0;
}
