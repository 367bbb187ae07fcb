/*
 * An announcement fits in the topic list because it extends TopicModel, and instanceof tells it
 * apart.
 */
package com.brasanix.forum.android.model;

/** A board announcement, shown in the topic list before the topics. */
public class AnnoModel extends TopicModel {

    private String author;
    /**
     * -1 when the reply has no start_date.
     */
    private long annoStartDate;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public long getAnnoStartDate() { return annoStartDate; }
    public void setAnnoStartDate(long annoStartDate) { this.annoStartDate = annoStartDate; }
}
