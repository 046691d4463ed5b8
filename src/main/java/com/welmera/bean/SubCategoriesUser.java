/*
 * Serves only as a namespace for the nested Category type; the outer class has no fields or
 * methods of its own.
 */
package com.welmera.bean;

/**
 * Holder for the user-side subcategory grid item, Category. Its id is a String; "-1" marks the
 * placeholder that pads the last row of three.
 */
public class SubCategoriesUser {

    /**
     * One subcategory with its Arabic and English names and image file name. showDivider is false
     * for the last cell of each row of three and for the placeholder.
     */
    public static class Category {
        public String id;
        public String category_ar;
        public String category_en;
        public String image;
        public boolean showDivider;

        /**
         * Stores all five values unchanged; the caller decides the divider for each cell.
         */
        public Category(String id, String category_ar, String category_en, String image, boolean showDivider) {
            this.id = id;
            this.category_ar = category_ar;
            this.category_en = category_en;
            this.image = image;
            this.showDivider = showDivider;
        }
    }
}
