/*
 * Holds a day's label, day and night weather names, two whole-degree temperatures and an icon;
 * temperatures are ints, so a fresh instance reads 0 °C rather than missing.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One forecast day: its name as shown (e.g. 明天), the day's and the night's weather and
 * temperature (°C), and the day weather's icon URL.
 */
public class WeatherForecastInformationModel implements Serializable {
    public String forecastDateName = "";
    public int dayTemperature = 0;
    public String dayWeatherName = "";
    public int nightTemperature = 0;
    public String nightWeatherName = "";
    public String dayWeatherIcon = "";
}
