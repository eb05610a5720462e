package com.syvitra.DataModels;

public class transactionWalletData {

    public   String transaction_date;
    public   String categoryType;
    public   String transactionID;
    public   String amountTranscation;
    public   String transactiontype;

    public transactionWalletData()
    {

    }
}
