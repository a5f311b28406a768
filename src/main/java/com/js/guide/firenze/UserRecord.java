/*
 * Mutable holder of twelve values that the constructor sets all at once, in its parameter order,
 * and the setters change one at a time. Nothing is checked, converted or derived, so each value
 * reads back exactly as it was stored.
 */
package com.js.guide.firenze;

/**
 * The one row of the user table (_id 1), column by column: cursorToUser fills it, insertUser
 * writes it back.
 */
public class UserRecord
{

    private int id;
    private String devId;
    private int subNumber;
    private int amount;
    private int note;
    private int dbVersion;
    private int appVersion;
    /**
     * Both dates are kept as the strings given, with no format imposed, so any parsing is left to
     * whoever reads them.
     */
    private String firstDate;
    private String firstPresenceDate;
    private int state;
    private int level;
    private int install;

    /**
     * Nine of the twelve parameters are ints, five of them and then three of them in unbroken
     * runs. Passing two of them in swapped order compiles and is stored silently, so callers must
     * follow this order field for field.
     */
    public UserRecord(int id, String devId, int subNumber, int amount, int note, int dbVersion, int appVersion, String firstDate, String firstPresenceDate, int state, int level, int install)
    {
            this.id=id;
            this.devId=devId;
            this.subNumber=subNumber;
            this.amount=amount;
            this.note=note;
            this.dbVersion=dbVersion;
            this.appVersion=appVersion;
            this.firstDate=firstDate;
            this.firstPresenceDate=firstPresenceDate;
            this.state=state;
            this.level=level;
            this.install=install;
    }

    public String getDevId() { return devId; }
    public int getSubNumber() { return subNumber; }
    public int getAmount() { return amount; }
    public int getNote() { return note; }
    public int getDbVersion() { return dbVersion; }
    public int getAppVersion() { return appVersion; }
    public String getFirstDate() { return firstDate; }
    public String getFirstPresenceDate() { return firstPresenceDate; }
    public int getState() { return state; }
    public int getLevel() { return level; }
    public int getInstall() { return install; }

    /**
     * Setters assign without validation: a null string, or any int including zero or a negative
     * one, is stored as is.
     */
    public void setId(int id) { this.id=id; }
    public void setDevId(String devId) { this.devId=devId; }
    public void setSubNumber(int subNumber) { this.subNumber=subNumber; }
    public void setAmount(int amount) { this.amount=amount; }
    public void setNote(int note) { this.note=note; }
    public void setDbVersion(int dbVersion) { this.dbVersion=dbVersion; }
    public void setAppVersion(int appVersion) { this.appVersion=appVersion; }
    public void setFirstDate(String firstDate) { this.firstDate=firstDate; }
    public void setFirstPresenceDate(String firstPresenceDate) { this.firstPresenceDate=firstPresenceDate; }
    public void setState(int state) { this.state=state; }
    public void setLevel(int level) { this.level=level; }
    public void setInstall(int install) { this.install=install; }

}
