/*
 * Hosts the match screens and creates one activity-scoped MatchViewModel that they can share.
 * While the activity is started, each local broadcast with the action "fast_pair_system" makes
 * that view model reload its match configuration.
 */
package com.prineto.project.talkwoo.match;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.prineto.project.talkwoo.R;

import androidx.appcompat.app.AppCompatActivity;

import app.match.MatchViewModel;

public class MatchActivity extends AppCompatActivity {

    public MatchViewModel viewModel;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the activity is
     * stopped are not received at all.
     */
    public BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            viewModel.loadMatchConfig();
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_activity);

        // Assigned before onStart registers the receiver, so onReceive never sees a null view
        // model.
        viewModel = new ViewModelProvider(this).get(MatchViewModel.class);
    }

    @Override public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(pairReceiver, new IntentFilter("fast_pair_system"));
    }

    @Override public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pairReceiver);
    }
}
