/*
 * Shows a mixed list of navigation drawer entries in a RecyclerView and picks one of five row
 * layouts from the runtime class of each entry. getItemViewType maps the entry class to a code
 * from 0 to 4, and onCreateViewHolder inflates the matching layout and holder for that code.
 * onBindViewHolder checks the same class again and casts the holder to fill it. Taps on rows with
 * or without an icon, and flips of the switch on toggle rows, are reported through the
 * OnNavOnClick callback, identified by the entry title.
 */
package com.melroto.testmode.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melroto.testmode.R;
import com.melroto.testmode.interfaces.OnNavOnClick;
import com.melroto.testmode.ui_components.NavDrawerDivider;
import com.melroto.testmode.ui_components.NavDrawerEntry;
import com.melroto.testmode.ui_components.NavDrawerGroupId;
import com.melroto.testmode.ui_components.NavDrawerWithCompoundButton;
import com.melroto.testmode.ui_components.NavDrawerWithIcon;
import com.melroto.testmode.ui_components.NavDrawerWithoutIcon;

import java.util.List;

public class NavDrawerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "NavDrawerRecyclerViewAdapter:";
    /**
     * The caller's list is kept by reference, so row i is element i of that list, and changes to
     * it need the usual notify calls before they show.
     */
    private List<NavDrawerEntry> drawerEntries;
    private LayoutInflater layoutInflater;
/**
 * Optional. Every listener reads it when the event fires, not when the row is bound, so it may be
 * set before or after rows appear.
 */
private OnNavOnClick onNavOnClick;
    public NavDrawerRecyclerViewAdapter(List<NavDrawerEntry> drawerEntries, Context context) {
       this.drawerEntries=drawerEntries;
        layoutInflater=LayoutInflater.from(context);
    }

    public void setOnNavOnClick(OnNavOnClick onNavOnClick) {
        this.onNavOnClick = onNavOnClick;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: called");
        RecyclerView.ViewHolder vh;
        View itemLayoutView;
        // Each case must match the code getItemViewType returns for the same entry class, because
        // onBindViewHolder casts the holder to the class created here; for example, a
        // NavDrawerWithIcon entry gives code 1, which creates an ItemIconViewHolder.
        switch (viewType){
            case 0:
                itemLayoutView = layoutInflater.inflate(R.layout.item_naw_drawer_divider, parent, false);
                 vh = new DividerViewHolder(itemLayoutView);
                 return vh;
            case 1:
                itemLayoutView = layoutInflater.inflate(R.layout.item_naw_drawer_with_icon, parent, false);
                vh = new ItemIconViewHolder(itemLayoutView);
                return vh;
            case 2:
                itemLayoutView = layoutInflater.inflate(R.layout.item_naw_without_icon, parent, false);
                vh = new ItemViewHolder(itemLayoutView);
                return vh;
                case 3:
                itemLayoutView = layoutInflater.inflate(R.layout.item_naw_drawer_with_toggle, parent, false);
                vh = new ToggleViewHolder(itemLayoutView);
                return vh;
                case 4:
                    itemLayoutView = layoutInflater.inflate(R.layout.item_naw_group_title_icon, parent, false);
                    vh = new GroupIdViewHolder(itemLayoutView);
                    return vh;
            default:
                Log.d(TAG, "onCreateViewHolder: error");
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: called");
        // The holder passed in was created from getItemViewType for this same position, so the
        // instanceof branch chosen here matches the holder's class.
        NavDrawerEntry entry =drawerEntries.get(position);
        // Nothing is set on divider rows.
        if(entry instanceof NavDrawerDivider){

            DividerViewHolder holder1 = (DividerViewHolder)holder;
        }
        else if( entry instanceof NavDrawerWithIcon){
            ItemIconViewHolder vh = (ItemIconViewHolder)holder;
            vh.title.setText(((NavDrawerWithIcon)entry).getTitle());
            vh.icon.setBackgroundResource(((NavDrawerWithIcon)entry).getIcon());
            // A new listener replaces the old one on each bind, so a recycled row reports the
            // title of the entry it now shows.
            vh.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if(onNavOnClick!=null){
                            onNavOnClick.onItemClicked(((NavDrawerWithIcon)entry).getTitle());
                        }
                }
            });
        }else if (entry instanceof NavDrawerWithoutIcon){
            ItemViewHolder vh = (ItemViewHolder)holder;
            vh.title.setText(((NavDrawerWithoutIcon)entry).getTitle());
            vh.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if(onNavOnClick!=null){
                            onNavOnClick.onItemClicked(((NavDrawerWithoutIcon)entry).getTitle());
                        }
                }
            });
        }
        else if(entry instanceof NavDrawerWithCompoundButton){
            ToggleViewHolder vh = (ToggleViewHolder)holder;
            vh.title.setText(((NavDrawerWithCompoundButton)entry).getTitle());
            // Reports the new checked state together with this entry's title; setting a fresh
            // listener on each bind keeps the title in step with the recycled row.
            vh.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(onNavOnClick!=null){
                        onNavOnClick.onSwitchChanged(isChecked, ((NavDrawerWithCompoundButton)entry).getTitle());
                    }
                }
            });
        }else if (entry instanceof NavDrawerGroupId) {
            GroupIdViewHolder vh = (GroupIdViewHolder)holder;
            vh.title.setText(((NavDrawerGroupId)entry).getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return drawerEntries.size();
    }



    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType: called");
        // The class checks run in the same order as in onBindViewHolder, and the codes 0 to 4 are
        // the cases handled in onCreateViewHolder.
        if(drawerEntries.get(position) instanceof NavDrawerDivider){
            return 0;
        }else if(drawerEntries.get(position) instanceof NavDrawerWithIcon){
            return 1;
        }else if(drawerEntries.get(position) instanceof NavDrawerWithoutIcon){
            return 2;
        }else if(drawerEntries.get(position) instanceof NavDrawerWithCompoundButton){
            return 3;
        }else if(drawerEntries.get(position) instanceof NavDrawerGroupId){
            return 4;
        }
        Log.d(TAG, "getItemViewType: not Recognised");
        // Any other entry class gets -1, a code onCreateViewHolder has no case for.
        return -1;
    }

    /**
     * Holds a divider row, which has no child views to look up.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * The child views are looked up once here, so binding a recycled row only sets the text, the
     * image and the listener.
     */
    class ItemIconViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;
        final LinearLayout parent;
        public ItemIconViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.nav_item_parent);
            title = itemView.findViewById(R.id.nav_item_title);
            icon =  itemView.findViewById(R.id.nav_item_image);
        }
    }
    class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout parent;
        public ItemViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.nav_item_parent);
            title = itemView.findViewById(R.id.nav_item_title);
        }
    }
    /**
     * Finds the row container, the title and the switch of the toggle layout; binding uses only
     * the title and the switch.
     */
    class ToggleViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout parent;
        final TextView title;
        final Switch toggle;
        public ToggleViewHolder(View itemView) {
            super(itemView);
            parent=itemView.findViewById(R.id.nav_item_parent);
            title = itemView.findViewById(R.id.nav_item_title);
            toggle = itemView.findViewById(R.id.nav_switch);
        }
    }
    /**
     * Group title rows need only the title view.
     */
    class GroupIdViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        public GroupIdViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.nav_item_title);
        }
    }


}
