/*
 * Lists every child of Product_Data, and tapping a row opens that product's detail screen.
 * onCreate prepares the root reference and a plain linear layout. Each onStart attaches a new
 * FirebaseUI adapter over all of Product_Data, and onStop cleans that adapter up and detaches it.
 * Rows are bound the same way as in the category lists, but no like click handler is set here.
 */
package com.lanbetor.classiccomputer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Admin list of every product under Product_Data, whatever its category. A tap opens the
 * product's detail screen. Rows use DisplaySoftwareActivity's holder.
 */
public class GeneralProductActivity extends AppCompatActivity {

    private DatabaseReference mFirebaseDatabase;
    private RecyclerView mProductList;
    /**
     * Kept only so that onStop can release the adapter that onStart created.
     */
    private FirebaseRecyclerAdapter<ProductDetails, DisplaySoftwareActivity.BlogViewHolder> mProductAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_product);

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mProductList = (RecyclerView) findViewById(R.id.generalProductView);
        mProductList.setHasFixedSize(true);
        // The layout is not reversed here, so rows follow ascending key order from the top, unlike
        // the category lists.
        mProductList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // There is no query filter: every child of Product_Data becomes a row, including products
        // with no category or an unexpected one.
        FirebaseRecyclerAdapter<ProductDetails, DisplaySoftwareActivity.BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<ProductDetails, DisplaySoftwareActivity.BlogViewHolder>(ProductDetails.class, R.layout.recyclerview_items, DisplaySoftwareActivity.BlogViewHolder.class, mFirebaseDatabase.child("Product_Data")) {
            @Override
            public void onViewRecycled(DisplaySoftwareActivity.BlogViewHolder viewHolder) {
                // Removes the holder's mLikeListener from mDatabaseLike before reuse, so the row
                // stops receiving callbacks for the product it showed earlier.
                viewHolder.mDatabaseLike.removeEventListener(viewHolder.mLikeListener);
            }

            @Override
            protected void populateViewHolder(DisplaySoftwareActivity.BlogViewHolder viewHolder, ProductDetails model, int position) {
                // The key identifies the product for the like button and for the detail screen's
                // extra.
                final String post_key = getRef(position).getKey();
                viewHolder.setProductName(model.getProductName());
                viewHolder.setProductImages(getApplicationContext(), model.getProductImages());
                viewHolder.setProductPrice(model.getProductPrice());
                viewHolder.setProductStatus(model.getProductStatus());
                viewHolder.setProductDescription(model.getProductDescription());
                viewHolder.setcountlike(model.getcountlike());
                viewHolder.setcountcomment(model.getcountcomment());
                // Only the key is passed. Tapping the like button is not handled on this screen.
                viewHolder.setmLikeButton(post_key);

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ProductDetailsView = new Intent(GeneralProductActivity.this, ProductDetailsActivity.class);
                        // ProductDetailsActivity reads this key under the extra "product_id".
                        ProductDetailsView.putExtra("product_id", post_key);
                        startActivity(ProductDetailsView);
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
        // cleanup removes the adapter's database listeners. The null adapter then clears the list
        // until the next onStart.
        mProductAdapter.cleanup();
        mProductList.setAdapter(null);
    }
}
