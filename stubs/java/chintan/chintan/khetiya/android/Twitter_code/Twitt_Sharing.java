/*
 * Stand-in for the Twitter sharing helper (chintan khetiya's Twitter_code library): it shows
 * nothing and posts nothing; each shareToTwitter call is recorded in SHARED for tests to read.
 */
package chintan.chintan.khetiya.android.Twitter_code;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares a message with an image on Twitter.
 */
public class Twitt_Sharing {

    /**
     * Test hook: every share so far, oldest first.
     */
    public static final List<Twitt_Sharing> SHARED = new ArrayList<>();

    public final String consumerKey;
    public final String consumerSecret;
    public String message;
    public File image;

    public Twitt_Sharing(Activity activity, String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void shareToTwitter(String message, File image) {
        this.message = message;
        this.image = image;
        SHARED.add(this);
    }
}
