/*
 * Shows menu items two per row under expandable header titles, keeps a quantity for each item plus
 * a running count and cost of everything chosen, and reports each change to a
 * FoodMenuSelectionListener. getChildrenCount turns a group's item count into a number of rows,
 * and getChildView maps row r to items 2r and 2r+1. It always binds the left half and binds the
 * right half only when that second item exists. Each plus or minus button carries a
 * listViewPointer tag with its item's group and child position, which its click handler uses to
 * find and change the MenuData in the shared map. The single foodMenuSelectionData object is
 * changed in place and passed to the listener on every change.
 */
package com.syvitra.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitra.SyvitraApplication;
import com.syvitra.DataModels.FoodMenuSelectionData;
import com.syvitra.DataModels.MenuData;
import com.syvitra.R;
import com.syvitra.customViews.CircularNetworkImageView;
import com.syvitra.interfaces.FoodMenuSelectionListener;

import java.util.HashMap;
import java.util.List;

public class FoodMenuAdapter_2 extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * One totals object per adapter, created in the constructor; every click handler adds to it or
     * subtracts from it and hands the same instance to the listener.
     */
    private FoodMenuSelectionData foodMenuSelectionData;
    // child data keyed by header title
    private HashMap<String, List<MenuData>> _listDataChild;
    private TextView itemNameTV_left;
    private TextView itemQuantityTV_left;
    private CircularNetworkImageView itemImageLeft;
    private TextView plusBT_left;
    private TextView minusBT_left;
    private LinearLayout containerLeft;
    private FoodMenuSelectionListener mFoodMenuSelectionListener;
    private TextView itemNameTV_right;
    private TextView itemQuantityTV_right;
    private CircularNetworkImageView itemImageRight;
    private TextView plusBT_right;
    private TextView minusBT_right;
    private LinearLayout containerRight;
    /**
     * Overwritten on each getChildView call with the items of the row being bound; the click
     * handlers find their item through the button tags instead.
     */
    private  MenuData childStub_left;
    private  MenuData childStub_right;
    public FoodMenuAdapter_2(Context context, List<String> listDataHeader,
                               HashMap<String, List<MenuData>> listChildData, FoodMenuSelectionListener mFoodMenuSelectionListener) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.mFoodMenuSelectionListener=mFoodMenuSelectionListener;
        this.foodMenuSelectionData=new FoodMenuSelectionData();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosititon here is an item index into the group's list, not the row index that
        // getChildView receives.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the value as passed, which for child rows here is the pair index, not an item
        // position.
        return childPosition;
    }



    // Each row shows two items side by side, so childPair indexes pairs of items.
    @Override
    public View getChildView(final int groupPosition, final int childPair,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // childPair is a row index, so row 0 shows items 0 and 1 and row 2 shows items 4 and 5.
        int childPosition=childPair*2;
        int groupSize = (this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size());
        childStub_left = (MenuData) getChild(groupPosition, childPosition);
        // The right item exists only while childPosition+1 is inside the group; e.g. with 5 items,
        // row 2 has childPosition 4, and 5 is not below 5, so the right side stays empty.
        if(childPosition+1<groupSize){
            childStub_right = (MenuData) getChild(groupPosition, childPosition+1);
        }
        else{
            childStub_right = null;
        }

        View rowView = convertView;

        // Both branches inflate a new row, so a passed convertView is never reused and a right
        // container hidden in an earlier row cannot stay hidden here.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this._context.

                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.row_menu_item_2,

                    null);

        }
        else{
            LayoutInflater inflater = (LayoutInflater) this._context.

                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.row_menu_item_2,

                    null);
        }

        containerLeft=(LinearLayout) rowView.findViewById(R.id.leftCont);
        containerRight=(LinearLayout)rowView.findViewById(R.id.rightCont);
        itemImageLeft=(CircularNetworkImageView)rowView.findViewById(R.id.item_image_left);
        itemNameTV_left=(TextView)rowView.findViewById(R.id.lblListItem_left);
        itemQuantityTV_left=(TextView)rowView.findViewById(R.id.quantityTV_left);
        minusBT_left =(Button)rowView.findViewById(R.id.minusBT_left);
        plusBT_left=(Button)rowView.findViewById(R.id.plusBT_left);

        itemImageRight=(CircularNetworkImageView) rowView.findViewById(R.id.item_image_right);
        itemNameTV_right=(TextView)rowView.findViewById(R.id.lblListItem_right);
        itemQuantityTV_right=(TextView)rowView.findViewById(R.id.quantityTV_right);
        minusBT_right =(Button)rowView.findViewById(R.id.minusBT_right);
        plusBT_right=(Button)rowView.findViewById(R.id.plusBT_right);


        // Images are fetched by URL through the application's shared image loader.
        itemImageLeft.setImageUrl(childStub_left.itemImageUrl,
                SyvitraApplication.getInstance().getImageLoader());
        itemNameTV_left.setText(childStub_left.itemName+"\n"+childStub_left.itemCost+"/-");
        itemQuantityTV_left.setText(""+childStub_left.itemQuantity);
        // Each button gets a pointer recording its item's group and child position, and its
        // handler reads that pointer back to find the item.
        listViewPointer mPointer=new listViewPointer();
        mPointer.childCount=childPosition;
        mPointer.groupCount=groupPosition;
        plusBT_left.setTag(mPointer);
        minusBT_left.setTag(mPointer);

        //right container
        if(childStub_right==null){
            containerRight.setVisibility(View.GONE);
        }
        else{
            itemImageRight.setImageUrl(childStub_right.itemImageUrl,
                    SyvitraApplication.getInstance().getImageLoader());
            itemNameTV_right.setText(childStub_right.itemName+"\n"+childStub_right.itemCost+"/-");
            itemQuantityTV_right.setText(""+childStub_right.itemQuantity);
            listViewPointer mPointerRight=new listViewPointer();
            mPointerRight.childCount=childPosition+1;
            mPointerRight.groupCount=groupPosition;
            plusBT_right.setTag(mPointerRight);
            minusBT_right.setTag(mPointerRight);
        }


        //set listeners
        plusBT_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewPointer mPointer=(listViewPointer) v.getTag();
                Log.i("mPointer","groupCount: "+String.valueOf(mPointer.groupCount)+"  childCount: "+String.valueOf(mPointer.childCount));
                MenuData mData=_listDataChild.get(getGroup((mPointer.groupCount))).get(mPointer.childCount);
                // The left quantity view is found through the button's parent, so in
                // row_menu_item_2 both must share that parent.
                TextView v2= (TextView)((View)v.getParent()).findViewById(R.id.quantityTV_left);
                mData.itemQuantity=mData.itemQuantity+1;
                v2.setText(""+mData.itemQuantity);
                // mData is the object stored in the list, so the increment above already changed
                // the map; this set and put store the same item and list under the same index and
                // key.
                List data =_listDataChild.get(getGroup((mPointer.groupCount)));
                data.set(mPointer.childCount,mData);
                _listDataChild.put(getGroupNmae(mPointer.groupCount),data);
                foodMenuSelectionData.itemCount=foodMenuSelectionData.itemCount+1;
                foodMenuSelectionData.itemCost=foodMenuSelectionData.itemCost+mData.itemCost;
                mFoodMenuSelectionListener.onMenuUpdate(foodMenuSelectionData);
            }
        });
        minusBT_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewPointer mPointer=(listViewPointer) v.getTag();
                MenuData mData=_listDataChild.get(getGroup((mPointer.groupCount))).get(mPointer.childCount);
                // Nothing changes when the quantity is already 0, so a tap can't make it negative
                // and leaves itemCount, itemCost and the listener untouched.
                if(mData.itemQuantity!=0) {
                    TextView v2 = (TextView) ((View) v.getParent()).findViewById(R.id.quantityTV_left);
                    mData.itemQuantity = mData.itemQuantity - 1;
                    v2.setText("" + mData.itemQuantity);
                    List data = _listDataChild.get(getGroup((mPointer.groupCount)));
                    data.set(mPointer.childCount, mData);
                    _listDataChild.put(getGroupNmae(mPointer.groupCount), data);
                    foodMenuSelectionData.itemCount=foodMenuSelectionData.itemCount-1;
                    foodMenuSelectionData.itemCost=foodMenuSelectionData.itemCost-mData.itemCost;
                    mFoodMenuSelectionListener.onMenuUpdate(foodMenuSelectionData);
                }
            }
        });
        // The right-side handlers repeat the left ones and differ only in the quantity view they
        // update, quantityTV_right.
        plusBT_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewPointer mPointer=(listViewPointer) v.getTag();
                Log.i("mPointer","groupCount: "+String.valueOf(mPointer.groupCount)+"  childCount: "+String.valueOf(mPointer.childCount));
                MenuData mData=_listDataChild.get(getGroup((mPointer.groupCount))).get(mPointer.childCount);
                TextView v2= (TextView)((View)v.getParent()).findViewById(R.id.quantityTV_right);
                mData.itemQuantity=mData.itemQuantity+1;
                v2.setText(""+mData.itemQuantity);
                List data =_listDataChild.get(getGroup((mPointer.groupCount)));
                data.set(mPointer.childCount,mData);
                _listDataChild.put(getGroupNmae(mPointer.groupCount),data);
                foodMenuSelectionData.itemCount=foodMenuSelectionData.itemCount+1;
                foodMenuSelectionData.itemCost=foodMenuSelectionData.itemCost+mData.itemCost;
                mFoodMenuSelectionListener.onMenuUpdate(foodMenuSelectionData);
            }
        });
        minusBT_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewPointer mPointer=(listViewPointer) v.getTag();
                MenuData mData=_listDataChild.get(getGroup((mPointer.groupCount))).get(mPointer.childCount);
                // Same guard as on the left: a quantity of 0 is left as is and no update is sent.
                if(mData.itemQuantity!=0) {
                    TextView v2 = (TextView) ((View) v.getParent()).findViewById(R.id.quantityTV_right);
                    mData.itemQuantity = mData.itemQuantity - 1;
                    v2.setText("" + mData.itemQuantity);
                    List data = _listDataChild.get(getGroup((mPointer.groupCount)));
                    data.set(mPointer.childCount, mData);
                    _listDataChild.put(getGroupNmae(mPointer.groupCount), data);
                    foodMenuSelectionData.itemCount=foodMenuSelectionData.itemCount-1;
                    foodMenuSelectionData.itemCost=foodMenuSelectionData.itemCost-mData.itemCost;
                    mFoodMenuSelectionListener.onMenuUpdate(foodMenuSelectionData);
                }
            }
        });

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rows per group are the item count halved and rounded up: 4 items give 2 rows, and 5
        // items give 5/2+1 = 3, with the last row holding one item.
        if(this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size()%2==0) {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .size()/2;
        }
        else {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .size()/2+1;
        }

    }

    @Override

    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Like the child rows, a new header view is inflated on every call whether or not
        // convertView is given.
        String headerTitle = (String) getGroup(groupPosition);
        View rowView=convertView;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this._context.

                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.row_menu_header,

                    null);

        }
        else{
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = infalInflater.inflate(R.layout.row_menu_header, null);
        }



        TextView lblListHeader = (TextView) rowView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return rowView;
    }
    class listViewPointer{
        public int childCount;
        public int groupCount;
    }
    /**
     * Returns the header title for a group position, the key under which that group's items sit in
     * _listDataChild.
     */
    private String getGroupNmae(int groupCount){
        return this._listDataHeader.get(groupCount);
    }
    /**
     * Returns the adapter's own map, so the caller sees the quantities the buttons changed.
     */
    public HashMap<String, List<MenuData>> getChildData(){
        return this._listDataChild;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
