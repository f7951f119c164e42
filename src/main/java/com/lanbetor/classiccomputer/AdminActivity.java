/*
 * Shows an admin dashboard with live product and user counts read from Firebase Realtime Database,
 * plus three buttons that open other screens. onCreate attaches one value listener to each of the
 * Product_Data and Users children of the root reference and keeps the returned listeners in
 * fields. onDestroy detaches those same listener objects from the same paths, so the two methods
 * must agree on both.
 */
package com.lanbetor.classiccomputer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AdminActivity extends AppCompatActivity {

    private Button mUploadProduct, mGeneralProduct, mUserList;
    private TextView mProductCount, mUserCount;
    /**
     * Root reference shared by both count listeners and their removal; keepSynced(true) keeps its
     * data cached and refreshed on the device.
     */
    private DatabaseReference mDatabaseCount;
    /**
     * Hold the exact listener instances that addValueEventListener returned, since
     * removeEventListener needs the same objects.
     */
    private ValueEventListener mProductCountListener, mUserCountListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        /********** Get the data from the database  *********/
        mDatabaseCount = FirebaseDatabase.getInstance().getReference();
        mDatabaseCount.keepSynced(true);

        mUploadProduct = (Button) findViewById(R.id.upload_productbtn);
        mGeneralProduct = (Button) findViewById(R.id.admin_viewProductList);
        mUserList = (Button)findViewById(R.id.users_listbtn);
        mProductCount = (TextView) findViewById(R.id.adminProductCount);
        mUserCount = (TextView) findViewById(R.id.adminUserCount);


        // Fires once with the current data and again on every change under Product_Data, so the
        // total stays live while the listener is attached, until onDestroy removes it.
        mProductCountListener = mDatabaseCount.child("Product_Data").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getChildrenCount counts only direct children, so three product entries show as
                // "3 Products", and an empty or missing node shows "0 Products".
                String productCount = String.valueOf(dataSnapshot.getChildrenCount());
                mProductCount.setText(productCount + " Products");

            }

            // Left empty, so a failed or denied read leaves the text as the layout set it.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Same live count for the Users node, shown with the word "Users".
        mUserCountListener = mDatabaseCount.child("Users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String userCount = String.valueOf(dataSnapshot.getChildrenCount());
                mUserCount.setText(userCount + " Users");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each button starts its screen with no extras and leaves this activity on the back stack.
        mUploadProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent productUploadIntent = new Intent(AdminActivity.this, ProductUploadActivity.class);
                startActivity(productUploadIntent);

            }
        });

        mGeneralProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent generalProductIntent = new Intent(AdminActivity.this, GeneralProductActivity.class);
                startActivity(generalProductIntent);

            }
        });

        mUserList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userlistIntent = new Intent(AdminActivity.this, UsersListActivity.class);
                startActivity(userlistIntent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paths must match those used in onCreate; otherwise the listeners would stay attached and
        // keep writing to views of a destroyed activity.
        mDatabaseCount.child("Product_Data").removeEventListener(mProductCountListener);
        mDatabaseCount.child("Users").removeEventListener(mUserCountListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow finishes this screen; the superclass result is still returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
