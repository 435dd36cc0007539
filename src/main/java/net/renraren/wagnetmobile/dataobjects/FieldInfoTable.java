/*
 * Extends the table with a colors array that runs parallel to starts and stops, holding one color
 * int per row. The list constructor turns each FieldInformation into a row by parsing its angle
 * strings and converting its color. The color goes from an RGB string to a color name through
 * ColorUtils, then to a color resource value by matching that name against the field-info color
 * options. copy duplicates all three arrays, so the copy shares none of them.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import com.torvotor.valley365.dataobjects.FieldInformation;
import com.torvotor.valley365.utilities.ColorUtils;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

public class FieldInfoTable extends EndgunTable {
	public int[] colors;
	
	public FieldInfoTable(Context context, int numEntries, int index)
	{
		// The super constructor has already allocated starts and stops; they are replaced here
		// along with colors so all three arrays have numEntries entries.
		super(context, numEntries, index);
		
		starts = new double[numEntries];
		stops =  new double[numEntries];
		colors = new int[numEntries];
	}
	
	public FieldInfoTable(Context context, ArrayList<FieldInformation> fieldinfos, int index) {
		// fieldinfos must be non-null because size() is called at once. Row i comes from element
		// i, so the table keeps the list's order.
		super(context, fieldinfos.size(), index);
		
		int numEntries = fieldinfos.size();
		starts = new double[numEntries];
		stops =  new double[numEntries];
		colors = new int[numEntries];
		
		double[] temp_starts = new double[numEntries];
		double[] temp_stops = new double[numEntries];
		int[] temp_colors = new int[numEntries];
		for (int i = 0; i < numEntries; i++) {
			FieldInformation fieldinfo = fieldinfos.get(i);
			
			// Double.parseDouble throws NumberFormatException for non-numeric text and
			// NullPointerException for null, and either one aborts construction.
			temp_starts[i] = Double.parseDouble(fieldinfo.start_angle);
			temp_stops[i] = Double.parseDouble(fieldinfo.stop_angle);
			temp_colors[i] = getColorFromColorName(getColourNameFromRGB1(fieldinfo.color));
		}
		
		starts = temp_starts;
		stops = temp_stops;
		colors = temp_colors;
	}
	
	public FieldInfoTable copy() {
		// Built through the inherited constructor, which resets name and isEditable; the fields
		// below restore them, and colors is copied the same way as the angles.
		FieldInfoTable newEndgunTable = new FieldInfoTable(context, numEntries, index);
		newEndgunTable.type = type;
		newEndgunTable.direction = direction;
		newEndgunTable.name = name;
		newEndgunTable.index = index;
		newEndgunTable.isEditable = isEditable;
		newEndgunTable.numEntries = numEntries;
		newEndgunTable.hasFractionalAngles = hasFractionalAngles;
		newEndgunTable.selectedColor = selectedColor;
		
		double[] temp_starts = new double[starts.length];
		for (int i = 0; i < starts.length; i++) {
			temp_starts[i] = starts[i];
		}
		newEndgunTable.starts = temp_starts;
		
		double[] temp_stops = new double[stops.length];
		for (int i = 0; i < stops.length; i++) {
			temp_stops[i] = stops[i];
		}
		newEndgunTable.stops = temp_stops;
		
		int[] temp_colors = new int[this.colors.length];
		for (int i = 0; i < this.colors.length; i++) {
			temp_colors[i] = this.colors[i];
		}
		newEndgunTable.colors = temp_colors;
		
		newEndgunTable.lateralSide = lateralSide;
		
		return newEndgunTable;
	}
	
    private String getColourNameFromRGB1(String rgbColor) {
    	String[] rgb1;
    	// Null, empty or the literal "(null)" fall back to red, 255,0,0. Otherwise the brackets
    	// are dropped and the text is split on commas, so "[0, 128, 255]" gives parts that trim to
    	// 0, 128 and 255. Fewer than three parts, or a part that is not an integer, throws.
    	if(rgbColor != null && rgbColor.length() > 0 && !rgbColor.equals("(null)")) {
    		rgb1 = rgbColor.replace("[", "").replace("]","").split(",");
    	} else {
    		rgb1 = "255,0,0".split(",");
    	}
        ColorUtils colorUtil = new ColorUtils(context);
        String colorName = colorUtil.getColorNameFromRgb(Integer.parseInt(rgb1[0].trim()), Integer.parseInt(rgb1[1].trim()), Integer.parseInt(rgb1[2].trim()));
        
        return colorName;
    }
    
    private int getColorFromColorName(String color) {
        ArrayList<RenraRenApplication.fieldinfoColorType> fieldinfoColorTypes = RenraRenApplication.fieldinfoColorType.getColorFilterOptionsDisplayArray();
        // Starting from red means a name that matches no option still yields red. A null name
        // throws at trim.
        int colorInt = context.getColor(R.color.red_color);
        
        for (RenraRenApplication.fieldinfoColorType colorType : fieldinfoColorTypes) {
            // The trimmed name must equal the option's context-based display string exactly. The
            // loop has no break, so if several options share a display string, the last match
            // decides.
            if (color.trim().equals(colorType.toString(context))) {
                switch (colorType) {
                    case FIELDINFO_COLOR_RED:
                    	colorInt = context.getColor(R.color.red_color);
                        break;
                    case FIELDINFO_COLOR_ORANGE:
                    	colorInt = context.getColor(R.color.orange_color);
                        break;
                    case FIELDINFO_COLOR_YELLOW:
                    	colorInt = context.getColor(R.color.yellow_color);
                        break;
                    case FIELDINFO_COLOR_LIME_GREEN:
                    	colorInt = context.getColor(R.color.lime_green_color);
                        break;
                    case FIELDINFO_COLOR_GREEN:
                    	colorInt = context.getColor(R.color.green_color);
                        break;
                    case FIELDINFO_COLOR_VIOLET:
                    	colorInt = context.getColor(R.color.violet_color);
                        break;
                    case FIELDINFO_COLOR_MAGENTA:
                    	colorInt = context.getColor(R.color.magenta_color);
                        break;
                    case FIELDINFO_COLOR_WHITE:
                    	colorInt = context.getColor(R.color.white_color);
                        break;
                    case FIELDINFO_COLOR_GRAY:
                    	colorInt = context.getColor(R.color.gray_color);
                        break;
                    case FIELDINFO_COLOR_BLACK:
                    	colorInt = context.getColor(R.color.black_color);
                        break;
                    default:
                    	colorInt = context.getColor(R.color.red_color);
                    	break;
                }
            }
        }
        return colorInt;
    }
}
