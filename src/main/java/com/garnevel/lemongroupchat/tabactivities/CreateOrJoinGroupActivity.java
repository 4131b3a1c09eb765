/*
 * Lets the user choose between creating a group and joining one. The create button first stores
 * the CREATE_UPDATE flag as "2" in the lemon_messenger preferences and then opens the
 * create-or-update screen by class name. The join button opens JoinGroupActivity directly. Back
 * asks before quitting, and resume and pause report to ApplicationSingleton.
 */
package com.garnevel.lemongroupchat.tabactivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.tabactivities.subactivity.JoinGroupActivity;
import com.garnevel.lemongroupchat.utils.DialogUtils;

public class CreateOrJoinGroupActivity extends BaseActivity {

    final Context context = this;
    Button joinGropuBtn, createGropuBtn;
    SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_join_group_screen);

        // Same preference file that GroupNameChatListActivity reads its stored user id from.
        sp = getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);

        joinGropuBtn = (Button) findViewById(R.id.joinGropuBtn);
        createGropuBtn = (Button) findViewById(R.id.createGropuBtn);

        createGropuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor edit = sp.edit();
                edit.putString("CREATE_UPDATE", "2");
                // commit writes synchronously, so the flag is stored before the next screen is
                // started.
                edit.commit();

                Intent intent = new Intent();
                // Same string as Consts.CREATE_OR_UPDATE_GROUP_ACTIVITY; a rename must change
                // both.
                intent.setClassName(context, "com.garnevel.lemongroupchat.tabactivities.subactivity.CreateOrUpdateGroupActivity");
                startActivity(intent);
            }
        });

        joinGropuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(CreateOrJoinGroupActivity.this, JoinGroupActivity.class);
                startActivity(i);
            }

        });

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen by itself and leaving depends on
        // the popup.
        DialogUtils.quitPopUp(context, "Would you like to leave now?");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused() in onPause.
        ApplicationSingleton.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationSingleton.activityPaused();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
