/*
 * Turns one offer's JSON object into a SyvitraOfferData, with offer_type choosing which parts get
 * filled. Types 3001–3003 fill a free-use counter; types 1, 2, 3, 4, 5001 and 2001 fill a merchant
 * plus one nested discount or product record. The constructor pre-builds every nested record and
 * the merchant, so unfilled parts stay non-null with isThis false. Each nested class parses a JSON
 * array string into a new instance of itself and keeps the last element's values; on a
 * JSONException it falls back to a fresh default. A failure at the top level or in locating the
 * merchant makes getJavaData return null.
 */
package com.syvitra.DataModels;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyvitraOfferData {

    public String bannerUrl;
    public String offerCode;
    /**
     * Read from offer_type; the same number also drives the branch chain in getJavaData.
     */
    public int offerType;
    /**
     * All three counters come from the JSON key freeRideCount. offerType 3001, 3002 or 3003
     * decides which one receives the value, and the other two stay 0.
     */
    public int freeRideCount;
    public int freeDeliveryCount;
    public int freePickDropCount;
    public ComboOffer comboOffer;
    public TimeBoundFreeProduct timeBoundFreeProduct;
    public BigTicketPercentDiscount bigTicketPercentDiscount ;
    public BigTicketPercentDiscountAndFreeDelivery mBigTicketPercentDiscountAndFreeDelivery;
    public ProductSpecificDiscount mProductSpecificDiscount;

    /**
     * Creating every nested record and the merchant here keeps those fields non-null for offers
     * whose type never fills them. It also gives getJavaData existing objects on which to call the
     * nested parsers.
     */
    public SyvitraOfferData()
    {
        freeRideCount = 0;
        freeDeliveryCount = 0;
        freePickDropCount = 0;
        bigTicketPercentDiscount = new BigTicketPercentDiscount();
        comboOffer = new ComboOffer();
        timeBoundFreeProduct = new TimeBoundFreeProduct();
        mBigTicketPercentDiscountAndFreeDelivery = new BigTicketPercentDiscountAndFreeDelivery();
        mProductSpecificDiscount = new ProductSpecificDiscount();
        mMerchant = new POI_Data();

    }

    /**
     * Holds the first entry of the offer's merchant array when the type carries one, and otherwise
     * the empty POI_Data from the constructor.
     */
    public POI_Data mMerchant ;

    /**
     * Builds and returns a new instance without changing this one. For offer_type 2, for example,
     * it reads offer_banner, offer_code and offer_type, skips the three counters, then parses
     * merchant and comboOffer. The other nested records keep their defaults with isThis false.
     */
    public SyvitraOfferData getJavaData(JSONObject json)
    {
        SyvitraOfferData data = new SyvitraOfferData();
        try
        {
            data.bannerUrl = json.getString(""
                    + "offer_banner");
            data.offerCode = json.getString("offer_code");
            data.offerType = json.getInt("offer_type");

            // These checks are independent of the chain below, and none of 3001–3003 matches any
            // branch there, so such offers get no merchant parsed.
            if(  data.offerType == 3001 )
            {
                data.freeRideCount = json.getInt("freeRideCount");
                Log.i("shouldLoadBanner!","Rides " + data.freeRideCount);
            }
            if(  data.offerType == 3002)
            {
                data.freeDeliveryCount = json.getInt("freeRideCount");
                Log.i("shouldLoadBanner!","Delivery " + data.freeDeliveryCount);
            }
            if(  data.offerType == 3003 )
            {
                data.freePickDropCount = json.getInt("freeRideCount");
                Log.i("shouldLoadBanner!","PickDrop " + data.freePickDropCount);
            }

            // offer_type is read again here and equals data.offerType. The merchant value is
            // fetched with getString, which gives the array's JSON text, and it must parse as a
            // JSON array or the catch below returns null.
            if(json.getInt("offer_type") == 1 || json.getInt("offer_type") == 5001 )
                {
                    String merchantData = json.getString("merchant");
                    data.mMerchant = getMerchantData( new JSONArray(merchantData).toString() );
                    String bigTicketdata = json.getString("bigTicketPercentDiscount");

                    data.bigTicketPercentDiscount = data.bigTicketPercentDiscount.getJavaData(bigTicketdata);
            }
            else if(json.getInt("offer_type") == 2)
            {
                String merchantData = json.getString("merchant");
                data.mMerchant = getMerchantData( new JSONArray(merchantData).toString() );

                String comboOffer = json.getString("comboOffer");
                data.comboOffer = data.comboOffer.getJavaData(comboOffer);
            }
            else if(json.getInt("offer_type") == 3)
            {
                String merchantData = json.getString("merchant");
                data.mMerchant = getMerchantData( new JSONArray(merchantData).toString() );


                String timeBoundFreeProduct = json.getString("timeBoundFreeProduct");
                data.timeBoundFreeProduct = data.timeBoundFreeProduct.getJavaData(timeBoundFreeProduct);
            }
            else if(json.getInt("offer_type") == 4)
            {
                String merchantData = json.getString("merchant");
                data.mMerchant = getMerchantData( new JSONArray(merchantData).toString() );

                // Type 4 reads its product discount from the bigTicketPercentDiscount key, not
                // from a key of its own.
                String productSpecificDiscount = json.getString("bigTicketPercentDiscount");
                data.mProductSpecificDiscount = data.mProductSpecificDiscount.getJavaData(productSpecificDiscount);
            }
            else if(json.getInt("offer_type") == 2001)
            {
                String merchantData = json.getString("merchant");
                data.mMerchant = getMerchantData( new JSONArray(merchantData).toString() );

                // Type 2001 also reads the bigTicketPercentDiscount key, but parses it into the
                // class that additionally carries the isFreeDelivery flag.
                String productSpecificDiscount = json.getString("bigTicketPercentDiscount");
                data.mBigTicketPercentDiscountAndFreeDelivery = data.mBigTicketPercentDiscountAndFreeDelivery.getJavaData(productSpecificDiscount);
            }


            // Offer types outside the listed values still return here, with only banner, code and
            // type set from the JSON.
            return data;
        } catch (JSONException e)
        {
            // Errors raised inside the nested parsers are caught there, so this path covers
            // missing top-level keys, a merchant value that is not an array and an empty merchant
            // array.
            Log.i("SyvitraOfferData!",e.getMessage() + " "  + json.toString() );
            e.printStackTrace();
        }
        return null;
    }

    // Only the first merchant of the array is read
    private POI_Data getMerchantData(String responce) throws JSONException
    {
        // The caller has already passed this text through JSONArray once, so this parse receives
        // well-formed array text.
        JSONArray jsonArray = new JSONArray(responce);
        POI_Data data = new POI_Data();
        JSONObject json = null;

        {
            // This read sits outside the inner try, so an empty array throws to getJavaData, which
            // then returns null for the whole offer.
            json = jsonArray.getJSONObject(0);
            // Keys are read in order. If one is missing, fields before it are already set, later
            // ones keep their POI_Data defaults, and the partly filled object is still returned.
            try {
                data.Lat = json.getDouble("lat");
                data.Lon = json.getDouble("lon");
                data.Distance = json.getDouble("distance");

                // poi_type 0 gives isMerchant true; any other value gives false.
                data.isMerchant = json.getInt("poi_type") == 0;
                data.poi_id = json.getString("poi_id");
                data.poi_name = json.getString("poi_name");
                data.poi_image_url = json.getString("poi_image");
                data.address = json.getString("address");
                data.phoneNumber = json.getString("phone_number");
                data.contactNumber = json.getString("contact_person");
                data.servicesJA = json.getString("services");
                data.hub_city = json.getString("city");
                data.hub_locality = json.getString("locality");
                data.CategoryID = json.getInt("category");
                data.isRegistered = json.getBoolean("is_registered");
                data.isFavourite = json.getBoolean("is_favourite");
                data.hasLogo = json.getBoolean("has_logo");
                data.pinURL = json.getString("logourl");

                Log.i("showMerchants-#"," Merchants:" + json);
                Log.i("getMerchantData-#"," Merchants:" + data.poi_name);

            }
            catch (JSONException e)
            {
                Log.i("errSyvitraOfferData!",json.toString() );
                Log.i("getMerchantData-#"," Merchants:" + e.getMessage());
                e.printStackTrace();
            }

        }

        // Returned even when the inner catch ran.
        return data;

    }


    /**
     * Inner class, so each instance needs an enclosing SyvitraOfferData; the constructor supplies
     * one for each offer.
     */
    public class TimeBoundFreeProduct
    {
        /**
         * True on a returned instance only when the array had at least one element and every
         * element parsed.
         */
        public boolean isThis = false;
        public double startMilis;
        public double endMilis;
        public HyperlocalVerticalData.Product mProduct;

        /**
         * Set by getJavaData to the instance it returns; on that returned instance this field
         * itself stays null.
         */
        public TimeBoundFreeProduct mStub;

        /**
         * For an array of two elements with startMilis 1 and 2, the loop overwrites the same mStub
         * twice, so startMilis ends as 2. An empty array returns a default with isThis false.
         */
        public TimeBoundFreeProduct getJavaData(String responseData)
        {
            mStub = new TimeBoundFreeProduct();
            try
            {
                JSONArray array = new JSONArray(responseData);
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject json = array.getJSONObject(i);

                    mStub.startMilis = json.getDouble("startMilis");
                    mStub.endMilis = json.getDouble("endMilis");

                    mStub.mProduct = new HyperlocalVerticalData.Product();

                    // The product is passed here as a JSONObject, while the other nested classes
                    // pass the product's string to getJavaObject1.
                    mStub.mProduct = mStub.mProduct.getJavaObject( json.getJSONObject("product") );

                    mStub.isThis = true;
                }
                return mStub;

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // A JSONException discards whatever earlier elements set and returns a fresh default.
            mStub = new TimeBoundFreeProduct();
            return mStub;
        }

    }

    /**
     * Same array-parsing pattern as TimeBoundFreeProduct, reading minCount, freeCount and a
     * product; filled only for offer_type 2.
     */
    public class ComboOffer
    {
        public boolean isThis = false;
        public int minCount;
        public int freeCount;
        public HyperlocalVerticalData.Product mProduct;
        public ComboOffer mStub;

        public ComboOffer getJavaData(String responseData)
        {
            mStub = new ComboOffer();
            try {
                JSONArray array = new JSONArray(responseData);
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    mStub.minCount = jsonObject.getInt("minCount");
                    mStub.freeCount = jsonObject.getInt("freeCount");

                    mStub.mProduct = new HyperlocalVerticalData.Product();
                    String response = jsonObject.getString("product");
                    mStub.mProduct = mStub.mProduct.getJavaObject1(response);

                    mStub.isThis = true;
                }
                return mStub;

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            mStub = new ComboOffer();
            return mStub;
        }
    }

    /**
     * Holds ticketValue, percentOff and maxDiscount with no product; filled for offer_type 1 and
     * 5001.
     */
    public class BigTicketPercentDiscount
    {
        public boolean isThis = false;
        public double ticketValue;
        public double percentOff;
        public double maxDiscount;
        public int type_code;
        public BigTicketPercentDiscount mStub;

        /**
         * A missing ticketValue, percentOff or maxDiscount in any element makes the whole result a
         * default with isThis false.
         */
        public BigTicketPercentDiscount getJavaData(String responseData)
        {
            mStub = new BigTicketPercentDiscount();
            try {
                JSONArray array = new JSONArray(responseData);
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    mStub.ticketValue = jsonObject.getDouble("ticketValue");
                    mStub.percentOff = jsonObject.getDouble("percentOff");
                    mStub.maxDiscount = jsonObject.getDouble("maxDiscount");

                    mStub.isThis = true;
                }
                return mStub;

            } catch (JSONException e)
            {
                Log.i("BigTicket!",e.getMessage());
                e.printStackTrace();
            }
            mStub = new BigTicketPercentDiscount();
            return mStub;
        }
    }

    /**
     * Filled for offer_type 2001. isFreeDelivery starts true, and getJavaData leaves it at that
     * value.
     */
    public class BigTicketPercentDiscountAndFreeDelivery
    {
        public boolean isThis = false;
        public boolean isFreeDelivery = true;
        public double ticketValue;
        public double percentOff;
        public double maxDiscount;
        public int type_code;
        public HyperlocalVerticalData.Product mProduct;
        public BigTicketPercentDiscountAndFreeDelivery mStub;

        public BigTicketPercentDiscountAndFreeDelivery getJavaData(String responseData)
        {
            mStub = new BigTicketPercentDiscountAndFreeDelivery();
            try {
                JSONArray array = new JSONArray(responseData);
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    mStub.ticketValue = jsonObject.getDouble("ticketValue");
                    mStub.percentOff = jsonObject.getDouble("percentOff");
                    mStub.maxDiscount = jsonObject.getDouble("maxDiscount");

                    mStub.mProduct = new HyperlocalVerticalData.Product();
                    String response = jsonObject.getString("product");
                    mStub.mProduct = mStub.mProduct.getJavaObject1(response);

                    mStub.isThis = true;
                }
                return mStub;

            } catch (JSONException e)
            {
                Log.i("BigTicket!",e.getMessage());
                e.printStackTrace();
            }
            mStub = new BigTicketPercentDiscountAndFreeDelivery();
            return mStub;
        }
    }

    /**
     * Filled for offer_type 4. It has the same fields as BigTicketPercentDiscountAndFreeDelivery
     * except the isFreeDelivery flag.
     */
    public class ProductSpecificDiscount
    {
        public boolean isThis = false;
        public double ticketValue;
        public double percentOff;
        public double maxDiscount;
        public int type_code;
        public HyperlocalVerticalData.Product mProduct;
        public ProductSpecificDiscount mStub;

        public ProductSpecificDiscount getJavaData(String responseData)
        {
            mStub = new ProductSpecificDiscount();
            try
            {
                JSONArray array = new JSONArray(responseData);
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    mStub.ticketValue = jsonObject.getDouble("ticketValue");
                    mStub.percentOff = jsonObject.getDouble("percentOff");
                    mStub.maxDiscount = jsonObject.getDouble("maxDiscount");

                    mStub.mProduct = new HyperlocalVerticalData.Product();
                    String response = jsonObject.getString("product");
                    mStub.mProduct = mStub.mProduct.getJavaObject1(response);

                    mStub.isThis = true;
                }
                return mStub;

            } catch (JSONException e)
            {
                Log.i("BigTicket!",e.getMessage());
                e.printStackTrace();
            }

            // Returned when the array text or any element fails to parse.
            mStub = new ProductSpecificDiscount();
            return mStub;
        }
    }
}
