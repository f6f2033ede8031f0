/*
 * Holds one shared, mutable default brush size, starting at 8.
 */
package image.beauty.com.imagebeauty.makeup;

public final class WarpParams {
	
	public static float defaultBrushSize = 8f;
}
