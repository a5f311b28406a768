/*
 * Holds one item record, keeping id, nfr, ses, vapo, nop, cat, pos, type, freq, utpref and note.
 * The constructor copies them from arguments of the same name. toString prints them for logging,
 * and getters expose note, id, nop and utpref.
 */
package com.js.guide.firenze;

import android.content.Context;

public class ItemInfo {
	
	private   int     id;
	private   String  nfr; 
	private   String  ses; 
	private   String  vapo; 
	private   String  nop; 
	private   int     cat; 
	private   int     pos; 
	private   String  type; 
	private   int     freq; 
	private   int     utpref; 
	private   String  note; 
	
	/**
	 * Arguments are positional and many share the type String or int, so swapping two of them
	 * compiles without warning; only the eleven values named in the fields are kept.
	 */
	public ItemInfo(int id,
	                 String nfr,
					 String ses,
					 String vapo,
	                 String nop,
	                 int cat,
					 int pos,
					 String label,
					 String place,
					 int tank,
					 String type,
					 int frequency,
	                 int freq,
	                 int capacity,
	                 int utpref,
	                 String active,
	                 String fkCapacity,
	                 String alias,
					 String note,
	                 Context context
	                 ) {
			this.id = id;
			this.nfr = nfr;
			this.ses = ses;
			this.vapo = vapo;
			this.nop = nop;
			this.cat = cat;
			this.pos = pos;
			this.setLabel(label);
			this.setPlace(place);
			this.type = type;
			this.setFrequency(frequency);
			this.freq = freq;
			this.utpref = utpref;
			this.setAlias(alias);
			this.note = note;
		}

	public String getNote() {
		return note;
	}	
	
	public int getId() {
		return id;
	}

	public String getNop() {
		return nop;
	}

	public int getUtpref() {
		return utpref;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setCategory(int category) {
		
	}
	
	public void setNfr(String nfr) {
		this.nfr = nfr;
		
	}
	public void setSes(String ses) {
		
	}
	public void setVapo(String vapo) {
		
	}
	public void setNop(String nop) {
		this.nop = nop;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setPlace(String placePrefix) {
		
	}

	public void setFrequency(int frequency) {
		
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public void setLabel(String label) {
		
	}

	public void setUtpref(int utpref) {
		this.utpref =  utpref;	
	}

	public void setAlias(String aliasPrefix) {
		
	}

	/**
	 * Prints one "LABEL: value" line per field except note, e.g. id 7 starts the text with "ID: 7"
	 * and a newline; VAPO and NOP have no space after the colon.
	 */
	@Override
	public String toString() {

		return "ID: " + this.id + "\n" + "NFR: " + this.nfr + "\n"
				+ "SES: " + this.ses + "\n"
				+ "VAPO:" + this.vapo + "\n"
				+ "NOP:" + this.nop + "\n"
				+ "CAT: " + this.cat + "\n"
				+ "POS: " + this.pos + "\n"
				+ "TYPE: " + this.type + "\n"
				+ "Freq: " + this.freq + "\n"
				+ "UTPREF: " + this.utpref;
		
	}	
	
}
