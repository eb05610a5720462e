/*
 * Shows menu items grouped under header titles in an expandable list, with plus and minus buttons
 * that change each item's quantity in place. The header list sets the group order and also gives
 * the keys into the child map, so each header must have an entry there or getChild,
 * getChildrenCount and the click handlers fail on a null list. getChildView binds a row and tags
 * both buttons with a listViewPointer holding the row's group and child positions. The click
 * handlers read that tag back to find the MenuData, update it and refresh the quantity text.
 * getChildData returns this same map, so callers see the edited quantities.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitra.DataModels.MenuData;
import com.syvitra.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class FoodMenuAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private HashMap<String, List<MenuData>> _listDataChild;
    /**
     * Hold the views of whichever row getChildView bound last; the click handlers do not use them
     * and reach the row through the clicked button instead.
     */
    TextView itemNameTV;
    TextView itemQuantityTV;
    ImageView itemImageIV;
    TextView plusBT;
    TextView minusBT;
    public FoodMenuAdapter(Context context, List<String> listDataHeader,
                               HashMap<String, List<MenuData>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the group's header title first and uses it as the map key, then indexes into
        // that group's child list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }



    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final MenuData childText = (MenuData) getChild(groupPosition, childPosition);

        // A recycled row is reused as is; its text, image, listeners and tags are all rebound
        // below, so nothing from its earlier item remains.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_menu_item, null);
        }

         itemNameTV = (TextView) convertView
                .findViewById(R.id.lblListItem);
         itemQuantityTV=(TextView)convertView
                 .findViewById(R.id.quantityTV);
             minusBT=(Button)convertView.findViewById(R.id.minusBT);
        plusBT =(Button)convertView.findViewById(R.id.plusBT);
         itemImageIV=(ImageView)convertView.findViewById(R.id.imgListItem);


        itemNameTV.setText(childText.itemName+"\n"+childText.itemCost+"/-");
        itemQuantityTV.setText(""+childText.itemQuantity);
        // itemImage is passed to Picasso as an int, which Picasso loads as a drawable resource.
        Picasso.get().load(childText.itemImage.intValue()).into(itemImageIV);

        plusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the group and child position from the tag that getChildView puts on this
                // button each time the row is bound.
                listViewPointer mPointer=(listViewPointer) v.getTag();
                Log.i("mPointer","groupCount: "+String.valueOf(mPointer.groupCount)+"  childCount: "+String.valueOf(mPointer.childCount));
                MenuData mData=_listDataChild.get(getGroup((mPointer.groupCount))).get(mPointer.childCount);
                // The quantity TextView is looked up in the button's parent, so in row_menu_item
                // it must share that parent with the button.
                TextView v2= (TextView)((View)v.getParent()).findViewById(R.id.quantityTV);
                // mData is the object held in the list, so this increment already updates the map;
                // the set and put below store the same item and list under the same index and key.
                mData.itemQuantity=mData.itemQuantity+1;
                v2.setText(""+mData.itemQuantity);
                List data =_listDataChild.get(getGroup((mPointer.groupCount)));
                data.set(mPointer.childCount,mData);
                _listDataChild.put(getGroupNmae(mPointer.groupCount),data);
            }
        });
        minusBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewPointer mPointer=(listViewPointer) v.getTag();
                MenuData mData=_listDataChild.get(getGroup((mPointer.groupCount))).get(mPointer.childCount);
                // A quantity of 0 is left unchanged, so this button never takes it below zero;
                // e.g. 1 becomes 0, and later taps do nothing.
                if(mData.itemQuantity!=0) {
                    TextView v2 = (TextView) ((View) v.getParent()).findViewById(R.id.quantityTV);
                    mData.itemQuantity = mData.itemQuantity - 1;
                    v2.setText("" + mData.itemQuantity);
                    List data = _listDataChild.get(getGroup((mPointer.groupCount)));
                    data.set(mPointer.childCount, mData);
                    _listDataChild.put(getGroupNmae(mPointer.groupCount), data);
                }
            }
        });
        // Both buttons share one pointer object holding this row's positions.
        listViewPointer mPointer=new listViewPointer();
        mPointer.childCount=childPosition;
        mPointer.groupCount=groupPosition;
        plusBT.setTag(mPointer);
        minusBT.setTag(mPointer);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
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
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_menu_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }
    class listViewPointer{
        public int childCount;
        public int groupCount;
    }
    /**
     * Returns the header title at a group position, the same key that getGroup yields.
     */
    private String getGroupNmae(int groupCount){
        return this._listDataHeader.get(groupCount);
    }
    /**
     * Returns the adapter's own map, not a copy, so it reflects every quantity the buttons have
     * changed.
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
