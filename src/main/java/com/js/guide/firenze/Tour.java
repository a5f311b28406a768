/*
 * Holds one tour record in 27 private fields copied from a positional constructor. The only getter
 * is getTourutpref, and the setters write a subset of the fields. toString prints every field on
 * one line for logging.
 */
package com.js.guide.firenze;

public class Tour {

	private int id;
	private String name;
	private int kml; 
	private int style; 
	private int flagOne; 
	private int flagTwo; 
	

	private String zone; 
	private int type; 
	private String noptour; 
	private int nozone; 
	private int act;
	private String pois; 
	private int tourfreq; 

	private int tourjschoix; 
	private int tourutpref; 
	private int modif; 
	
	private int onoff; 
	private int zoom; 
	private int centre; 
	private int dist;  
	private int diff;
	private int temps; 
	private int tourmodif; 
	
	private int sens; 	
	private String ntourinit; 
	private String ntoursens1;
	private String poisinit;   
	
	/**
	 * Each argument is copied into the field of the same name in declaration order; ints and
	 * Strings mix freely, so a swapped pair of the same type compiles unnoticed. The last two
	 * arguments, alias and id3, are not stored.
	 */
	public Tour(
			int id,
			String name,
			int kml,
			int style,
			int flagOne,
			int flagTwo,
			
			String zone,
			int type,
			String noptour,
			int nozone,
			int act,
			String pois,
			int tourfreq,

			int tourjschoix,
			int tourutpref,
			int modif,
			
			int onoff,
			int zoom,
			int centre,
			int dist,
			int diff,
			int temps,
			int tourmodif,
			
			int sens,
			String ntourinit,
			String ntoursens1,
			String poisinit,
			
			String alias, 
			String id3 
			) {
		this.id = id;
		this.name = name;
		this.kml = kml;
		this.style = style;

		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		
		this.zone =  zone;
		this.type =  type;
		this.noptour =  noptour;
		this.nozone =  nozone;
		this.act =  act;

		this.pois =  pois;
		this.tourfreq =  tourfreq;

		this.tourjschoix =  tourjschoix;
		this.tourutpref =  tourutpref;

		this.modif = modif;
		
		this.onoff =  onoff;
		this.zoom =  zoom;
		this.centre =  centre;
		this.dist =  dist;

		this.diff =  diff;
		this.temps =  temps;
		this.tourmodif =  tourmodif;
		
		this.sens =  sens;
		this.ntourinit =  ntourinit;
		this.ntoursens1 =  ntoursens1;
		this.poisinit =  poisinit;
	}

	
	/**
	 * Sole read accessor; the other fields can be seen only through toString.
	 */
	public int getTourutpref() {
		return tourutpref;
	}


	public void setSens(int sens) {
		this.sens = sens;
	}

	public void setCentre(int centre) {
		this.centre = centre;
	}

	public void setDist(int dist) {
		this.dist = dist;
	}

	public void setTemps(int temps) {
		this.temps = temps;
	}

	/**
	 * Writes name, which toString prints under the key ntour.
	 */
	public void setNtour(String name) {
		this.name = name;
	}
	
	public void setKml(int kml) {
		this.kml = kml;
	}

	public void setPoisInit(String poisinit) {
		
	}

	public void setStyle(int style) {
		this.style = style;	
	}

	public void setNoptour(String noptour) {
		this.noptour = noptour;	
	}

	public void setNtourinit(String ntourinit) {
		this.ntourinit = ntourinit;	
	}

	/**
	 * Pairs with getTourutpref, the one field that can be both set and read back directly.
	 */
	public void setTourutpref(int tourutpref) {
		this.tourutpref = tourutpref;		
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}


	public void setTourjschoix(int tourjschoix) {
		this.tourjschoix = tourjschoix;	
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNtoursens1(String ntoursens1) {
		this.ntoursens1 =  ntoursens1;
		
	}

	public void setTourmodif(int tourmodif) {	
		this.tourmodif =  tourmodif;
	}

	/**
	 * Output looks like "Tour [_id=3, ntour=..., kml=..., ...]". A comma is followed by a space
	 * only before some keys, and temps prints as "temps =", so code parsing this text must allow
	 * for both.
	 */
	@Override
	public String toString() {

		return "Tour [_id=" + this.id + ", ntour=" + this.name
				+ ", kml=" + this.kml + ",style=" + this.style
				+ ",f1=" + this.flagOne + ", f2=" + this.flagTwo
				
                + ", zone=" + this.zone + ",type=" + this.type + ",noptour=" + this.noptour
                + ", nozone=" + this.nozone + ", act=" + this.act
                + ", pois=" + this.pois + ",tourfreq=" + this.tourfreq

                + ",tourjschoix=" + this.tourjschoix + ", tourutpref=" + this.tourutpref
                + ", modif=" + this.modif

                + ", onoff=" + this.onoff  + ",zoom=" + this.zoom          
                + ",centre=" + this.centre  + ", dist=" + this.dist   + ", diff=" + this.diff
                + ",temps =" + this.temps  + ",tourmodif=" + this.tourmodif

                + ", sens=" + this.sens               
                + ", ntourinit=" + this.ntourinit  + ",ntoursens1=" + this.ntoursens1  + ", poisinit=" + this.poisinit
             		+ "]";
	}

}
