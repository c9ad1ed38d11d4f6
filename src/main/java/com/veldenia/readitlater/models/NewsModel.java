/*
 * Plain holder of one saved page's fields, with getters and setters and no checks, so any value,
 * null included, passes through unchanged.
 */
package com.veldenia.readitlater.models;

/**
 * One saved page, as stored in the news table.
 */
public class NewsModel {

    /**
     * Row id in the database; the model returned by a failed save carries -1.
     */
    private int id;
    private String title;
    private String url;
    private boolean read;
    /**
     * Epoch milliseconds of the save; the home list shows it relative to now, so a value five
     * minutes back reads 5 minutes ago.
     */
    private long timeSpan;
    /**
     * Save fails when this is null; the save screen writes it as digits in the form dd/dd/yyyy
     * hh:mm.
     */
    private String dateAdded;
    private String mainPictureUrl;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getMainPictureUrl() {
        return mainPictureUrl;
    }

    public void setMainPictureUrl(String mainPictureUrl) {
        this.mainPictureUrl = mainPictureUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
