/*
 * Mutable pair of a place name and an integer distance; distance is package-visible and can be
 * read directly, while name is reached only through its accessors.
 */
package com.js.guide.firenze;

/**
 * A name and its distance in metres, sorted on distance by the ...NearbySorted lookups.
 */
public class ProxyPoi
{

    private String name;
    int distance;

    public String getName() { return name; }
    public int getDistance() { return distance; }

    public void setName(String name) { this.name=name; }
    public void setDistance(int distance) { this.distance=distance; }

}
