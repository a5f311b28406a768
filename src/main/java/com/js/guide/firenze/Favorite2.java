/*
 * Plain holder for a favourite place: a name, a latitude and longitude, and an integer category,
 * read and changed through getters and setters. AddFavoriteFragment fills one and passes it to
 * DataRepository.insertFavorite.
 */
package com.js.guide.firenze;

public class Favorite2 {

private int index;
private String name;
private double latitude;
private double longitude;
/**
 * AddFavoriteFragment sets 0 for every favourite it saves.
 */
private int category;

    public Favorite2(String name,double latitude,double longitude,int category){
    	
    	this.index = index;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
    }
    
    public int getCategory(){return this.category;}
    public double getLatitude(){return this.latitude;}
    public double getLongitude(){return this.longitude;}
    public String getName(){return this.name;}
    
    public void setCategory( int category){this.category = category;
     } 
    public void setLatitude(double latitude){ this.latitude= latitude;}
    public void setLongitude( double longitude){ this.longitude= longitude;}
    public void setName(String name){ this.name= name;}
    
}
