/*
 * Shows one user's profile from the "Users" node of a Firebase Realtime Database and offers a
 * button that opens a WhatsApp chat with that user. onCreate binds the views, reads the "user_id"
 * extra and attaches a value listener that fills the text views, the action bar title and the
 * profile image. onDestroy detaches that listener through the same user_id path. The chat link is
 * built from the text the mobile view shows at click time, so it depends on the listener having
 * filled that view first.
 */
package com.lanbetor.classiccomputer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;

public class UserDetailsActivity extends AppCompatActivity {

    private DatabaseReference mUserDatabase;
    private ValueEventListener mUserListener;

    private Toolbar mToolbar;

    private  ImageView mDetailProfileView_Image;
    private  TextView mDetailProfileView_userStatus;
    private  TextView mDetailProfileView_userEmail;
    private  TextView mDetailProfileView_userMobile;
    private  TextView mDetailProfileView_userAddress;
    private  TextView mDetailProfileView_userSince;


    private String user_id = null;

    private Button mWhatsAppChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        mToolbar = (Toolbar) findViewById(R.id.usersProfile_appBar);
        setSupportActionBar(mToolbar);

        mUserDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        // keepSynced(true) applies to the whole "Users" node, so its data stays cached locally and
        // profiles can still show while offline.
        mUserDatabase.keepSynced(true);

        // getExtras() returns null when the intent carries no extras, so starting this activity
        // without a "user_id" extra makes onCreate fail here.
        user_id = getIntent().getExtras().getString("user_id");

        mDetailProfileView_Image = (ImageView) findViewById(R.id.detailprofileview_image);
        mDetailProfileView_userStatus = (TextView) findViewById(R.id.detailprofileview_userstatus);
        mDetailProfileView_userEmail = (TextView) findViewById(R.id.detailsprofileview_useremail);
        mDetailProfileView_userMobile = (TextView) findViewById(R.id.detailprofileview_usermobile);
        mDetailProfileView_userAddress = (TextView) findViewById(R.id.detailprofileview_useraddress);
        mDetailProfileView_userSince = (TextView) findViewById(R.id.detailprofileview_usersince);

        mWhatsAppChat = (Button) findViewById(R.id.btn_WhatsAppChat);

        // This listener runs once with the current data and again on every later change, so the
        // views are refreshed each time, until onDestroy removes it.
        mUserListener = mUserDatabase.child(user_id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Each value is cast to String, so a field stored in the database as a number or
                // an object would throw ClassCastException here.
                final String user_name = (String) dataSnapshot.child("username").getValue();
                String user_status = (String) dataSnapshot.child("status").getValue();
                String user_email = (String) dataSnapshot.child("useremail").getValue();
                String user_mobile = (String) dataSnapshot.child("usermobile").getValue();
                String user_address = (String) dataSnapshot.child("useraddress").getValue();
                final String user_profile   = (String) dataSnapshot.child("profileimage").getValue();
                String user_since  = (String) dataSnapshot.child("usersince").getValue();


                mDetailProfileView_userStatus.setText(user_status);
                mDetailProfileView_userEmail.setText(user_email);
                mDetailProfileView_userMobile.setText(user_mobile);
                mDetailProfileView_userAddress.setText(user_address);
                mDetailProfileView_userSince.setText(user_since);

                // The user name appears only in the action bar title and has no view of its own.
                getSupportActionBar().setTitle(user_name);


                // Try the offline cache first; load from the network if that fails.
                Picasso.with(UserDetailsActivity.this).load(user_profile).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.default_profile).into(mDetailProfileView_Image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        // This second request has no OFFLINE policy, so Picasso may fetch the
                        // image over the network, with the same placeholder shown meanwhile.
                        Picasso.with(UserDetailsActivity.this).load(user_profile).placeholder(R.drawable.default_profile).into(mDetailProfileView_Image);

                    }
                });
            }

            // A cancelled read is ignored, so the views keep whatever values they last showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mWhatsAppChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW with an https link lets the system choose WhatsApp or a browser to
                // open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl()));
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed from the same child path it was added on; otherwise it would
        // keep updating this activity's views after destruction.
        mUserDatabase.child(user_id).removeEventListener(mUserListener);
    }

    public String whatsappUrl(){

        // The number is read from the view rather than the database, so before the first
        // onDataChange it is whatever text the layout holds.
        final String WHATSAPP_PHONE_NUMBER = mDetailProfileView_userMobile.getText().toString();
        final String WHATSAPP_API = "https://api.whatsapp.com/send";
        final String PARAM_PHONE = "phone";
        final String PARAM_MESSAGE = "text";

        Uri builtUri = Uri.parse(WHATSAPP_API).buildUpon()
                .appendQueryParameter(PARAM_PHONE, WHATSAPP_PHONE_NUMBER)
                .appendQueryParameter(PARAM_MESSAGE, "Hello Friend, How are you ?")
                .build();

        URL url = buildUrl(builtUri);

        return url.toString();

    }

    /**
     * Converts a Uri into a java.net.URL; on MalformedURLException it prints the stack trace and
     * returns null instead of throwing.
     */
    public static URL buildUrl(Uri myUri) {

        URL url = null;
        try {
            url = new URL(myUri.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }



}
