package com.js.guide.firenze;

/**
 * One 3-hour forecast slot as Weather builds it and WeatherListAdapter shows it. The three icon
 * keys (weatherMain, weatherDescription, weatherIcon) are names in WeatherListAdapter.weatherIcons.
 * The minimum temperature and the weather id are passed but not shown.
 */
public class WeatherEntry {

private int temperature;
private int windSpeed;
private String description;
private String weatherPreImposed;
private String weatherMain;
private String weatherDescription;
private String weatherIcon;
private String date;
private int dayNum;
private int cloudiness;
private int windDirection;
private int rain;

    public WeatherEntry(int temperature,int minTemperature,int windSpeed,String description,String weatherPreImposed,String weatherMain,String weatherDescription,String weatherIcon,String date,int dayNum,int weatherId,int cloudiness,int windDirection,int rain){
        this.temperature = temperature;
        this.windSpeed = windSpeed;
        this.description = description;
        this.weatherPreImposed = weatherPreImposed;
        this.weatherMain = weatherMain;
        this.weatherDescription = weatherDescription;
        this.weatherIcon = weatherIcon;
        this.date = date;
        this.dayNum = dayNum;
        this.cloudiness = cloudiness;
        this.windDirection = windDirection;
        this.rain = rain;
    }

    public int getTemperature(){return this.temperature;}
    public int getWindSpeed(){return this.windSpeed;}
    public String getDescription(){return this.description;}
    public String getWeatherPreImposed(){return this.weatherPreImposed;}
    public String getWeatherMain(){return this.weatherMain;}
    public String getWeatherDescription(){return this.weatherDescription;}
    public String getWeatherIcon(){return this.weatherIcon;}
    public String getDate(){return this.date;}
    public int getDayNum(){return this.dayNum;}
    public int getCloudiness(){return this.cloudiness;}
    public int getWindDirection(){return this.windDirection;}
    public int getRain(){return this.rain;}
}
