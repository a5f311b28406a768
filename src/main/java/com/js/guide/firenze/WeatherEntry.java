/*
 * Read-only snapshot of one forecast slot: the constructor copies twelve of its fourteen arguments
 * into private fields, and the getters return them unchanged. There are no setters, so a changed
 * forecast means building a new entry.
 */
package com.js.guide.firenze;

/**
 * One 3-hour forecast slot as Weather builds it and WeatherListAdapter shows it. The three icon
 * keys (skyIcon, windIcon, temperatureIcon) are names in WeatherListAdapter.weatherIcons.
 * The minimum temperature and the weather id are passed but not shown.
 */
public class WeatherEntry {

private int temperature;
private int windSpeed;
private String description;
private String weatherGroup;
private String skyIcon;
private String windIcon;
private String temperatureIcon;
/**
 * The date string and dayOfWeek are stored independently; nothing here checks that they agree.
 */
private String date;
private int dayOfWeek;
private int cloudiness;
private int windDirection;
private int rain;

    /**
     * minTemperature, the second argument, and weatherId, the eleventh, are accepted but never
     * stored, so no getter can return them. The rest map one to one in order, and adjacent ints
     * such as cloudiness, windDirection and rain are stored swapped without complaint if they are
     * passed misordered.
     */
    public WeatherEntry(int temperature,int minTemperature,int windSpeed,String description,String weatherGroup,String skyIcon,String windIcon,String temperatureIcon,String date,int dayOfWeek,int weatherId,int cloudiness,int windDirection,int rain){
        this.temperature = temperature;
        this.windSpeed = windSpeed;
        this.description = description;
        this.weatherGroup = weatherGroup;
        this.skyIcon = skyIcon;
        this.windIcon = windIcon;
        this.temperatureIcon = temperatureIcon;
        this.date = date;
        this.dayOfWeek = dayOfWeek;
        this.cloudiness = cloudiness;
        this.windDirection = windDirection;
        this.rain = rain;
    }

    public int getTemperature(){return this.temperature;}
    public int getWindSpeed(){return this.windSpeed;}
    public String getDescription(){return this.description;}
    public String getWeatherGroup(){return this.weatherGroup;}
    public String getSkyIcon(){return this.skyIcon;}
    public String getWindIcon(){return this.windIcon;}
    public String getTemperatureIcon(){return this.temperatureIcon;}
    public String getDate(){return this.date;}
    public int getDayOfWeek(){return this.dayOfWeek;}
    public int getCloudiness(){return this.cloudiness;}
    public int getWindDirection(){return this.windDirection;}
    public int getRain(){return this.rain;}
}
