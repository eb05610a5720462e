/*
 * Holds a notification's text and a category code, category_news (10) or category_customerSupport
 * (20), defaulting to news.
 */
package com.syvitra.DataModels;

public class NotificationData
{
    public String title = "", description = "", date = "";
    public boolean is_seen = false;
    public int category = category_news;

    public static final int category_news = 10;
    public static final int category_customerSupport = 20;
}
