/*
 * One selectable feedback reason with its id; starts unselected with an empty reason.
 */
package com.syvitra.DataModels;

public class FeedbackData
{
    public String reason = "";
    public String id;
    public boolean isSelected = false;
}
