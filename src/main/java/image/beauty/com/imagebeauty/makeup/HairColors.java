/*
 * Holds one shared array of drawable resource ids for hair colours. The array is public, static
 * and not final, so any code can replace or change it.
 */
package image.beauty.com.imagebeauty.makeup;

import image.beauty.com.imagebeauty.R;

/**
 * 		Drawable ids of the hair colours
 */
public final class HairColors {
	
	/**
	 * Holds 54 ids, each of hair_color_1 to hair_color_54 exactly once. 38, 54 and 53 come first,
	 * then 1 to 37 and 39 to 52, so an array position does not match the number in the name; for
	 * example, position 3 is hair_color_1.
	 */
	public static int[] hairColorIds = { R.drawable.hair_color_38,
			R.drawable.hair_color_54,
			R.drawable.hair_color_53, R.drawable.hair_color_1,
			R.drawable.hair_color_2, R.drawable.hair_color_3,
			R.drawable.hair_color_4, R.drawable.hair_color_5,
			R.drawable.hair_color_6, R.drawable.hair_color_7,
			R.drawable.hair_color_8, R.drawable.hair_color_9,
			R.drawable.hair_color_10, R.drawable.hair_color_11,
			R.drawable.hair_color_12, R.drawable.hair_color_13,
			R.drawable.hair_color_14, R.drawable.hair_color_15,
			R.drawable.hair_color_16, R.drawable.hair_color_17,
			R.drawable.hair_color_18, R.drawable.hair_color_19,
			R.drawable.hair_color_20, R.drawable.hair_color_21,
			R.drawable.hair_color_22, R.drawable.hair_color_23,
			R.drawable.hair_color_24, R.drawable.hair_color_25,
			R.drawable.hair_color_26, R.drawable.hair_color_27,
			R.drawable.hair_color_28, R.drawable.hair_color_29,
			R.drawable.hair_color_30, R.drawable.hair_color_31,
			R.drawable.hair_color_32, R.drawable.hair_color_33,
			R.drawable.hair_color_34, R.drawable.hair_color_35,
			R.drawable.hair_color_36, R.drawable.hair_color_37,
			R.drawable.hair_color_39, R.drawable.hair_color_40,
			R.drawable.hair_color_41, R.drawable.hair_color_42,
			R.drawable.hair_color_43, R.drawable.hair_color_44,
			R.drawable.hair_color_45, R.drawable.hair_color_46,
			R.drawable.hair_color_47, R.drawable.hair_color_48,
			R.drawable.hair_color_49, R.drawable.hair_color_50,
			R.drawable.hair_color_51, R.drawable.hair_color_52 };
			
	
}
