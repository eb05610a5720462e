package com.syvitra.DataModels;

public class paymentPageData {

    public String min_amount;
    public String billingAMount;
    public Boolean addToWalletCart;
    public String message;
    public Boolean showMessage;
    public String lastPage;
    public int RideStatus;
    public boolean hasData=false;
    public paymentPageData    ()
    {

    }
}
