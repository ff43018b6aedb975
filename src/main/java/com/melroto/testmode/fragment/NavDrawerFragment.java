/*
 * Shows the signed-in user's name and mobile number in the navigation drawer header, lists the
 * drawer entries in a RecyclerView, and opens, closes or queries the drawer. The header text is
 * read from the SharedPreferences file named by SessionManager.key. Taps on entries go to the host
 * activity as "NAV" messages through SendReqToActivity; switch changes are only logged. The host
 * must call init after onCreateView has run, because init looks the list up inside root and stores
 * the DrawerLayout that the open, close and is-open methods use.
 */
package com.melroto.testmode.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melroto.testmode.R;
import com.melroto.testmode.SessionManager;
import com.melroto.testmode.adapters.NavDrawerRecyclerViewAdapter;
import com.melroto.testmode.interfaces.NavController;
import com.melroto.testmode.interfaces.OnNavOnClick;
import com.melroto.testmode.interfaces.SendReqToActivity;
import com.melroto.testmode.ui_components.NavDrawerEntry;

import java.util.List;
import java.util.Objects;

public class NavDrawerFragment extends Fragment implements OnNavOnClick, NavController {

    /**
     * Inflated layout kept so that init can find the list later; it is null until onCreateView
     * runs.
     */
    private View root;
    /**
     * Set only by init, so openNavDrawer, closeNavDrawer and NavDrawerIsOpen need init to have run
     * first.
     */
    private DrawerLayout drawerLayout;

    private final String TAG = "navDrawerFragment:";
    /**
     * The host activity, cast in onAttach; it receives every menu click.
     */
    SendReqToActivity req;

    public NavDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_nav_drawer, container, false);
        TextView name = root.findViewById(R.id.name);
        TextView mobile = root.findViewById(R.id.mobile);

        // Objects.requireNonNull throws NullPointerException if the fragment is not attached, so
        // this view can only be built while attached.
        SessionManager sessionManager = new SessionManager(Objects.requireNonNull(getContext()));
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences(sessionManager.key, Context.MODE_PRIVATE);

        // A missing key yields an empty string, so the header stays blank rather than failing.
        name.setText(sharedPreferences.getString("name", ""));
        mobile.setText(sharedPreferences.getString("mobile", ""));
        return root;
    }


    /**
     * Each call builds a new adapter that replaces the previous one, and registers this fragment
     * as its click listener so taps reach onItemClicked.
     */
    public void init(DrawerLayout drawerLayout, List<NavDrawerEntry> navDrawerList) {
        this.drawerLayout = drawerLayout;
        RecyclerView rv_nav_list = root.findViewById(R.id.rv_nav_list);
        rv_nav_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_nav_list.setHasFixedSize(true);
        NavDrawerRecyclerViewAdapter navDrawerRecyclerViewAdapter = new NavDrawerRecyclerViewAdapter(navDrawerList, getActivity());
        rv_nav_list.setAdapter(navDrawerRecyclerViewAdapter);
        navDrawerRecyclerViewAdapter.setOnNavOnClick(this);

    }

    @Override
    public void onItemClicked(String menuText) {
        Log.d(TAG, "onItemClicked: " + menuText);
        req.SendMessage("NAV", menuText);
    }

    @Override
    public void onSwitchChanged(boolean isChecked, String menuText) {
        if (isChecked) {
            Log.d(TAG, "onSwitchChanged: true " + menuText);
        } else {
            Log.d(TAG, "onSwitchChanged: false " + menuText);
        }
    }

    @Override
    public void openNavDrawer() {
        // START is the leading edge, which is the left side in left-to-right layouts.
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void closeNavDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean NavDrawerIsOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the hosting activity implements
        // SendReqToActivity.
        req = (SendReqToActivity) context;
    }
}
