/*
 * Stand-in for Google Play services' Places API (a host program on the device): the kind of
 * places an autocomplete look-up may suggest. The place table that answers the look-ups holds no
 * place types, so the filter narrows nothing.
 */
package com.google.android.gms.location.places;

/**
 * Narrows autocomplete suggestions.
 */
public class AutocompleteFilter {

    private AutocompleteFilter() {
    }

    /**
     * Builds an AutocompleteFilter.
     */
    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            // The argument is ignored here, whereas Play services limits suggestions by type.
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
