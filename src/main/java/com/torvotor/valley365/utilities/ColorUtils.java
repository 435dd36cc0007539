/*
 * Maps a packed ARGB int, or separate red, green and blue values, to the localized name of the
 * nearest of ten fixed reference colors, and formats a packed color as an "r,g,b" string. The hex
 * lookup unpacks the channels and passes them to the RGB lookup. The RGB lookup rebuilds the
 * reference list from string resources on every call and keeps the entry with the smallest mean
 * squared error.
 */
package com.torvotor.valley365.utilities;

import android.content.Context;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class ColorUtils {

    /**
     * Used only to read the color titles from string resources when the reference list is built.
     */
    private Context context;

    // Public Constructor
    public ColorUtils(Context context){
        this.context = context;
    }

    // Initialize ColorName List
    private ArrayList<ColorName> initColorList(){
        // Rebuilt and re-read from resources on every lookup; entry order matters because ties go
        // to the earlier entry.
        ArrayList<ColorName> list = new ArrayList<>();
        list.add(new ColorName(context.getResources().getString(R.string.black_title), 0, 0, 0));
        list.add(new ColorName(context.getResources().getString(R.string.gray_title), 128, 128, 128));
        list.add(new ColorName(context.getResources().getString(R.string.green_title), 0, 128, 0));
        list.add(new ColorName(context.getResources().getString(R.string.lime_green_title), 0, 255, 0));
        list.add(new ColorName(context.getResources().getString(R.string.magenta_title), 255, 0, 255));
        list.add(new ColorName(context.getResources().getString(R.string.orange_title), 255, 128, 0));
        list.add(new ColorName(context.getResources().getString(R.string.red_title), 255, 0, 0));
        list.add(new ColorName(context.getResources().getString(R.string.violet_title), 128, 0, 255));
        list.add(new ColorName(context.getResources().getString(R.string.white_title), 255, 255, 255));
        list.add(new ColorName(context.getResources().getString(R.string.yellow_title), 255, 255, 0));
        return list;
    }

    // Get Color Name
    public String getColorNameFromRgb(int r, int g, int b) {
        ColorName closestMatch = null;
        // For channel values 0 to 255 the largest possible score is 65025, so the first entry
        // always replaces this starting value.
        int minMSE = Integer.MAX_VALUE;
        int mse;
        for (ColorName c : initColorList()) {
            mse = c.computeMSE(r, g, b);
            // Strict comparison keeps the earlier entry on a tie, e.g. (64,64,64) scores 4096
            // against both black and gray and returns black.
            if (mse < minMSE) {
                minMSE = mse;
                closestMatch = c;
            }
        }

        if (closestMatch != null) {
            return closestMatch.getName();
        } else {
            return "No matched color name.";
        }
    }

    // Get Color Name
    public String getColorNameFromHex(int color) {
        // Masks then shifts each byte, dropping alpha; e.g. 0xFFFF8000 gives r=255, g=128, b=0,
        // which matches orange exactly.
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = color & 0x000000FF;
        return getColorNameFromRgb(r, g, b);
    }

    // Get "r,g,b" string
    public String getColorRGBFromHex(int color) {
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = color & 0x000000FF;
        // Decimal channels without spaces, e.g. 0xFF00FF00 gives "0,255,0".
        return  r + "," + g + "," + b;
    }

    // Color Class
    public class ColorName {
        public int r, g, b;
        public String name;
        public ColorName(String name, int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.name = name;
        }
        /**
         * Sums squared channel differences and integer-divides by 3; e.g. (200,100,0) against
         * orange (255,128,0) gives (3025+784+0)/3 = 1269, well below red's 4341.
         */
        public int computeMSE(int pixR, int pixG, int pixB) {
            return ((pixR - r) * (pixR - r) + (pixG - g) * (pixG - g) + (pixB - b) * (pixB - b)) / 3;
        }

        public int getR() {
            return r;
        }

        public int getG() {
            return g;
        }

        public int getB() {
            return b;
        }

        public String getName() {
            return name;
        }
    }
}
