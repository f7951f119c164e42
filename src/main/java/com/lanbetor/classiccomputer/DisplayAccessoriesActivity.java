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

/**
 * Lists products whose productCategory equals exactly "Accessories". Each row has a like toggle,
 * and tapping a row opens that product's detail screen.
 */
public class DisplayAccessoriesActivity extends AppCompatActivity {

    private RecyclerView mProductList;
    private Toolbar mToolbar;

    private DatabaseReference mFirebaseDatabase;
    private FirebaseAuth mAuth;
    private FirebaseRecyclerAdapter<ProductDetails, DisplayAccessoriesActivity.BlogViewHolder> mProductAdapter;
    /**
     * Each like tap sets this flag, and the first Likes callback that acts on it clears it. Other
     * listeners added by quick taps then do nothing.
     */
    private boolean mProcessLike = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_accessories);


        /****************************************** Apllies the toolbars  *********************************************/
        mToolbar = (Toolbar) findViewById(R.id.displayAccessoriesView_appBar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle("Storage & Accessories..."); //sets the title of the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //enables the back button from the toolbar

        /*************** Get the database reference of all the details uploaded to the firebase  *****************/
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // Keeps the whole database tree cached on the device and refreshed, so the list can show
        // while offline.
        mFirebaseDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();


        /********* Sets the Adapter according to a particular layout Manager, then set the new adapter ******/
        mProductList = (RecyclerView) findViewById(R.id.displayAccessoriesView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With reverse layout, the last child of the query is drawn at the top, so rows read
        // backwards through the query order.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        // Rows never change the RecyclerView's own size, so adapter updates skip relayout of the
        // parent.
        mProductList.setHasFixedSize(true);
        mProductList.setLayoutManager(layoutManager);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Creates a new Firebase Recycler Adapter for the products of this category
        FirebaseRecyclerAdapter<ProductDetails, DisplayAccessoriesActivity.BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<ProductDetails, DisplayAccessoriesActivity.BlogViewHolder>(

                ProductDetails.class,
                R.layout.recyclerview_items,
                DisplayAccessoriesActivity.BlogViewHolder.class,
                mFirebaseDatabase.child("Product_Data").orderByChild("productCategory").equalTo("Accessories")

        ) {
            @Override
            public void onViewRecycled(DisplayAccessoriesActivity.BlogViewHolder viewHolder) {
                viewHolder.mDatabaseLike.removeEventListener(viewHolder.mLikeListener);
            }

            @Override
            protected void populateViewHolder(DisplayAccessoriesActivity.BlogViewHolder viewHolder, final ProductDetails model, int position) {

                // This key is both the product_id extra for the detail screen and the child name
                // under Likes, so both places rely on the same key.
                final String post_key = getRef(position).getKey(); // gets the UNIQUE ID of the product details in the database

                // After, Calls all the method defined in the BlogView class and send the parameter "model detail"
                viewHolder.setProductName(model.getProductName());
                viewHolder.setProductImages(getApplicationContext(), model.getProductImages());
                viewHolder.setProductPrice(model.getProductPrice());
                viewHolder.setProductStatus(model.getProductStatus());
                viewHolder.setProductDescription(model.getProductDescription());
                // Counts are stored as strings. A product lacking countlike or countcomment shows
                // "null Likes" or "null Comments".
                viewHolder.setcountlike(model.getcountlike());
                viewHolder.setcountcomment(model.getcountcomment());
                // The icon colour follows this key's entry under Likes and refreshes whenever
                // Likes changes.
                viewHolder.setmLikeButton(post_key);


                // Reads the items on the recyclerview by calling the mView object defined and then
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // when clicked, gets displayed the details of the products
                        Intent ProductDetailsView = new Intent(DisplayAccessoriesActivity.this, ProductDetailsActivity.class);
                        // The key travels under the extra name "product_id", and the detail screen
                        // has to read that same name.
                        ProductDetailsView.putExtra("product_id", post_key);
                        startActivity(ProductDetailsView);

                    }
                });



                //perform the like button activity////

                viewHolder.mLikeButton.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is armed before the listener is attached, because the
                        // listener's first callback arrives later and checks it.
                        mProcessLike = true;

                        // The listener fires once with the current data. The flag keeps a second
                        // listener, added by a quick second tap, from toggling again.
                        mFirebaseDatabase.child("Likes").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (mProcessLike) {


                                    // Likes/<product key>/<user id> exists only while this user
                                    // likes the product, and its presence picks unlike or like.
                                    // This needs a signed-in user.
                                    if (dataSnapshot.child(post_key).hasChild(mAuth.getCurrentUser().getUid())) {
                                        mFirebaseDatabase.child("Likes").child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                        mProcessLike = false;
                                    } else {
                                        // The stored value is only a marker. Only the presence of
                                        // the user id key matters.
                                        mFirebaseDatabase.child("Likes").child(post_key).child(mAuth.getCurrentUser().getUid()).setValue("Like");
                                        mProcessLike = false;
                                    }

                                    // Recounts this product's likers once, after the like or the
                                    // unlike, and mirrors the number into
                                    // Product_Data/<key>/countlike.
                                    mFirebaseDatabase.child("Likes").child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // There is one child per liking user. For example,
                                            // three user ids give "3".
                                            String numLike = String.valueOf(dataSnapshot.getChildrenCount());
                                            // Written as a string to match the String count that
                                            // setcountlike displays.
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
                }));




            }
        };

        // Replaces any adapter from an earlier onStart. Rows fill in as the query delivers its
        // children.
        mProductList.setAdapter(firebaseRecyclerAdapter);
        mProductAdapter = firebaseRecyclerAdapter;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the query and, as the rows are recycled, their like listeners. onStart builds
        // them again.
        mProductAdapter.cleanup();
        mProductList.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow is enabled in onCreate. Finishing here returns to the screen that opened
        // this one rather than starting a new parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // create a new staic class from firebase recyclerView

    public static class BlogViewHolder extends RecyclerView.ViewHolder {

        //create another view called mView
        View mView;
        ImageButton mLikeButton;
        DatabaseReference mDatabaseLike;
        ValueEventListener mLikeListener;
        FirebaseAuth mAuth;

        /**
         * Each holder keeps its own synced reference to Likes, so icon changes can come from the
         * local cache.
         */
        public BlogViewHolder(View itemView) {
            super(itemView);

            //set the main view as the item inside the recyclerView (mView = itemView)
            mView = itemView;
            mLikeButton = (ImageButton)mView.findViewById(R.id.productlike_button);
            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
            mAuth = FirebaseAuth.getInstance();
            mDatabaseLike.keepSynced(true);

        }

        // shows a red or gray like icon depending on whether the current user liked the product
        public void setmLikeButton(final String post_key) {

            // Listens to the whole Likes node and reruns on any change there. The outcome depends
            // only on the children under this key.
            if (mLikeListener != null) {
                mDatabaseLike.removeEventListener(mLikeListener);
            }
            mLikeListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Needs a signed-in user. Red means this user's id is under Likes/<post_key>,
                    // and gray means it is not.
                    if (dataSnapshot.child(post_key).hasChild(mAuth.getCurrentUser().getUid())) {
                        mLikeButton.setImageResource(R.drawable.redlike);
                    } else {
                        mLikeButton.setImageResource(R.drawable.graylike);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }


        // creates a public method to set the product name: "User inputted data from the database. *********/
        public void setProductName(String ProductName) {

            //get the reference of the view "Products" and creates an object from textView
            TextView textView_ProductName = (TextView) mView.findViewById(R.id.product_name);

            //sets the input from the name to the textview we get atttached to.
            textView_ProductName.setText(ProductName);

        }

        // creates a public method to set the product Images  ******* "User inputted data from the database  ******/
        public void setProductImages(Context ctx, String ProductImages) {

            //get the reference of the view "products" and creates an object from the imageView
            ImageView product_ImageView = (ImageView) mView.findViewById(R.id.imageView);

            //loads the image with Picasso into the imageView which we get using the reference above
            Picasso.with(ctx).load(ProductImages).placeholder(R.drawable.loading_image).into(product_ImageView);

        }

        // creates a public method to set the product Price "User inputted data from the database. *****/
        public void setProductPrice(String ProductPrice) {

            //get the reference of the view "price" and creates an object from textView
            TextView textView_ProductPrice = (TextView) mView.findViewById(R.id.product_price);

            //sets the input from the price to the textview we get atttached to.
            textView_ProductPrice.setText(ProductPrice);

        }


        // creates a public method to set the product Status "User inputted data from the database. *****/
        public void setProductStatus(String ProductStatus) {

            //get the reference of the view "status" and creates an object from textView
            TextView textView_ProductStatus = (TextView) mView.findViewById(R.id.product_status);

            //sets the input from the status to the textview we get atttached to.
            textView_ProductStatus.setText(ProductStatus);

        }

        // creates a public method to set the product Description "User inputted data from the database. *****/
        public void setProductDescription(String ProductDescription) {

            //get the reference of the view "description" and creates an object from textView
            TextView textView_ProductDescription = (TextView) mView.findViewById(R.id.product_description);

            //sets the input from the description to the textview we get atttached to.
            textView_ProductDescription.setText(ProductDescription);

        }

        // creates a public method to set the like count from the database. *****/
        public void setcountlike(String countlike) {

            //get the reference of the view "likes" and creates an object from textView
            TextView textView_countlike = (TextView) mView.findViewById(R.id.countlikes);

            //sets the like count to the textview we get atttached to.
            textView_countlike.setText(countlike + " Likes");

        }

        /**
         * Appends the label to the stored string. For example, "4" shows as "4 Comments".
         */
        public void setcountcomment(String countcomment) {

            //get the reference of the view "comments" and creates an object from textView
            TextView textView_countcomment = (TextView) mView.findViewById(R.id.countcomments);

            //sets the comment count to the textview we get atttached to.
            textView_countcomment.setText(countcomment +" Comments");

        }

    }


}
