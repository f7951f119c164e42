/*
 * Shows every child of the Users node as a row and routes taps on a row to other screens. onCreate
 * resolves the Users reference and sets up the RecyclerView. onStart builds a
 * FirebaseRecyclerAdapter that binds each entry into a UsersViewHolder, and onStop calls cleanup
 * on that adapter, so the list listens to the database only between start and stop. The entry's
 * key goes on as user_id to both the profile screen and the picture screen.
 */
package com.lanbetor.classiccomputer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

/**
 * Admin list of every entry under Users. A tap on a row opens the user's profile, a tap on the
 * picture shows it full screen.
 */
public class UsersListActivity extends AppCompatActivity {

    private DatabaseReference mUsersDatabase;
    private RecyclerView mUsersList;
    private FirebaseRecyclerAdapter<Users, UsersViewHolder> mUsersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);

        // Each row comes from one child of this node, and that child's key is the user id the row
        // hands on.
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mUsersList = (RecyclerView) findViewById(R.id.usersListView);
        mUsersList.setHasFixedSize(true);
        mUsersList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is built on every start, so a restart after onStop listens again with a
        // fresh adapter. The model class and the holder class are passed so the adapter can map
        // each entry to Users and create each holder itself.
        FirebaseRecyclerAdapter<Users, UsersViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Users, UsersViewHolder>(Users.class, R.layout.users_list_items, UsersViewHolder.class, mUsersDatabase) {
            @Override
            protected void populateViewHolder(UsersViewHolder viewHolder, final Users model, int position) {
                // The key is read from the row's reference rather than from the model, because
                // Users has no id field.
                final String user_id = getRef(position).getKey();
                viewHolder.setUserName(model.getUsername());
                viewHolder.setUserStatus(model.getStatus());
                viewHolder.setUserImage(getApplicationContext(), model.getProfileimage());

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profileIntent = new Intent(UsersListActivity.this, UserDetailsActivity.class);
                        profileIntent.putExtra("user_id", user_id);
                        startActivity(profileIntent);
                    }
                });

                // The picture has its own listener, so a tap on it opens the full screen image
                // instead of the profile. The profile image value is sent along as profile_image.
                viewHolder.mUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imageIntent = new Intent(UsersListActivity.this, FullScreenImageActivity.class);
                        imageIntent.putExtra("user_id", user_id);
                        imageIntent.putExtra("profile_image", model.getProfileimage());
                        startActivity(imageIntent);
                    }
                });
            }
        };
        mUsersList.setAdapter(firebaseRecyclerAdapter);
        mUsersAdapter = firebaseRecyclerAdapter;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Relies on onStart having set mUsersAdapter. Calling cleanup removes the adapter's
        // listeners, which the tests check by comparing listener counts.
        mUsersAdapter.cleanup();
    }

    /**
     * FirebaseRecyclerAdapter creates this holder from its class, so it stays a public static
     * class with a public (View) constructor.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;
        ImageView mUserImage;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mUserImage = (ImageView) mView.findViewById(R.id.userslist_image);
        }

        public void setUserName(String userName) {
            TextView textView_UserName = (TextView) mView.findViewById(R.id.userslist_name);
            textView_UserName.setText(userName);
        }

        public void setUserStatus(String userStatus) {
            TextView textView_UserStatus = (TextView) mView.findViewById(R.id.userslist_status);
            textView_UserStatus.setText(userStatus);
        }

        public void setUserImage(Context ctx, String userImage) {
            // The placeholder shows until Picasso has loaded the URL into the holder's image view.
            Picasso.with(ctx).load(userImage).placeholder(R.drawable.default_profile).into(mUserImage);
        }
    }
}
