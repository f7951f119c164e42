/*
 * Collects five text fields and a category choice, checks that none of the text is blank, and
 * stores them as a new child of Product_Data. onCreate binds the views and routes the button to
 * uploadProduct, which does the validation, builds the map and pushes it. The screen closes only
 * after the database reports success, and otherwise it stays open with the input kept.
 */
package com.lanbetor.classiccomputer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Admin form that adds one product under Product_Data, with the signed-in user as its supplier
 * and both counts at "0". It returns to the admin hub once the product is stored.
 */
public class ProductUploadActivity extends AppCompatActivity {

    /**
     * Each EditText maps to one key of the stored product, and validation visits them in this
     * declared order.
     */
    private EditText mProductName, mProductDescription, mProductPrice, mProductStatus, mProductImage;
    private Spinner mProductCategory;
    private Button mUploadButton;
    private DatabaseReference mProductDatabase;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_upload);

        // Points at the Product_Data list, so each push below creates a sibling of the existing
        // products.
        mProductDatabase = FirebaseDatabase.getInstance().getReference().child("Product_Data");
        mAuth = FirebaseAuth.getInstance();

        mProductName = (EditText) findViewById(R.id.upload_productname);
        mProductDescription = (EditText) findViewById(R.id.upload_productdescription);
        mProductPrice = (EditText) findViewById(R.id.upload_productprice);
        mProductStatus = (EditText) findViewById(R.id.upload_productstatus);
        mProductImage = (EditText) findViewById(R.id.upload_productimage);
        mProductCategory = (Spinner) findViewById(R.id.upload_productcategory);
        mUploadButton = (Button) findViewById(R.id.upload_productbutton);

        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadProduct();
            }
        });
    }

    /**
     * Requires a signed-in user, because the uid is read from getCurrentUser when building the
     * map.
     */
    private void uploadProduct() {
        // Nothing is written while a field is empty: the first empty one gets the error and focus.
        for (EditText field : new EditText[]{mProductName, mProductDescription, mProductPrice, mProductStatus, mProductImage}) {
            // Trimming first means a field holding only spaces, such as "   ", counts as empty and
            // blocks the upload.
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError("Write something here ...");
                field.requestFocus();
                return;
            }
        }

        // The keys match ProductDetails' fields so the list screens can read the record back.
        // productCategory is the value those screens filter on.
        Map<String, Object> product = new HashMap<>();
        product.put("productName", mProductName.getText().toString().trim());
        product.put("productDescription", mProductDescription.getText().toString().trim());
        product.put("productPrice", mProductPrice.getText().toString().trim());
        product.put("productStatus", mProductStatus.getText().toString().trim());
        product.put("productImages", mProductImage.getText().toString().trim());
        // The spinner's text is stored as is, and a category list shows the product only when this
        // text equals its filter exactly, such as "Computer".
        product.put("productCategory", mProductCategory.getSelectedItem().toString());
        // The current user's uid is stored under UserId as the product's supplier.
        product.put("UserId", mAuth.getCurrentUser().getUid());
        // Both counts start as the string "0", the same type that the like handlers later write
        // into countlike.
        product.put("countlike", "0");
        product.put("countcomment", "0");

        // push() creates a new unique key on every call, so pressing upload twice stores two
        // separate products.
        mProductDatabase.push().setValue(product).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On a failed write nothing is shown and the form stays filled, so the user can
                // press upload again.
                if (task.isSuccessful()) {
                    finish();
                }
            }
        });
    }
}
