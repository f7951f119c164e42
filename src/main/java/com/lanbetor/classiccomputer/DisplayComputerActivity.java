/*
 * Shows a live list of the Computer category, where tapping a row opens the product's detail
 * screen and each row has a like toggle. onCreate has to run first. It sets up the toolbar, the
 * root database reference, the auth instance and the reversed layout manager that onStart relies
 * on. Each onStart builds a new FirebaseUI adapter over the category query and attaches it, and
 * onStop cleans that adapter up and detaches it, so adapters are created and released in pairs.
 * Like clicks from every row share the root reference, mAuth and the single mProcessLike flag.
 */
package com.lanbetor.classiccomputer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Lists the products whose productCategory is exactly "Computer", as the other category lists do.
 * Rows use DisplaySoftwareActivity's holder.
 */
public class DisplayComputerActivity extends AppCompatActivity {
    private DatabaseReference mFirebaseDatabase;
    private RecyclerView mProductList;
    private Toolbar mToolbar;
    private FirebaseAuth mAuth;
    /**
     * Kept only so that onStop can release the adapter that the most recent onStart created.
     */
    private FirebaseRecyclerAdapter<ProductDetails, DisplaySoftwareActivity.BlogViewHolder> mProductAdapter;
    // Set on a like click so the listener toggles the like only once
    private boolean mProcessLike = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_computer);

        mToolbar = (Toolbar) findViewById(R.id.displayComputerView_appBar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Computers & Laptops...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root keeps the whole database mirrored in the local cache, so the
        // category query and the like reads can also be answered from that cache.
        mFirebaseDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();
        mProductList = (RecyclerView)findViewById(R.id.displayComputerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Query results arrive in ascending key order. The reversed layout with stack-from-end
        // puts the last key at the top of the list and starts the list there.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        // Declares that adapter changes never resize the RecyclerView itself, so it can skip
        // relaying itself out when rows are added or removed.
        mProductList.setHasFixedSize(true);
        mProductList.setLayoutManager(llm);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // equalTo after orderByChild matches the exact string, so a product stored as "computer"
        // or "Computer " would not appear in this list.
        FirebaseRecyclerAdapter<ProductDetails, DisplaySoftwareActivity.BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<ProductDetails, DisplaySoftwareActivity.BlogViewHolder>(ProductDetails.class, R.layout.recyclerview_items, DisplaySoftwareActivity.BlogViewHolder.class, mFirebaseDatabase.child("Product_Data").orderByChild("productCategory").equalTo("Computer")) {
            @Override
            public void onViewRecycled(DisplaySoftwareActivity.BlogViewHolder viewHolder) {
                // A reused holder may still be listening on the previous product's node. Removing
                // its mLikeListener from mDatabaseLike stops those callbacks before the holder is
                // bound to another row.
                viewHolder.mDatabaseLike.removeEventListener(viewHolder.mLikeListener);
            }

            @Override
            protected void populateViewHolder(DisplaySoftwareActivity.BlogViewHolder viewHolder, final ProductDetails model, int position) {
                // The row's key in Product_Data names the product for the detail screen, the Likes
                // node and the countlike write below.
                final String post_key = getRef(position).getKey();
                viewHolder.setProductName(model.getProductName());
                viewHolder.setProductImages(getApplicationContext(),model.getProductImages());
                viewHolder.setProductPrice(model.getProductPrice());
                viewHolder.setProductStatus(model.getProductStatus());
                viewHolder.setProductDescription(model.getProductDescription());
                viewHolder.setcountlike(model.getcountlike());
                viewHolder.setcountcomment(model.getcountcomment());
                // Only the key is handed over here, and the holder decides what the like button
                // shows for it.
                viewHolder.setmLikeButton(post_key);

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ProductDetailsView = new Intent(DisplayComputerActivity.this, ProductDetailsActivity.class);
                        // ProductDetailsActivity receives the product key under the extra
                        // "product_id".
                        ProductDetailsView.putExtra("product_id",post_key);
                        startActivity(ProductDetailsView);
                    }
                });

                viewHolder.mLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is raised before the read is issued. The one-shot listener acts
                        // only while the flag is still set, and it clears the flag once it has
                        // written.
                        mProcessLike = true;
                        // Reads the whole Likes node once, not just this product's child, and then
                        // looks up Likes/<key>/<uid> inside that snapshot.
                        mFirebaseDatabase.child("Likes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(mProcessLike){
                                    // If the user's uid is present, the user has liked this
                                    // product and the click removes the entry. Otherwise it writes
                                    // "Like" under the uid, so each click flips the state.
                                    if(dataSnapshot.child(post_key).hasChild(mAuth.getCurrentUser().getUid())){
                                        mFirebaseDatabase.child("Likes").child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                        mProcessLike = false;
                                    }
                                    else{
                                        mFirebaseDatabase.child("Likes").child(post_key).child(mAuth.getCurrentUser().getUid()).setValue("Like");
                                        mProcessLike = false;
                                    }

                                    // The count is read only after the toggle write has been
                                    // issued. For example, if Likes/<key> holds 4 uids when this
                                    // read returns, countlike becomes "4".
                                    mFirebaseDatabase.child("Likes").child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The count is stored as a string, which matches the
                                            // "0" written on upload and the String field in
                                            // ProductDetails.
                                            String numLike = String.valueOf(dataSnapshot.getChildrenCount());
                                            mFirebaseDatabase.child("Product_Data").child(post_key).child("countlike").setValue(numLike);
                                        }

                                        // If the count read is cancelled, the toggle stays written
                                        // but countlike keeps its earlier value.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }
                            // If the first read is cancelled, nothing is toggled and countlike is
                            // left untouched.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                });
            }
        };
        mProductList.setAdapter(firebaseRecyclerAdapter);
        mProductAdapter = firebaseRecyclerAdapter;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cleanup removes the adapter's database listeners. Setting a null adapter then clears the
        // rows until onStart attaches a new adapter.
        mProductAdapter.cleanup();
        mProductList.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen and returns to whichever activity lies below
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
