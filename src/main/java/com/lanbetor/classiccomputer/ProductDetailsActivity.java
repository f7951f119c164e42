/*
 * Shows one product from the Firebase Realtime Database, chosen by the "product_id" intent extra,
 * with its supplier's name and mobile number, a live comment list and a like toggle for the
 * signed-in user. onCreate attaches lasting value listeners to Product_Data/<key> and to the whole
 * Likes node, and the product listener in turn attaches one to the supplier's Users record;
 * onDestroy detaches all three. The comment adapter follows the visible lifetime instead: onStart
 * builds it and onStop cleans it up. Posting a comment or toggling a like writes under Comments or
 * Likes, then rewrites the matching count on the product as a string. The call and message buttons
 * read the supplier number back from its TextView.
 */
package com.lanbetor.classiccomputer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Calendar;

public class ProductDetailsActivity extends AppCompatActivity {

    /**
     * Product key from the launching intent; every database path in this class is built under it,
     * and onCreate sets it before onStart uses it for the comment query.
     */
    private  String mPost_key = null;

    /**
     * Database root that all reads and writes here start from; onCreate marks it keepSynced so the
     * local cache follows the server.
     */
    private  DatabaseReference mFirebaseDatabase;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private RecyclerView mCommentListView;
    /**
     * Kept only so onStop can clean up the adapter that onStart attached.
     */
    private FirebaseRecyclerAdapter<Comments,BlogViewHolder> mCommentAdapter;
    /**
     * Listener on Product_Data/<key>, kept so onDestroy can detach it.
     */
    private ValueEventListener mProductListener;
    /**
     * Listener on the whole Likes node, attached by setmLikeButton and detached in onDestroy.
     */
    private ValueEventListener mLikeListener;
    /**
     * Users/<supplier id> reference that mSupplierListener is attached to; it is reassigned each
     * time the product snapshot changes.
     */
    private DatabaseReference mSupplierDatabase;
    private ValueEventListener mSupplierListener;

    private TextView mDetail_ProductName;
    private TextView mDetail_ProductDescription;
    private TextView mDetail_ProductPrice;
    private TextView mDetail_ProductStatus;
    private ImageView mDetail_ProductImage;
    private TextView mDetail_SupplierName;
    private TextView mDetail_SupplierNumber;
    private TextView mDetail_SupplierId;
    private Button mCallUsNowBtn;
    private Button mAskUsBtn;
    private ImageButton mLikeButton;
    /**
     * Set by StartLiking and cleared inside its listener once a like has been toggled.
     */
    private boolean mProcessLike = false;
    private EditText mCommentText;
    private ImageView mCommentSend;
    private Toolbar mToolbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        mToolbar = (Toolbar) findViewById(R.id.Product_Details_appBar);
        setSupportActionBar(mToolbar);
        // Title shown in the toolbar; the up arrow enabled next is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setTitle("Product Detailes ...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        // The key must be read before setmLikeButton and the listeners below, which all build
        // paths from it.
        mPost_key = getIntent().getExtras().getString("product_id");

        mDetail_ProductName = (TextView) findViewById(R.id.detail_productname);
        mDetail_ProductDescription = (TextView) findViewById(R.id.detail_productdescription);
        mDetail_ProductPrice = (TextView) findViewById(R.id.detail_productprice);
        mDetail_ProductStatus = (TextView) findViewById(R.id.detail_productstatus);
        mDetail_ProductImage = (ImageView) findViewById(R.id.detail_productimage);
        mDetail_SupplierName = (TextView) findViewById(R.id.SupplierName);
        mDetail_SupplierNumber = (TextView) findViewById(R.id.SupplierNumber);
        mDetail_SupplierId = (TextView) findViewById(R.id.SupplierID);
        mCallUsNowBtn = (Button)findViewById(R.id.btn_callusnow);
        mAskUsBtn = (Button)findViewById(R.id.btn_askusnow);
        mLikeButton = (ImageButton)findViewById(R.id.detailslikebutton);
        mCommentText = (EditText) findViewById(R.id.typecomment);
        mCommentSend = (ImageView) findViewById(R.id.sendcomment_button);

        // Attaches the Likes listener now, so the button colour is set as soon as the first
        // snapshot arrives.
        setmLikeButton(mPost_key);



