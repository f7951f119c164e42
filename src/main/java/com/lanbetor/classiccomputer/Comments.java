/*
 * Holds one comment's text, author name, profile image and time, all as strings, with a getter and
 * setter for each.
 */
package com.lanbetor.classiccomputer;

public class Comments {



    private String CommentText, UserName, ProfileImage, CommentTime;


    /**
     * The no-argument constructor and public getters and setters are what Firebase's
     * getValue(Class) mapping needs if this class is read from the database.
     */
    public Comments() {

    }

    public Comments(String CommentText, String UserName, String ProfileImage, String CommentTime) {
        this.CommentText = CommentText;
        this.UserName = UserName;
        this.ProfileImage = ProfileImage;
        this.CommentTime= CommentTime;
    }

    public String getCommentText() {
        return CommentText;
    }

    /**
     * Assigns the field without "this" because the parameter name differs in case from the field.
     */
    public void setCommentText(String commentText) {
        CommentText = commentText;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String ProfileImage) {
        this.ProfileImage= ProfileImage;
    }

    public String getCommentTime() {
        return CommentTime;
    }

    public void setCommentTime(String commentTime) {
        this.CommentTime = commentTime;
    }


}
