/*
 * Lists the products in Product_Data whose productCategory is "Stationery" as cards showing image,
 * name, price, status, description, like count and comment count, and lets the signed-in user open
 * a product or toggle a like on it. onCreate sets up the toolbar and a reversed linear list.
 * onStart builds a FirebaseUI adapter over the category query and onStop tears it down, so the two
 * must stay paired. Each BlogViewHolder keeps its own live listener on the Likes node to colour
 * its like button. A click writes or removes the user's entry under Likes/<product key>/<uid>,
 * then rewrites the product's countlike from the number of likers.
 */
package com.lanbetor.classiccomputer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class DisplayStationeryActivity extends AppCompatActivity {
    /**
     * Root reference of the database; the Product_Data and Likes children are both reached from
     * it.
     */
    private DatabaseReference mFirebaseDatabase;
    private RecyclerView mProductList;
    private Toolbar mToolbar;
    private FirebaseAuth mAuth;
    /**
     * Holds the adapter from the latest onStart so onStop can clean up that same instance.
     */
    private FirebaseRecyclerAdapter<ProductDetails, DisplayStationeryActivity.BlogViewHolder> mProductAdapter;
    // Set on a like click so the listener toggles the like only once
    private boolean mProcessLike = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_stationery);

        mToolbar = (Toolbar) findViewById(R.id.displayStationeryView_appBar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("School & Office Stationery...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // keepSynced is set on the root, so the whole tree is cached and kept fresh on the device,
        // not just this category.
        mFirebaseDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();
        mProductList = (RecyclerView)findViewById(R.id.displayStationeryView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // With reverse layout and stack from end together, the query's last product is drawn at
        // the top of the screen and the list opens scrolled to it.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        mProductList.setHasFixedSize(true);
        mProductList.setLayoutManager(llm);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Built in onStart, so a fresh adapter and query attach on every start; onStop detaches
        // them. It lists only products whose productCategory is exactly "Stationery".
        FirebaseRecyclerAdapter<ProductDetails, DisplayStationeryActivity.BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<ProductDetails, DisplayStationeryActivity.BlogViewHolder>(ProductDetails.class, R.layout.recyclerview_items, DisplayStationeryActivity.BlogViewHolder.class, mFirebaseDatabase.child("Product_Data").orderByChild("productCategory").equalTo("Stationery")) {
            @Override
            public void onViewRecycled(DisplayStationeryActivity.BlogViewHolder viewHolder) {
                // Runs when a row leaves the screen for reuse; dropping the holder's Likes
                // listener stops the recycled row from recolouring its icon for the product it
                // showed before.
                viewHolder.mDatabaseLike.removeEventListener(viewHolder.mLikeListener);
            }

            @Override
            protected void populateViewHolder(DisplayStationeryActivity.BlogViewHolder viewHolder, final ProductDetails model, int position) {
                // The product's database key serves as the extra for the details screen and as the
                // child name under Likes.
                final String post_key = getRef(position).getKey();
                viewHolder.setProductName(model.getProductName());
                // The application context is passed to Picasso rather than the activity.
                viewHolder.setProductImages(getApplicationContext(),model.getProductImages());
                viewHolder.setProductPrice(model.getProductPrice());
                viewHolder.setProductStatus(model.getProductStatus());
                viewHolder.setProductDescription(model.getProductDescription());
                viewHolder.setcountlike(model.getcountlike());
                viewHolder.setcountcomment(model.getcountcomment());
                // Must run on every bind, since setmLikeButton moves the holder's listener to this
                // row's key.
                viewHolder.setmLikeButton(post_key);

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ProductDetailsView = new Intent(DisplayStationeryActivity.this, ProductDetailsActivity.class);
                        // ProductDetailsActivity gets the product through the "product_id" extra.
                        ProductDetailsView.putExtra("product_id",post_key);
                        startActivity(ProductDetailsView);
                    }
                });

                viewHolder.mLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener fires once with the current data. The flag lets only the
                        // first of the listeners that quick clicks add toggle the like.
                        mProcessLike = true;
                        // Reads the whole Likes node once to learn whether this user already likes
                        // this product.
                        mFirebaseDatabase.child("Likes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(mProcessLike){
                                    // If the uid is already a child of Likes/<key>, the click is
                                    // an unlike and the entry is removed; otherwise it is a like
                                    // and the entry is added.
                                    if(dataSnapshot.child(post_key).hasChild(mAuth.getCurrentUser().getUid())){
                                        mFirebaseDatabase.child("Likes").child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                        mProcessLike = false;
                                    }
                                    else{
                                        // Only the presence of the uid key counts as a like; the
                                        // stored "Like" text is not read back anywhere here.
                                        mFirebaseDatabase.child("Likes").child(post_key).child(mAuth.getCurrentUser().getUid()).setValue("Like");
                                        mProcessLike = false;
                                    }

                                    // Recounts countlike once after the like or the unlike.
                                    mFirebaseDatabase.child("Likes").child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The count is the number of uids under Likes/<key>:
                                            // three likers give "3", stored as a string and later
                                            // shown as "3 Likes".
                                            String numLike = String.valueOf(dataSnapshot.getChildrenCount());
                                            mFirebaseDatabase.child("Product_Data").child(post_key).child("countlike").setValue(numLike);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }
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
        // Detaches the query and, as the rows are recycled, their like listeners.
        mProductAdapter.cleanup();
        // Detaching the adapter leaves the list empty until the next onStart attaches a new one.
        mProductList.setAdapter(null);
    }


    /**
     * Holds one product card and tracks that card's live like listener so it can be swapped on
     * rebind and removed on recycle.
     */
    public static class BlogViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageButton mLikeButton;
        DatabaseReference mDatabaseLike;
        ValueEventListener mLikeListener;
        FirebaseAuth mAuth;
        public BlogViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mLikeButton = (ImageButton)mView.findViewById(R.id.productlike_button);
            // Each holder opens its own reference to the Likes node and keeps it synced locally.
            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
            mAuth = FirebaseAuth.getInstance();
            mDatabaseLike.keepSynced(true);
        }
        /**
         * Shows the red icon when the signed-in user has an entry under Likes for post_key, and
         * gray otherwise. The listener stays attached, so the icon follows live changes, until the
         * holder is bound to another product or recycled.
         */
        public void setmLikeButton(final String post_key){
            // mLikeListener is null on a holder's first bind; on later binds the old product's
            // listener is removed before the new one is added.
            if (mLikeListener != null) {
                mDatabaseLike.removeEventListener(mLikeListener);
            }
            // The listener is on the whole Likes node, so a like on any product re-runs this check
            // for the row.
            mLikeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.child(post_key).hasChild(mAuth.getCurrentUser().getUid())){
                        mLikeButton.setImageResource(R.drawable.redlike);
                    }else{
                        mLikeButton.setImageResource(R.drawable.graylike);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        public void setProductName(String ProductName) {
            TextView textView_ProductName = (TextView) mView.findViewById(R.id.product_name);
            textView_ProductName.setText(ProductName);
        }

        public void setProductImages(Context ctx,String ProductImages) {
            ImageView product_ImageView = (ImageView) mView.findViewById(R.id.imageView);
            // The loading_image placeholder shows until the image at the given address has loaded.
            Picasso.with(ctx).load(ProductImages).placeholder(R.drawable.loading_image).into(product_ImageView);
        }

        public void setProductPrice(String ProductPrice) {
            TextView textView_ProductPrice = (TextView) mView.findViewById(R.id.product_price);
            textView_ProductPrice.setText(ProductPrice);
        }

        public void setProductStatus(String ProductStatus) {
            TextView textView_ProductStatus = (TextView) mView.findViewById(R.id.product_status);
            textView_ProductStatus.setText(ProductStatus);
        }

        public void setProductDescription(String ProductDescription) {
            TextView textView_ProductDescription = (TextView) mView.findViewById(R.id.product_description);
            textView_ProductDescription.setText(ProductDescription);
        }

        public  void setcountlike(String countlike){
            TextView textView_countlike = (TextView) mView.findViewById(R.id.countlikes);
            // The text comes from the product's stored countlike, not from the Likes node, so it
            // changes only after the click handler rewrites countlike and the adapter rebinds the
            // row.
            textView_countlike.setText(countlike+" Likes");
        }
        public  void setcountcomment(String countcomment){
            TextView textView_countcomment = (TextView) mView.findViewById(R.id.countcomments);
            textView_countcomment.setText(countcomment+" Comments");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed on to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