        mCommentListView = (RecyclerView)findViewById(R.id.displayCommentView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Tells the RecyclerView that item changes do not resize the list view itself.
        mCommentListView.setHasFixedSize(true);
        mCommentListView.setLayoutManager(layoutManager);



        mCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a comment of only spaces counts as empty and is rejected below.
                final String CommentText = mCommentText.getText().toString().trim();
                final String user_id = mAuth.getCurrentUser().getUid();
                // push() only makes a new unique child key under Comments/<key>; nothing is stored
                // unless the values below are written.
                final DatabaseReference newPost = mFirebaseDatabase.child("Comments").child(mPost_key).push();

                DateFormat mdateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                // The time is taken when the send button is tapped, formatted in the device locale
                // with a medium date and a short time.
                final String currentDate = mdateFormat.format(Calendar.getInstance().getTime());

                if(TextUtils.isEmpty(CommentText)){
                    mCommentText.setError("Write something here ...");
                    mCommentText.requestFocus();

                }
                else{

                    // The comment is written once, when the poster's Users record arrives, so that
                    // the name and picture shown with the comment come from that profile.
                    mFirebaseDatabase.child("Users").child(mCurrentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Each field is a separate write, and only the last one, ProfileImage,
                            // has a completion listener, so the count refresh waits on that write
                            // alone.
                            newPost.child("CommentText").setValue(CommentText);
                            newPost.child("CommentTime").setValue(currentDate);
                            newPost.child("UserId").setValue(user_id);
                            newPost.child("UserName").setValue(dataSnapshot.child("username").getValue());
                            newPost.child("ProfileImage").setValue(dataSnapshot.child("profileimage").getValue())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                // Reads this product's comments once, after the
                                                // write has succeeded, so the new comment is
                                                // included in the count.
                                                mFirebaseDatabase.child("Comments").child(mPost_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // Stores the child count as a string, for example 5
                                                        // comments gives "5". The count is rewritten
                                                        // once after each comment.
                                                        String numComment = String.valueOf(dataSnapshot.getChildrenCount());
                                                        mFirebaseDatabase.child("Product_Data").child(mPost_key).child("countcomment").setValue(numComment);

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });


                                            }
                                        }
                                    });
                            // The box is cleared when the profile snapshot arrives, without
                            // waiting for the writes to finish.
                            mCommentText.setText("");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }




            }
        });



        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartLiking();

            }
        });



        // Fires once with the current product data and again on every later change to that node.
        mProductListener = mFirebaseDatabase.child("Product_Data").child(mPost_key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each field is cast to String; a missing child gives null, which a TextView shows
                // as empty text.
                final String product_name = (String) dataSnapshot.child("productName").getValue();
                String product_description = (String) dataSnapshot.child("productDescription").getValue();
                String product_price = (String) dataSnapshot.child("productPrice").getValue();
                String product_status = (String) dataSnapshot.child("productStatus").getValue();
                final String product_image = (String) dataSnapshot.child("productImages").getValue();
                final String supplier_Id = (String) dataSnapshot.child("UserId").getValue();


                mDetail_ProductName.setText(product_name);
                mDetail_ProductDescription.setText(product_description);
                mDetail_ProductPrice.setText(product_price);
                mDetail_ProductStatus.setText("Product : "+product_status);
                // The supplier id is stored in a TextView, and both the code below and
                // ViewSupplierDetails read it back from there.
                mDetail_SupplierId.setText(supplier_Id);


                     // First tries to load the image from Picasso's caches only
                     // (NetworkPolicy.OFFLINE), so a cached picture appears without a download.
                     Picasso.with(ProductDetailsActivity.this).load(product_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.loading_image).into(mDetail_ProductImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError() {
                        // The cache missed, so the same URL is loaded again with network access
                        // allowed.
                        Picasso.with(ProductDetailsActivity.this).load(product_image).placeholder(R.drawable.loading_image).into(mDetail_ProductImage);
                    }
                });



                // Read back from the TextView set above, so it holds the same id as supplier_Id.
                String Supplier_id = mDetail_SupplierId.getText().toString();
                // Replaces the supplier listener of the product's previous snapshot.
                if (mSupplierListener != null) {
                    mSupplierDatabase.removeEventListener(mSupplierListener);
                }
                mSupplierDatabase = mFirebaseDatabase.child("Users").child(Supplier_id);
                // Keeps the supplier name and number on screen current while this product's
                // supplier stays the same.
                mSupplierListener = mSupplierDatabase.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String userName = (String) dataSnapshot.child("username").getValue();
                        String usermobile = (String) dataSnapshot.child("usermobile").getValue();

                        mDetail_SupplierName.setText(userName);
                        mDetail_SupplierNumber.setText(usermobile);


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });




            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mCallUsNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number is whatever the supplier listener last displayed, so it is empty
                // until the Users snapshot has arrived.
                String SupplierMobile = mDetail_SupplierNumber.getText().toString();

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+SupplierMobile));
               // Without CALL_PHONE granted, this asks for it with request code 10 and places no
               // call; the user must tap again once it is granted.
               if ( ActivityCompat. checkSelfPermission(ProductDetailsActivity.this, Manifest.permission.CALL_PHONE) !=  PackageManager.PERMISSION_GRANTED) {
                   ActivityCompat.requestPermissions(ProductDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE},10);

               }
               else{
                   try {
                       // ACTION_CALL dials the tel: URI straight away instead of opening a dialer
                       // first.
                       startActivity(callIntent);
                   } catch (ActivityNotFoundException ex) {
                       Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                   }
               }


            }
        });

        mAskUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String SupplierMobile = mDetail_SupplierNumber.getText().toString();
                // A smsto: URI holding the same number shown on screen.
                Uri uri = Uri.parse("smsto:"+SupplierMobile);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                // Limits the intent to the single app package named here rather than any app that
                // handles smsto.
                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Binds the list to Comments/<key>: each child becomes a Comments object shown with the
        // display_comment_view layout, and the list updates live as comments are added.
        FirebaseRecyclerAdapter<Comments,BlogViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Comments, BlogViewHolder>
                (Comments.class,
                R.layout.display_comment_view,
                BlogViewHolder.class,
                mFirebaseDatabase.child("Comments").child(mPost_key)) {
            @Override
            protected void populateViewHolder(BlogViewHolder viewHolder, Comments model, int position) {
                viewHolder.setUserName(model.getUserName());
                viewHolder.setCommentText(model.getCommentText());
                viewHolder.setCommentTime(model.getCommentTime());
                // Uses the application context for Picasso.
                viewHolder.setProfileImage(getApplicationContext(), model.getProfileImage());



            }
        };
        mCommentListView.setAdapter(firebaseRecyclerAdapter);
        // Stored so onStop can clean up this same adapter.
        mCommentAdapter = firebaseRecyclerAdapter;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the comment list's query; onStart builds a new adapter.
        mCommentAdapter.cleanup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches through a new reference to the same path; Firebase matches the listener to that
        // path.
        mFirebaseDatabase.child("Product_Data").child(mPost_key).removeEventListener(mProductListener);
        // Detached from the Likes root, the same location setmLikeButton attached it to.
        mFirebaseDatabase.child("Likes").removeEventListener(mLikeListener);
        if (mSupplierListener != null) {
            mSupplierDatabase.removeEventListener(mSupplierListener);
        }
    }

    /**
     * Holds the root view of one comment row; each setter looks its child view up by id every time
     * a row is bound.
     */
    public static class BlogViewHolder extends  RecyclerView.ViewHolder {

        View mCommentView;
        public BlogViewHolder(View itemView) {
            super(itemView);
            mCommentView = itemView;



        }
        public void setUserName(String UserName){
            TextView textView_UserName = (TextView)mCommentView.findViewById(R.id.recycleView_UserName);
            textView_UserName.setText(UserName);


        }
        public void setCommentText(String CommentText){
            TextView textView_CommentText = (TextView)mCommentView.findViewById(R.id.recycleView_UserComment);
            textView_CommentText.setText(CommentText);


        }




        public void setCommentTime(String CommentTime){
            TextView textView_CommentTime = (TextView)mCommentView.findViewById(R.id.recycleView_TimeComment);
            textView_CommentTime.setText(CommentTime);


        }

        public void setProfileImage(Context ctx, String ProfileImage ){

            ImageView imageView_ProfileImage = (ImageView)mCommentView.findViewById(R.id.user_profileimage);
            // Loads the commenter's profile picture URL, showing the placeholder until it arrives.
            Picasso.with(ctx).load(ProfileImage).placeholder(R.drawable.loading_image).into(imageView_ProfileImage);
        }

    }

    public void ViewSupplierDetails(View view){
        // Uses the supplier id stored in its TextView by the product listener, so it is empty
        // until the product snapshot has arrived.
        String Supplier_id = mDetail_SupplierId.getText().toString();
        Intent profileIntent = new Intent(ProductDetailsActivity.this, UserDetailsActivity.class);
        profileIntent.putExtra("user_id", Supplier_id);
        startActivity(profileIntent);
    }

    /**
     * Sets the flag before attaching, so the one snapshot delivered toggles the like. A listener
     * that a quick second tap added finds the flag false and does nothing.
     */
    private void StartLiking(){
        mProcessLike = true;
        // Reads the whole Likes node once rather than only this product's child.
        mFirebaseDatabase.child("Likes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The flag makes the listeners toggle the like only once per tap
                if(mProcessLike){
                    // A child named by the current user's uid under Likes/<key> means the product
                    // is already liked, so the tap removes it; otherwise the tap adds the uid with
                    // the value "Like".
                    if (dataSnapshot.child(mPost_key).hasChild(mAuth.getCurrentUser().getUid())){

                        mFirebaseDatabase.child("Likes").child(mPost_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                        // Cleared in each branch so the next tap must set the flag again before a
                        // like toggles.
                        mProcessLike = false;

                    }else{
                        mFirebaseDatabase.child("Likes").child(mPost_key).child(mAuth.getCurrentUser().getUid()).setValue("Like");
                        mProcessLike = false;
                    }
                    // Stores the number of likers as a string under countlike, for example 3
                    // uids under Likes/<post key> gives "3". The count is rewritten once after
                    // the like or the unlike.
                    mFirebaseDatabase.child("Likes").child(mPost_key).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String numLike = String.valueOf(dataSnapshot.getChildrenCount());
                            // Written as a string, in the same form as countcomment.
                            mFirebaseDatabase.child("Product_Data").child(mPost_key).child("countlike").setValue(numLike);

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

    public void setmLikeButton(final String post_key){
        // Listens to the entire Likes node, so a like on any product re-runs this check and resets
        // the button image.
        mLikeListener = mFirebaseDatabase.child("Likes").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Red when the current user's uid is a child of Likes/<post_key>, gray otherwise;
                // StartLiking's toggle shows up here through the database change.
                if (dataSnapshot.child(post_key).hasChild(mAuth.getCurrentUser().getUid())){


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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed to super for its
        // result.
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // NAVIGATION

    public void clicktoSmartguru(View view){
        // Each navigation handler starts its list screen on top of this one without finishing it,
        // so Back returns here.
        Intent smartguruIntent = new Intent(ProductDetailsActivity.this, SmartGuruActivity.class);
        startActivity(smartguruIntent);
    }
    public void clicktoComputerList(View view){
        // Opens the computer list; this screen stays on the back stack.
        Intent computerActivity = new Intent(ProductDetailsActivity.this, DisplayComputerActivity.class);
        startActivity(computerActivity);
    }

    public void clicktoSoftwareList(View view){
        // Opens the software list on top of this screen.
        Intent SoftwareActivity = new Intent(ProductDetailsActivity.this, DisplaySoftwareActivity.class);
        startActivity(SoftwareActivity);
    }
    public void clicktoPrinterList(View view){
        // Opens the printer list on top of this screen.
        Intent PrinterActivity = new Intent(ProductDetailsActivity.this, DisplayPrinterActivity.class);
        startActivity(PrinterActivity);
    }
    public void clicktoAccessoriesList(View view){
        // Opens the accessories list on top of this screen.
        Intent AccessoriesActivity = new Intent(ProductDetailsActivity.this, DisplayAccessoriesActivity.class);
        startActivity(AccessoriesActivity);
    }
    public void clicktoMobileList(View view){
        // Opens the mobile list on top of this screen.
        Intent MobileActivity = new Intent(ProductDetailsActivity.this, DisplayMobileActivity.class);
        startActivity(MobileActivity);
    }
    public void clicktoServiceList(View view){
        // The service entry opens the repairing list screen.
        Intent repairingActivity = new Intent(ProductDetailsActivity.this, DisplayRepairingActivity.class);
        startActivity(repairingActivity);
    }
    public void clicktoCameraList(View view){
        // Opens the camera list on top of this screen.
        Intent cameraActivity = new Intent(ProductDetailsActivity.this, DisplayCameraActivity.class);
        startActivity(cameraActivity);
    }
    public void clicktoStationeryList(View view){
        // Opens the stationery list on top of this screen.
        Intent StationeryActivity = new Intent(ProductDetailsActivity.this, DisplayStationeryActivity.class);
        startActivity(StationeryActivity);
    }

}
