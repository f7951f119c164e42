package com.lanbetor.classiccomputer;

/**
 * Holds one product as stored under Product_Data. The fields carry the stored keys' names, so a
 * snapshot fills them directly; the counts are strings, as they are stored.
 */
public class ProductDetails {

    private String productName, productDescription, productPrice, productStatus, productImages, countlike, countcomment;

    public ProductDetails() {

    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductStatus() {
        return productStatus;
    }

    public String getProductImages() {
        return productImages;
    }

    public String getcountlike() {
        return countlike;
    }

    public String getcountcomment() {
        return countcomment;
    }
}
