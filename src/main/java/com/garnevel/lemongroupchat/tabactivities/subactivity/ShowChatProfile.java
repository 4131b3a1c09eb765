/*
 * Shows a chat user's profile from a QBUser passed as the "customObjectdetails" serializable
 * extra. Its custom data, split on "#####", gives the USER_PROFILE object id (token 0) and the
 * photo URI (token 1). The photo loads through the application's image loader while a separate
 * fetch of the profile object fills gender, date of birth, age and comment. Email and full name
 * come straight from the QBUser whenever they are not null.
 */
package com.garnevel.lemongroupchat.tabactivities.subactivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevel.lemongroupchat.BaseActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShowChatProfile extends BaseActivity {
    ImageView profilePic;
    TextView userNameTv,userEmailTv,dobValTv,genderValTv,commentTv,ageValTv;
    QBUser user;
    ApplicationSingleton cc=ApplicationSingleton.getInstance();
    /**
     * progressBar covers the profile fetch and progressBar1 covers the photo load.
     */
    ProgressBar progressBar1,progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_profile_details_screen);
        initView();
    }
    private void initView(){
        user = (QBUser) getIntent().getSerializableExtra("customObjectdetails");
        profilePic=(ImageView)findViewById(R.id.profilePic);
        progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Stays visible until one of the fetch callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        userNameTv=(TextView)findViewById(R.id.userNameTv);
        commentTv=(TextView)findViewById(R.id.commentTv);
        userEmailTv=(TextView)findViewById(R.id.userEmailTv);
        dobValTv=(TextView)findViewById(R.id.dobValTv);
        ageValTv=(TextView)findViewById(R.id.ageValTv);
        genderValTv=(TextView)findViewById(R.id.genderValTv);

        // Unlike the member screen, the data is not trimmed before splitting. Index 1 is read
        // directly, so the data must contain the separator.
        String[] tokenCustomObject = user.getCustomData().split("#####");
        // The listener hides progressBar1 on every outcome, and a failed load also puts the
        // default profile image in place.
        cc.mUniversalImageloader.displayImage(tokenCustomObject[1], profilePic, cc.SetDisplaImageOption(100, true, 0), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                profilePic.setImageResource(R.drawable.profile_image2);
                progressBar1.setVisibility(View.GONE);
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
        // Starts after the image request, and the two run independently of each other.
        getUsercustomObjectDetails(tokenCustomObject[0]);
        // The null checks leave the layout's default text in place when a value is absent.
        if(user.getEmail()!=null) {
            userEmailTv.setText(user.getEmail());
        }
        if(user.getFullName()!=null) {
            userNameTv.setText(user.getFullName());
        }
    }
    /**
     * Fetches the USER_PROFILE object by id and copies four known fields into their views,
     * matching keys after trimming and ignoring case; a null value leaves that view's text
     * unchanged.
     */
    protected  void getUsercustomObjectDetails(String customObjectId)
    {
        QBCustomObject customObject = new QBCustomObject("USER_PROFILE", customObjectId);
        QBCustomObjects.getObject(customObject, new QBEntityCallback<QBCustomObject>() {
            @Override
            public void onSuccess(QBCustomObject qbcustomObject, Bundle params) {

                HashMap<String, Object> fields = qbcustomObject.getFields();
                for (Iterator<String> it = fields.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.trim().equalsIgnoreCase("USER_GENDER")) {
                        if(fields.get(key)!=null) {
                            genderValTv.setText(""+fields.get(key));
                        }
                    } else if (key.trim().equalsIgnoreCase("USER_DOB")) {
                        if(fields.get(key)!=null) {
                            dobValTv.setText(""+fields.get(key));
                        }
                    }else if (key.trim().equalsIgnoreCase("USER_AGE")) {
                        if(fields.get(key)!=null) {
                            ageValTv.setText(""+fields.get(key));
                        }
                    }
                    else if (key.trim().equalsIgnoreCase("USER_COMMENT")) {
                        if(fields.get(key)!=null) {
                            commentTv.setText(""+fields.get(key));
                        }
                    }
                    // Runs once per key, so the bar hides as soon as the first key is seen; an
                    // object with no fields never reaches this line and keeps the bar shown.
                    progressBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void onSuccess() {
                // The no-argument success variant hides the bar too.
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onError(List<String> errors) {
                // A failed fetch hides the bar without showing any message.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
