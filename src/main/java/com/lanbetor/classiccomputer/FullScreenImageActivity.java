/*
 * Shows a profile image full screen from the address in the "profile_image" extra, loading it each
 * time the Users entry named by the "user_id" extra reports data. The listener is attached in
 * onCreate and removed in onDestroy.
 */
package com.lanbetor.classiccomputer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class FullScreenImageActivity extends AppCompatActivity {
    private String mUserId;
    private DatabaseReference mDatabaseUser;
    private ImageView mProfileImage;
    private ValueEventListener mUserListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_screen_image);

        mUserId = getIntent().getStringExtra("user_id");
        final String profileImage = getIntent().getStringExtra("profile_image");

        mDatabaseUser = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUser.keepSynced(true);

        mProfileImage = (ImageView)findViewById(R.id.fullScreenImageView);
        mUserListener = mDatabaseUser.child(mUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The image address comes from the intent, not from the snapshot, so a change to
                // the user record only reloads the same image.
                Picasso.with(FullScreenImageActivity.this).load(profileImage).into(mProfileImage);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the same Users/<user_id> path the listener was added to.
        mDatabaseUser.child(mUserId).removeEventListener(mUserListener);
    }
}
