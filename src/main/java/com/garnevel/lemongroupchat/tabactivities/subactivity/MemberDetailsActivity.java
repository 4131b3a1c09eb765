/*
 * Shows one member's name, age, about text and photo, choosing the user by the "position" intent
 * extra from the users held in DataHolder. The user's custom data is split on "#####": token 0 is
 * the id of a USER_PROFILE custom object fetched for age and comment, and token 1 is the photo
 * URI. A block/unblock image toggles a local flag and its icon, starting from the BLOCKED
 * preference, which is reset to false once read. The resume, pause and stop handlers record this
 * class name in ApplicationSingleton.
 */
package com.garnevel.lemongroupchat.tabactivities.subactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.garnevel.lemongroupchat.utils.DialogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MemberDetailsActivity extends BaseActivity {

    TextView memberName,memberAge,memberAbout,groupBlockedMember;
    ImageView blockUnblockSwitch,profileImage;
    ListView list;
    /**
     * flag is the toggle state the icon currently shows; blockFlag is the BLOCKED preference as
     * read in onCreate.
     */
    boolean flag=false,blockFlag=false;
    String memberNameStr="";
    private int position;
    SharedPreferences sp;
    /**
     * Split custom data of the shown user; index 1 is used as the photo URI.
     */
    String[] tokenGroupPhoto;
    ApplicationSingleton cc=ApplicationSingleton.getInstance();
    /**
     * progressBar covers the profile object fetch and progressBar1 covers the photo load.
     */
    private ProgressBar progressBar1,progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_details_screen);
        sp = this.getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
        memberNameStr = sp.getString("MEMBER_NAME",memberNameStr);
        // Must be read before initUI, which chooses the starting icon from it.
        blockFlag = sp.getBoolean("BLOCKED",blockFlag);
        // initUI runs first because fillAllFields writes into the views it finds.
        initUI();
        fillAllFields();

    }

    /**
     * initializing UI
     */
    private void initUI() {
        memberName=(TextView)findViewById(R.id.memberName);
        blockUnblockSwitch=(ImageView)findViewById(R.id.blockUnblockSwitch);
        profileImage=(ImageView)findViewById(R.id.profileImage);
        memberAge=(TextView)findViewById(R.id.memberAge);
        memberAbout=(TextView)findViewById(R.id.memberAbout);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar1=(ProgressBar)findViewById(R.id.progressBar1);

        // A true BLOCKED value is used up: it is reset to false and committed synchronously, so
        // the next opening starts with the block icon unless something sets it again.
        if(blockFlag)
        {
            flag=true;
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("BLOCKED", false);
            edit.commit();
            blockUnblockSwitch.setImageResource(R.drawable.unblock);
        }
        else {
            flag=false;
            blockUnblockSwitch.setImageResource(R.drawable.block);
        }

        // Each tap flips flag and swaps the icon, with no other effect in the shown code.
        blockUnblockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!flag){
                    flag=true;
                    blockUnblockSwitch.setImageResource(R.drawable.unblock);
                }else {
                    flag=false;
                    blockUnblockSwitch.setImageResource(R.drawable.block);
                }
            }
        });
    }

    private void fillAllFields() {
       // Without a "position" extra the default of 0 selects the first user held in DataHolder.
       position = getIntent().getIntExtra("position", 0);
        memberName.setText(""+DataHolder.getDataHolder().getQBUser(position).getFullName());
        // The custom data is trimmed, then split; token 0 is the USER_PROFILE object id, and a
        // value without the separator gives a single token that is used whole.
        String [] tokenCustom = DataHolder.getDataHolder().getQBUser(position).getCustomData().trim().split("#####");
        QBCustomObject customObject = new QBCustomObject("USER_PROFILE", tokenCustom[0].trim());
        QBCustomObjects.getObject(customObject, new QBEntityCallbackImpl<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject qbcustomObject, Bundle params) {
                String ageStrOld="";

                String sayAboutEditStrOld="";

                HashMap<String, Object> fields = qbcustomObject.getFields();
                // Keys are matched after trimming and ignoring case, so " user_age" also fills the
                // age; every other key is skipped.
                for (Iterator<String> it = fields.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.trim().equalsIgnoreCase("USER_AGE")) {
                        ageStrOld = (String) fields.get(key);
                        memberAge.setText("Age - "+ageStrOld);
                    } else if (key.trim().equalsIgnoreCase("USER_COMMENT")) {

                        sayAboutEditStrOld = (String) fields.get(key);
                        memberAbout.setText(""+sayAboutEditStrOld);
                    }
                }
                // Hidden only after all keys are handled.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(List<String> errors) {
                progressBar.setVisibility(View.GONE);
                // Only the first error message is shown.
                DialogUtils.showLong(MemberDetailsActivity.this, errors.get(0));
            }
        });

        // The photo is loaded only when the user has a file id, yet the URI comes from custom-data
        // token 1 rather than that id; without a file id the photo spinner is just hidden.
        if (DataHolder.getDataHolder().getQBUser(position).getFileId() != null) {
            tokenGroupPhoto = DataHolder.getDataHolder().getQBUser(position).getCustomData().trim().split("#####");
            // Every listener outcome hides progressBar1, and a failed load also puts the default
            // profile image in place.
            cc.mUniversalImageloader.displayImage(tokenGroupPhoto[1],profileImage, cc.SetDisplaImageOption(100, true, 0), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar1.setVisibility(View.GONE);
                    profileImage.setImageResource(R.drawable.profile_image2);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    progressBar1.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar1.setVisibility(View.GONE);
                }
            });
        }
        else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    /**
     * creating the menu in action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    /**
     * handling the menu item in action bar when any item will be selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        if (item.getItemId() == R.id.back_btn) {
            finish();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The full class name is stored while the screen is visible and cleared again in onPause
        // and onStop.
        ApplicationSingleton.getInstance().setCurrentActivityName("com.garnevel.lemongroupchat.tabactivities.subactivity.MemberDetailsActivity");
        ApplicationSingleton.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        ApplicationSingleton.getInstance().setCurrentActivityName("");
        ApplicationSingleton.activityPaused();
    }


    @Override
    public void onStop() {
        super.onStop();
        ApplicationSingleton.getInstance().setCurrentActivityName("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
