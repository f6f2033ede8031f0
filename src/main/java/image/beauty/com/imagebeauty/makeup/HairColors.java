package image.beauty.com.imagebeauty.makeup;

import image.beauty.com.imagebeauty.ResourceIds.DrawableIds;

/**
 * 		Drawable ids of the hair colours
 */
public final class HairColors {
	
	/**
	 * Array order, not the number in each name, gives the index. hair_color_38, 54 and 53 come
	 * first, then 1 to 52 without 38. Each of the 54 drawables appears once. The array is public
	 * and mutable, so a reorder affects all callers.
	 */
	public static int[] hairColorIds = { DrawableIds.hair_color_38,
			DrawableIds.hair_color_54,
			DrawableIds.hair_color_53, DrawableIds.hair_color_1,
			DrawableIds.hair_color_2, DrawableIds.hair_color_3,
			DrawableIds.hair_color_4, DrawableIds.hair_color_5,
			DrawableIds.hair_color_6, DrawableIds.hair_color_7,
			DrawableIds.hair_color_8, DrawableIds.hair_color_9,
			DrawableIds.hair_color_10, DrawableIds.hair_color_11,
			DrawableIds.hair_color_12, DrawableIds.hair_color_13,
			DrawableIds.hair_color_14, DrawableIds.hair_color_15,
			DrawableIds.hair_color_16, DrawableIds.hair_color_17,
			DrawableIds.hair_color_18, DrawableIds.hair_color_19,
			DrawableIds.hair_color_20, DrawableIds.hair_color_21,
			DrawableIds.hair_color_22, DrawableIds.hair_color_23,
			DrawableIds.hair_color_24, DrawableIds.hair_color_25,
			DrawableIds.hair_color_26, DrawableIds.hair_color_27,
			DrawableIds.hair_color_28, DrawableIds.hair_color_29,
			DrawableIds.hair_color_30, DrawableIds.hair_color_31,
			DrawableIds.hair_color_32, DrawableIds.hair_color_33,
			DrawableIds.hair_color_34, DrawableIds.hair_color_35,
			DrawableIds.hair_color_36, DrawableIds.hair_color_37,
			DrawableIds.hair_color_39, DrawableIds.hair_color_40,
			DrawableIds.hair_color_41, DrawableIds.hair_color_42,
			DrawableIds.hair_color_43, DrawableIds.hair_color_44,
			DrawableIds.hair_color_45, DrawableIds.hair_color_46,
			DrawableIds.hair_color_47, DrawableIds.hair_color_48,
			DrawableIds.hair_color_49, DrawableIds.hair_color_50,
			DrawableIds.hair_color_51, DrawableIds.hair_color_52 };
			
	
}
