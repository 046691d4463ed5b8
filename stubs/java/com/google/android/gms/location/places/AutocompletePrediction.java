/*
 * Stand-in for Google Play services' Places API (a host program on the device): one suggestion of
 * an autocomplete look-up, from the place table that the stub server serves for Google's web
 * APIs. Its text is the place's description; the style is not applied.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * An autocomplete suggestion.
 */
public class AutocompletePrediction {

    private final String description;
    private final String placeId;

    AutocompletePrediction(String description, String placeId) {
        this.description = description;
        this.placeId = placeId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        // Plain text here, whereas Play services applies matchStyle to the matched parts.
        return description;
    }
}
