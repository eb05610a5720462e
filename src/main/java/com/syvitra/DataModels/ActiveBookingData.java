/*
 * Groups one active booking's BookingData, its EndBookingData and five hub-related records, each
 * created at construction so none starts null, together with an int status and an earnings string.
 */
package com.syvitra.DataModels;

public class ActiveBookingData
{
    public BookingData bookingData = new BookingData();
    public EndBookingData endBookingData = new EndBookingData();
    public HandoverToHubData hubHandoverData = new HandoverToHubData();
    public ReceiveFromHubData hubReceiveData = new ReceiveFromHubData();
    public ReceiveAtHubOwnerDropData receiveAtHubOwnerDropData = new ReceiveAtHubOwnerDropData();
    public ListedAtHubData mListedAtHubData = new ListedAtHubData();
    public HandoverHubOwnerReceiveData handoverHubOwnerReceiveData = new HandoverHubOwnerReceiveData();

    public int status;
    public String earnings;
}
