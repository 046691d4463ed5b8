/*
 * Plain mutable holder with no behaviour of its own. The constructor copies its eleven arguments
 * into public fields in the order given, so callers must keep that exact positional order, with
 * the seven strings first and the four int flags last.
 */
package com.welmera.bean;

/**
 * An app user in the "find people" list, built from one entry of app_users. isFollowing is
 * flipped in place when the follow button is tapped.
 */
public class FriendsResponse {
    public String id;
    public String firstName;
    public String lastName;
    public String userName;
    public String profileImage;
    public String facebookId;
    public String created;
    /**
     * The four flags stay ints as received rather than being turned into booleans.
     */
    public int isFacebook;
    public int isFollowing;
    public int isFollower;
    public int isReport;

    public FriendsResponse(String id, String firstName, String lastName, String userName, String profileImage, String facebookId, String created, int isFacebook, int isFollowing, int isFollower, int isReport) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.profileImage = profileImage;
        this.facebookId = facebookId;
        this.created = created;
        this.isFacebook = isFacebook;
        this.isFollowing = isFollowing;
        this.isFollower = isFollower;
        this.isReport = isReport;
    }
}
