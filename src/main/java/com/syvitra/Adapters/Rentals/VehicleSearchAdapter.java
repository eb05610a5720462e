/*
 * Fills row_vehicle_search rows from two parallel lists. VehicleSearchData supplies what is
 * displayed: name, rating, image, fuel, listing and rate details. The CustomerVehicleData entry at
 * the same index decides what a tap does. Numeric codes on the search data become fixed labels,
 * and the rate and rate type combine into a price line. A tap hands the matching vehicle, plus the
 * hub data for type codes 1 to 3, to one of two details singletons, then sends a local broadcast
 * with a different key for each branch.
 */
package com.syvitra.Adapters.Rentals;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.DataModels.CustomerVehicleData;
import com.syvitra.DataModels.RentalHub;
import com.syvitra.DataModels.VehicleSearchData;
import com.syvitra.R;
import com.syvitra.fragments.Rental_Customer.AvailableVehicleDetails;
import com.syvitra.fragments.Rental_Customer.AvailableVehicleDetails_Hub;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VehicleSearchAdapter
  extends RecyclerView.Adapter<VehicleSearchAdapter.MyViewHolder> {
  
  private Context mContext;
  private ArrayList<VehicleSearchData> mData;
  private int lastPosition = -1;
  /**
   * Parallel to mData: entry i must describe the same vehicle as mData entry i, and the list must
   * hold at least as many items as mData.
   */
  ArrayList<CustomerVehicleData> VehicleAL;
  /**
   * Passed on only when the tapped vehicle's type code is 1, 2 or 3.
   */
  private RentalHub rentalHubData;
  
  /**
   * Holds the row's views; rootCont is the whole-row click target, and each IV image sits beside
   * its matching text label.
   */
  class MyViewHolder
    extends RecyclerView.ViewHolder {
    
    View rootCont;
  
    TextView header;
    RatingBar rating;
    TextView ratingLbl;
    ImageView image;
    Button details;
  
    ImageView fuelTypeIV;
    ImageView dockLessIV;
    ImageView listedIV;
    ImageView pickDropIV;
  
    TextView fuelType;
    TextView dockLess;
    TextView listed;
    TextView pickDrop;
    TextView cost;
    
    public MyViewHolder(View view) {
      super(view);
    
      header = view.findViewById(R.id.header);
      rating = view.findViewById(R.id.rating);
      ratingLbl = view.findViewById(R.id.ratingLbl);
      image = view.findViewById(R.id.image);
      details = view.findViewById(R.id.details);
      cost = view.findViewById(R.id.costTV);
      
      fuelTypeIV = view.findViewById(R.id.fuelType);
      dockLessIV = view.findViewById(R.id.docklessIV);
      listedIV = view.findViewById(R.id.listingIV);
      pickDropIV = view.findViewById(R.id.pickDropIV);
  
      fuelType = view.findViewById(R.id.fuelTypeTV);
      dockLess = view.findViewById(R.id.docklessTV);
      listed = view.findViewById(R.id.listingTV);
      pickDrop = view.findViewById(R.id.pickDropTV);
  
      rootCont = view.findViewById(R.id.rootCont);
      
    }
    
  }
  
  
  /**
   * Stores references to both lists, not copies, so their order must stay aligned.
   */
  public VehicleSearchAdapter(ArrayList<VehicleSearchData> data,ArrayList<CustomerVehicleData> VehicleAL,RentalHub mHubData, Context context) {
    mData = data;
    mContext = context;
    this.VehicleAL = VehicleAL;
    this.rentalHubData = mHubData;
  }
  
  @Override
  public int getItemViewType(int position) {
    // Alternates 0 for even and 1 for odd positions, e.g. position 4 gives 0.
    return position % 2;
  }
  
  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent,
    int viewType) {
    View itemView;
    // Both branches inflate the same layout, so the types differ only in which recycling pool a
    // row uses.
    if (viewType == 0) {
      itemView =
        LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_vehicle_search, parent, false);
    } else {
      itemView =
        LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_vehicle_search, parent, false);
    }
    
    
    MyViewHolder vh = new MyViewHolder(itemView);
    return vh;
  }
  
  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
    
    final VehicleSearchData mSearchData = mData.get(position);
    // Read at the same position as mSearchData; if VehicleAL is shorter, this get throws
    // IndexOutOfBoundsException.
    final CustomerVehicleData mVehicleStub=VehicleAL.get(position);
    holder.header.setText(
      mSearchData.brand + " " + mSearchData.model);
    // A negative ratingCount matches none of the branches and leaves whatever label the recycled
    // row last showed.
    if (mSearchData.ratingCount == 0) {
      holder.ratingLbl.setText(
          "Not enough reviews on this vehicle as of now.");
    } else if (mSearchData.ratingCount == 1) {
      holder.ratingLbl.setText(
        "After " + mSearchData.ratingCount + " review on Syvitra Rentals");
    } else if (mSearchData.ratingCount > 1) {
      holder.ratingLbl.setText(
        "After " + mSearchData.ratingCount + " reviews on Syvitra Rentals");
    }
    // Cast to float because RatingBar.setRating takes a float.
    holder.rating.setRating((float) mSearchData.rating);
    // Picasso loads the image asynchronously and replaces any earlier request for this ImageView,
    // which matters when the holder is recycled.
    Picasso.get().load(mSearchData.image).into(holder.image);
    
    // Fuel codes 1, 2 and 3 map to Petrol, Diesel and Electric. Any other code clears the field.
    if (mSearchData.fuelType == 1) {
      holder.fuelType.setText("Petrol");
    } else if (mSearchData.fuelType == 2) {
      holder.fuelType.setText("Diesel");
    } else if (mSearchData.fuelType == 3) {
      holder.fuelType.setText("Electric");
    } else {
      holder.fuelType.setText("");
    }
    
    // Listing codes 1 and 2 each pick a label; any other code clears the text so a recycled row
    // loses its old label.
    if (mSearchData.listingType == 1) {
      holder.listed.setText("Syvitra Listed");
    } else if (mSearchData.listingType == 2) {
      holder.listed.setText("Other Listed");
    } else {
      holder.listed.setText("");
    }
    
    // Codes 1 and 2 give the same text; any other code leaves the previous text in place.
    if (mSearchData.pickDropType == 1) {
      holder.pickDrop.setText("PickDrop");
    } else if (mSearchData.pickDropType == 2) {
      holder.pickDrop.setText("PickDrop");
    }
    
    // When dockLess is false, "Key Access" is set only if pickDropType is 2. Otherwise the field
    // is cleared.
    if (mSearchData.dockLess) {
      holder.dockLess.setText("Dockles");
    } else if (mSearchData.pickDropType == 2) {
      holder.dockLess.setText("Key Access");
    } else {
      holder.dockLess.setText("");
    }
    
    
    // Rate types 1, 2 and 3 give an hourly, daily or weekly suffix; other codes give an empty
    // suffix, so the line ends after "/- ".
    String ds;
    if (mSearchData.rateType == 1) {
      ds="per Hour";
    }else  if (mSearchData.rateType == 2) {
      ds="per Day";
    }else  if (mSearchData.rateType == 3) {
      ds="per Week";
    } else{
      ds="";
    }
  
    // Example: rate 250 with rateType 2 gives "Book at " + the R.string.Rs text + "250/- per Day".
    holder.cost.setText("Book at "+
      mContext.getString(R.string.Rs)+mSearchData.rate+"/- "+ds);
    
    Picasso.get().load(mSearchData.image).into(holder.image);
    Log.i("mImage",""+mSearchData.image);
    
    
    // The listener is reattached on each bind and captures this bind's position.
    holder.rootCont.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.i("clickType",""+mVehicleStub.typeCode);
        // Type codes 1, 2 and 3 go to the hub details, which also need rentalHubData; any other
        // code, including 0, goes to the plain vehicle details.
        if(mVehicleStub.typeCode==1 || mVehicleStub.typeCode==2 ||mVehicleStub.typeCode==3) {
          // Data is set on the singleton before broadcasting so the screen reacting to the
          // broadcast finds it ready.
          AvailableVehicleDetails_Hub.getInstance().setData(rentalHubData,VehicleAL.get(position));
          Intent intent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
          // Key 510120 marks the hub branch and 510100 the plain branch on the same action.
          intent.putExtra("key", 510120);
          LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        else{
          AvailableVehicleDetails.getInstance().setData(VehicleAL.get(position));
          Intent intent = new Intent("com.syvitra.madhatters.NEW_RIDE_STATE");
          intent.putExtra("key", 510100);
          LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
      }
    });
    
  }
  
  
  @Override
  public int getItemCount() {
    // The row count comes from mData alone, read live on each call.
    Log.i("getItemCount",""+mData.size());
    return mData.size();
  }
  
  /**
   * Animates only positions beyond every one animated so far, so scrolling back does not replay
   * the slide-in.
   */
  private void setAnimation(View viewToAnimate, int position) {
    if (position > lastPosition) {
      Animation animation = AnimationUtils
        .loadAnimation(mContext, android.R.anim.slide_in_left);
      viewToAnimate.startAnimation(animation);
      lastPosition = position;
    }
  }
  
}
