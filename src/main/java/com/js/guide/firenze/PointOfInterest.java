/*
 * Holds a point of interest's id, codes, position, type, frequency, preference and comment as a
 * plain value object. The constructor takes 20 arguments but stores only 11 of them; the rest,
 * including the Context, are not kept. The setters for ses, vapo and freq do nothing, so those
 * three fields keep their constructor values. toString prints each stored field on its own
 * labelled line, for example "ID: 5" followed by "NFR: …".
 */
package com.js.guide.firenze;

import android.content.Context;

public class PointOfInterest
{

    private int id;
    private String nfr;
    private String ses;
    private String vapo;
    private String nop;
    private int cat;
    private int pos;
    private String type;
    private int freq;
    private int utpref;
    private String comment;
    

    public PointOfInterest(int id, String nfr, String ses, String vapo, String nop,int cat, int pos, String picto,String digest,int version,String type,int pictoVersion, int freq, int zcountry, int utpref, String ddebut, String dfin, String trans,String comment, Context context)
    {
            this.id=id;
            this.nfr=nfr;
            this.ses=ses;
            this.vapo=vapo;
            this.nop=nop;
            this.cat=cat;
            this.pos=pos;
            this.type=type;
            this.freq=freq;
            this.utpref=utpref;
            this.comment=comment;
            
    }

    public String getComment() {
		return comment;
	}
  
    public int getId()
    {
            return id;
    }

  public String getNop() {
		return nop;
	}

	public int getUtpref() {
		return utpref;
	}
    
    public void setComment(String comment){
        	this.comment=comment;
        }
    
    public void setId(int id){
        this.id=id;
    }


    public void setNfr(String nfr)
    {
            this.nfr=nfr;
    }
    
    public void setNop(String nop) {
		this.nop = nop;
	}
    // no-op
    public void setSes(String ses){}
    
    public void setType(String type) {
		this.type = type;
	}

    // no-op
    public void setVapo(String vapo){}
    
    public void setUtpref(int utpref) {
		this.utpref = utpref;
	}
    // no-op
    public void setFreq(int freq){}



	@Override
	public String toString(){
			return "ID: "+id+"\nNFR: "+nfr+"\nSES: "+ses+"\nVAPO:"+vapo+"\nNOP:"+nop+"\nCAT: "+cat+"\nPOS: "+pos+"\nTYPE: "+type+"\nFreq: "+freq+"\nUTPREF: "+utpref+"\nComment: "+comment;
    }

   

}
