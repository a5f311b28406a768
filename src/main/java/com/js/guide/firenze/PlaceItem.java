/*
 * Mutable holder for one place record: names in two languages, codes, category, position,
 * frequency, user preference, picture count, sort order, image URL and description. The
 * constructor fills the fields, and plain getters and setters read and replace them. The
 * on…Changed methods have empty bodies, and no setter calls them. toString gives a multi-line
 * summary for logging.
 */
package com.js.guide.firenze;

public class PlaceItem {

	private int itemId;
	private String nameFr;
	private String session;
	private String nitCode;
	private String nopCode;
	private int category = 0;
	private int position;
	private String nameEn;
	private int frequency;
	private int userPreference;
	private String imageUrl;
	private String description;
	private int pictureCount;
	private int version;
	private int sortOrder;

	/**
	 * Of the 26 parameters, only those whose names match a field are copied; the suffixed
	 * duplicates, the reserved values and validDate are not kept.
	 */
	public PlaceItem(int itemId, String nameFr, String session, String nitCode, String nopCode,
	                 int category, int position, String nameEn, int frequency, int reserved1,
	                 int userPreference, String session1, String nopCode1, String description,
					 String nitCode1, String nameFr1, int pictureCount, int reserved2,
					 String nopCode2, int reserved3, int reserved4, int sortOrder,
					 String imageUrl, int userPreference1, int category1, String validDate)
	{
		this.itemId = itemId;
		this.nameFr = nameFr;
		this.session = session;
		this.nitCode = nitCode;
		this.nopCode = nopCode;
		this.category = category;
		this.position = position;
		this.nameEn = nameEn;
		this.frequency = frequency;
		this.userPreference = userPreference;
		this.description = description;
		this.pictureCount = pictureCount;
		this.sortOrder = sortOrder;
		this.imageUrl = imageUrl;
		this.version = version;
	}

    public void setPosition(int position) {
    	this.position = position;
    }

	/**
	 * Like every other on…Changed method here, it has an empty body, so calling it changes
	 * nothing.
	 */
	public void onPositionChanged(int position){

	}


	public void setSession(String session) {
	    this.session = session;
	}

	public void onSessionChanged(String session){

    }

	public void setUserPreference(int userPreference) {
		this.userPreference = userPreference;
	}

	public void onSortChanged(int userPreference){

	}


	public String getDescription() {
		return description;
	}

	// GETTERS

	public int getItemId() {
		return itemId;
	}

	/**
	 * Same value as getItemId; both read itemId.
	 */
	public int getId() {
		return itemId;
	}

	public void onVersionChanged(int version){

	}


	public String getImageUrl() {
		return imageUrl;
	}


	public void onImageChanged(String imageUrl){

	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getNameFr() {
		return nameFr;
	}

	public void onLabelChanged(String fr){  }

	public String getNopCode() {
		return nopCode;
	}

	public String getSession() {
    return session;}

	public int getUserPreference() {
		return userPreference;
	}

	public void onNoteChanged(String not){

	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void onCategoryChanged(int category){

	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setPictureCount(int pictureCount) {
		this.pictureCount = pictureCount;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public void setNameFr(String nameFr) {
		this.nameFr = nameFr;
	}

	public void setNitCode(String nitCode) {
		this.nitCode = nitCode;
	}

	public void onUrlChanged(String code){
	}

	public void setNopCode(String nopCode) {
		this.nopCode = nopCode;
	}


	@Override
	public String toString() {
		// One tagged field per line; description, imageUrl, sortOrder and version are left out.
		return "ID: " + itemId
				+ "\n" + "NFR: " + nameFr
				+ "\n" + "SES: " + session
				+ "\n" + "NIT:" + nitCode
				+ "\n" + "NOP:" + nopCode
				+ "\n" + "CAT: " + category
				+ "\n" + "POS: " + position
				+ "\n" + "NEN: " + nameEn
				+ "\n" + "Freq: " + frequency
				+ "\n" + "UTPREF: " + userPreference
				+ "\n" + "NBPICS: " + pictureCount;
	}

}
